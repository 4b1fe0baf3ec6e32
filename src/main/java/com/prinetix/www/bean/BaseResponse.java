package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Response envelope base: code "0" means success, any other code failure with msg. Subclasses
 * write their payload after these fields.
 */
public class BaseResponse implements Parcelable {

    /**
     * Kept as a string, so success is tested with "0".equals(code), not a number.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses call this first and then append their own payload.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.msg);
    }

    /**
     * There is no CREATOR here, so this envelope is only parcelled through a subclass.
     */
    public BaseResponse() {
    }

    protected BaseResponse(Parcel in) {
        this.code = in.readString();
        this.msg = in.readString();
    }
}
