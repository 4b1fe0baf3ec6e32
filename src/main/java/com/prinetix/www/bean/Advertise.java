/*
 * Parcelable holder for one advert's fields, including linkType, which the three is-methods
 * compare against the LINK constants. writeToParcel and the Parcel constructor must use the same
 * field order. CREATOR lets Android rebuild instances from a Parcel, such as one read from Intent
 * extras.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One advert slot's content. linkType: 0 no link, 1 web page, 2 apk download.
 */
public class Advertise implements Parcelable {

    public static final int LINK_NONE = 0;
    public static final int LINK_WEBPAGE = 1;
    public static final int LINK_APK = 2;

    private int id;
    private String code;
    private String name;
    private String url;
    private String filePath;
    private String packageName;
    private String appName;
    /**
     * Any value other than 0, 1 or 2 makes all three is-methods return false.
     */
    private int linkType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public boolean isNoLink() {
        return linkType == LINK_NONE;
    }

    public boolean isWebpage() {
        return linkType == LINK_WEBPAGE;
    }

    public boolean isApkDownload() {
        return linkType == LINK_APK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout: the int id, six strings, then the int linkType.
        // Adding a field means writing it here and reading it at the same place in the
        // constructor.
        dest.writeInt(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.filePath);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeInt(this.linkType);
    }

    /**
     * Leaves strings null and ints 0, so a new instance counts as LINK_NONE until setLinkType is
     * called.
     */
    public Advertise() {
    }

    /**
     * Strings read back may be null, since writeString accepts null values.
     */
    protected Advertise(Parcel in) {
        this.id = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.url = in.readString();
        this.filePath = in.readString();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.linkType = in.readInt();
    }

    public static final Parcelable.Creator<Advertise> CREATOR = new Parcelable.Creator<Advertise>() {
        @Override
        public Advertise createFromParcel(Parcel source) {
            return new Advertise(source);
        }

        @Override
        public Advertise[] newArray(int size) {
            // Used when a Parcel rebuilds an Advertise array; the elements start as null.
            return new Advertise[size];
        }
    };
}
