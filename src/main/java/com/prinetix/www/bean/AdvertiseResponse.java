/*
 * Wraps an Advertise payload in the shared BaseResponse envelope so it can be passed through an
 * Android Parcel. Writing and reading both handle the base class first and then the single nested
 * data object.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvertiseResponse extends BaseResponse {

    private Advertise data;

    public void setData(Advertise data) {
        this.data = data;
    }

    public Advertise getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must be written before data, because the Parcel constructor reads them
        // back in that same order through super(in).
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public AdvertiseResponse() {
    }

    protected AdvertiseResponse(Parcel in) {
        super(in);
        // If data was null when written, this read returns null.
        this.data = in.readParcelable(Advertise.class.getClassLoader());
    }

    public static final Parcelable.Creator<AdvertiseResponse> CREATOR = new Parcelable.Creator<AdvertiseResponse>() {
        @Override
        public AdvertiseResponse createFromParcel(Parcel source) {
            return new AdvertiseResponse(source);
        }

        @Override
        public AdvertiseResponse[] newArray(int size) {
            return new AdvertiseResponse[size];
        }
    };
}
