/*
 * Wraps an IndexData payload in the BaseResponse envelope. It writes the base fields and then the
 * nested IndexData through its own Parcelable code.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IndexResponse extends BaseResponse {
    private IndexData data;

    public IndexData getData() {
        return data;
    }

    public void setData(IndexData data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written with flags 0; a null data is recorded as such and reads back as null.
        dest.writeParcelable(this.data, 0);
    }

    public IndexResponse() {
    }

    protected IndexResponse(Parcel in) {
        super(in);
        // super(in) has already consumed the base fields, so this read starts exactly where
        // IndexData was written.
        this.data = in.readParcelable(IndexData.class.getClassLoader());
    }

    public static final Parcelable.Creator<IndexResponse> CREATOR = new Parcelable.Creator<IndexResponse>() {
        @Override
        public IndexResponse createFromParcel(Parcel source) {
            return new IndexResponse(source);
        }

        @Override
        public IndexResponse[] newArray(int size) {
            return new IndexResponse[size];
        }
    };
}
