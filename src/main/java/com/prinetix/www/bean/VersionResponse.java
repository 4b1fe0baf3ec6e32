/*
 * Carries a version-check reply: the code and msg of BaseResponse plus one VersionData. Both
 * parcelling directions call the superclass first, so the envelope fields always come before the
 * payload.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Response envelope whose payload is the latest VersionData, written after the BaseResponse fields.
 */
public class VersionResponse extends BaseResponse {

    private VersionData data;

    public VersionData getData() {
        return data;
    }

    public void setData(VersionData data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.data, flags);
    }

    public VersionResponse() {
    }

    protected VersionResponse(Parcel in) {
        super(in);
        // VersionData's class loader resolves the class name that writeParcelable stored for the
        // payload.
        this.data = in.readParcelable(VersionData.class.getClassLoader());
    }

    public static final Parcelable.Creator<VersionResponse> CREATOR = new Parcelable.Creator<VersionResponse>() {
        @Override
        public VersionResponse createFromParcel(Parcel source) {
            return new VersionResponse(source);
        }

        @Override
        public VersionResponse[] newArray(int size) {
            return new VersionResponse[size];
        }
    };
}
