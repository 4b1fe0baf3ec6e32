/*
 * Carries an ArticleDetailView inside the BaseResponse envelope and round-trips it through an
 * Android Parcel. The base fields go first and the detail object after them.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleDetailResponse extends BaseResponse {


    private ArticleDetailView data;


    public ArticleDetailView getData() {
        return data;
    }

    public void setData(ArticleDetailView data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The nested object is written with flags 0 rather than the flags passed in, and a null
        // data is recorded as null.
        dest.writeParcelable(this.data, 0);
    }

    public ArticleDetailResponse() {
    }

    protected ArticleDetailResponse(Parcel in) {
        super(in);
        // readParcelable creates the instance from the class name stored by writeParcelable, and
        // returns null if null was written.
        this.data = in.readParcelable(ArticleView.class.getClassLoader());
    }

    public static final Parcelable.Creator<ArticleDetailResponse> CREATOR = new Parcelable.Creator<ArticleDetailResponse>() {
        @Override
        public ArticleDetailResponse createFromParcel(Parcel source) {
            return new ArticleDetailResponse(source);
        }

        @Override
        public ArticleDetailResponse[] newArray(int size) {
            return new ArticleDetailResponse[size];
        }
    };
}
