/*
 * Wraps a list of ArticleView objects in the BaseResponse envelope so it can pass through an
 * Android Parcel. It writes the base fields first and then the typed list.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ArticleListResponse extends BaseResponse {

    private List<ArticleView> data;

    public List<ArticleView> getData() {
        return data;
    }

    public void setData(List<ArticleView> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each element is written with its own writeToParcel and no per-element class name, so the
        // reader must use ArticleView.CREATOR for every entry.
        dest.writeTypedList(this.data);
    }

    public ArticleListResponse() {
    }

    protected ArticleListResponse(Parcel in) {
        super(in);
        // Builds an ArrayList of the recorded size: an empty list stays empty and a null list
        // comes back as null.
        this.data = in.createTypedArrayList(ArticleView.CREATOR);
    }

    public static final Parcelable.Creator<ArticleListResponse> CREATOR = new Parcelable.Creator<ArticleListResponse>() {
        @Override
        public ArticleListResponse createFromParcel(Parcel source) {
            return new ArticleListResponse(source);
        }

        @Override
        public ArticleListResponse[] newArray(int size) {
            return new ArticleListResponse[size];
        }
    };
}
