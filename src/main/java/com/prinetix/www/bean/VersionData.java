/*
 * Holds one app version record as plain fields with a getter and setter for each, and lets it
 * travel between Android components as a Parcel. writeToParcel flattens the fields in a fixed
 * order, the Parcel constructor reads them back in that same order, and CREATOR is the hook the
 * framework calls to rebuild single instances and arrays. The setters do no checks, so any int,
 * long or null string is stored as given.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionData implements Parcelable {
	private int appType;

	private int bisDelete;

	private long createTime;

	private int forceVersion;

	private int id;

	private long ts;

	private int type;
	// 下载地址
	private String url;

	private int version;
	// 版本信息
	private String versionName;

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public void setBisDelete(int bisDelete) {
		this.bisDelete = bisDelete;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setForceVersion(int forceVersion) {
		this.forceVersion = forceVersion;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getAppType() {
		return appType;
	}

	public int getBisDelete() {
		return bisDelete;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getForceVersion() {
		return forceVersion;
	}

	public int getId() {
		return id;
	}

	public long getTs() {
		return ts;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the flattened form carries no special objects such as file
		// descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor exactly; a
		// Parcel has no field names, so swapping two writes or inserting one without the matching
		// read makes every later field read the wrong bytes.
		dest.writeInt(this.appType);
		dest.writeInt(this.bisDelete);
		dest.writeLong(this.createTime);
		dest.writeInt(this.forceVersion);
		dest.writeInt(this.id);
		dest.writeLong(this.ts);
		dest.writeInt(this.type);
		dest.writeString(this.url);
		dest.writeInt(this.version);
		dest.writeString(this.versionName);
	}

	public VersionData() {
	}

	/**
	 * Reads each field in the order writeToParcel wrote it, appType first and versionName last;
	 * strings may come back null if null was written.
	 */
	protected VersionData(Parcel in) {
		this.appType = in.readInt();
		this.bisDelete = in.readInt();
		this.createTime = in.readLong();
		this.forceVersion = in.readInt();
		this.id = in.readInt();
		this.ts = in.readLong();
		this.type = in.readInt();
		this.url = in.readString();
		this.version = in.readInt();
		this.versionName = in.readString();
	}

	/**
	 * The Parcelable contract requires a public static final field named CREATOR; the framework
	 * looks it up by that name to turn Parcel data back into VersionData objects or arrays.
	 */
	public static final Creator<VersionData> CREATOR = new Creator<VersionData>() {
		@Override
		public VersionData createFromParcel(Parcel source) {
			return new VersionData(source);
		}

		@Override
		public VersionData[] newArray(int size) {
			return new VersionData[size];
		}
	};
}
