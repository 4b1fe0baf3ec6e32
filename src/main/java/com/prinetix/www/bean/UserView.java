/*
 * Holds one user record and flattens it into an Android Parcel, for example as the userView nested
 * in Article. The record covers profile strings, numeric ids and flags, timestamps and a token.
 * writeToParcel and the Parcel constructor list all seventeen fields in one fixed order, and every
 * string, int and long must be read back at the same position and width as it was written.
 * Reordering or retyping a field in one method and not the other misaligns every value after it.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserView implements Parcelable {


    /**
     * age is a String while birthday is a long. They use different Parcel calls, and this class
     * does not derive one from the other.
     */
    private String age;
    private long birthday;
    private int bisDelete;
    private int comId;
    private long createTime;
    private String headImg;
    private int id;
    private String intro;
    private String nickName;
    private String qqId;
    private int sex;
    private int thirdType;
    /**
     * token is written into the Parcel like every other field, so any copy produced by
     * writeToParcel carries it.
     */
    private String token;
    private long ts;
    private int type;
    private String weiboId;
    private String weixinId;

    /**
     * None of the setters checks its input, so any value, including a null string, is stored as
     * given.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setBisDelete(int bisDelete) {
        this.bisDelete = bisDelete;
    }

    public void setComId(int comId) {
        this.comId = comId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setThirdType(int thirdType) {
        this.thirdType = thirdType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    public String getAge() {
        return age;
    }

    public long getBirthday() {
        return birthday;
    }

    public int getBisDelete() {
        return bisDelete;
    }

    public int getComId() {
        return comId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getHeadImg() {
        return headImg;
    }

    public int getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getNickName() {
        return nickName;
    }

    public String getQqId() {
        return qqId;
    }

    public int getSex() {
        return sex;
    }

    public int getThirdType() {
        return thirdType;
    }

    public String getToken() {
        return token;
    }

    public long getTs() {
        return ts;
    }

    public int getType() {
        return type;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public String getWeixinId() {
        return weixinId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.age);
        // birthday, createTime and ts are longs; birthday, for instance, is the second value and
        // is read with readLong right after the age string.
        dest.writeLong(this.birthday);
        dest.writeInt(this.bisDelete);
        dest.writeInt(this.comId);
        dest.writeLong(this.createTime);
        dest.writeString(this.headImg);
        dest.writeInt(this.id);
        dest.writeString(this.intro);
        dest.writeString(this.nickName);
        dest.writeString(this.qqId);
        dest.writeInt(this.sex);
        dest.writeInt(this.thirdType);
        dest.writeString(this.token);
        dest.writeLong(this.ts);
        dest.writeInt(this.type);
        dest.writeString(this.weiboId);
        dest.writeString(this.weixinId);
    }

    public UserView() {
    }

    /**
     * Mirrors writeToParcel field for field. An int read where a long was written would take only
     * four of its eight bytes and shift every value after it.
     */
    protected UserView(Parcel in) {
        this.age = in.readString();
        this.birthday = in.readLong();
        this.bisDelete = in.readInt();
        this.comId = in.readInt();
        this.createTime = in.readLong();
        this.headImg = in.readString();
        this.id = in.readInt();
        this.intro = in.readString();
        this.nickName = in.readString();
        this.qqId = in.readString();
        this.sex = in.readInt();
        this.thirdType = in.readInt();
        this.token = in.readString();
        this.ts = in.readLong();
        this.type = in.readInt();
        this.weiboId = in.readString();
        this.weixinId = in.readString();
    }

    /**
     * Used by readParcelable, including the one in Article, to rebuild UserView; newArray returns
     * an array of nulls.
     */
    public static final Creator<UserView> CREATOR = new Creator<UserView>() {
        @Override
        public UserView createFromParcel(Parcel source) {
            return new UserView(source);
        }

        @Override
        public UserView[] newArray(int size) {
            return new UserView[size];
        }
    };
}
