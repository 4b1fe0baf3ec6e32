/*
 * Wraps a list of ArticleItemView objects in the BaseResponse envelope and round-trips it through
 * an Android Parcel. The base fields go first and the list after them.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HotResponse extends BaseResponse implements Parcelable {

    private List<ArticleItemView> data;

    public List<ArticleItemView> getData() {
        return data;
    }

    public void setData(List<ArticleItemView> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Elements are written without class names, so they can only be read back with
        // ArticleItemView.CREATOR.
        dest.writeTypedList(this.data);
    }

    public HotResponse() {
    }

    protected HotResponse(Parcel in) {
        super(in);
        // Each element is rebuilt by ArticleItemView.CREATOR, and the list comes back null if null
        // was written.
        this.data = in.createTypedArrayList(ArticleItemView.CREATOR);
    }

    public static final Parcelable.Creator<HotResponse> CREATOR = new Parcelable.Creator<HotResponse>() {
        @Override
        public HotResponse createFromParcel(Parcel source) {
            return new HotResponse(source);
        }

        @Override
        public HotResponse[] newArray(int size) {
            return new HotResponse[size];
        }
    };
}
