/*
 * Holds one article record and flattens it into an Android Parcel: its counters, weights,
 * timestamps, media paths, nested user view and local download status. writeToParcel and the
 * Parcel constructor are a pair that must stay in lockstep. Each field is written and read at the
 * same position with the same primitive width, so adding, removing or reordering a field in one
 * method and not the other shifts every later value. The nested UserView is carried by its own
 * Parcelable code. ArticleDetailView extends this class and appends its fields after the ones
 * written here.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Instances come either from the public no-arg constructor plus setters or from CREATOR when a
 * Parcel is unpacked. No field has a default other than the Java zero value, so unset numbers read
 * as 0 and unset strings as null.
 */
public class Article implements Parcelable {



    /**
     * bisDelete, bisPublic and bisRecommend are plain ints, and nothing in this class limits them
     * to 0 or 1.
     */
    private int bisDelete;
    private int bisPublic;
    private int bisRecommend;
    private int clickNum;
    private int clickWeight;
    private int commentNum;
    private int commentWeight;
    /**
     * createTime, publicTime and ts are longs written with writeLong, so each takes eight bytes in
     * the Parcel rather than four. Changing one of their types means changing both parcel methods.
     */
    private long createTime;
    private int downNum;
    private int downWeight;
    private int id;
    private String intro;
    private int itemCount;
    private int likeNum;
    private int likeWeight;
    private String mainPicPath;
    private int mediaType;
    private long publicTime;
    private int pushMsgNum;
    private int shareNum;
    private int shareWeight;
    private String title;
    private long ts;
    private int typeId;
    private int upNum;
    private int upWeight;
    private String url;
    private int userId;
    /**
     * May be null: writeParcelable records the null and readParcelable returns null for it, so a
     * missing user view survives the round trip.
     */
    private UserView userView;
    private String zipPath;
    private int zipSize;
    private String adPicPath;
    /**
     * isDownload, downloadState and progress are parcelled like every other field, so a copy
     * passed between components keeps the download status as it was at the moment of writing.
     */
    private boolean isDownload;
    private int downloadState;
    private int progress;

    public int getBisDelete() {
        return bisDelete;
    }

    public void setBisDelete(int bisDelete) {
        this.bisDelete = bisDelete;
    }

    public int getBisPublic() {
        return bisPublic;
    }

    public void setBisPublic(int bisPublic) {
        this.bisPublic = bisPublic;
    }

    public int getBisRecommend() {
        return bisRecommend;
    }

    public void setBisRecommend(int bisRecommend) {
        this.bisRecommend = bisRecommend;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getClickWeight() {
        return clickWeight;
    }

    public void setClickWeight(int clickWeight) {
        this.clickWeight = clickWeight;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCommentWeight() {
        return commentWeight;
    }

    public void setCommentWeight(int commentWeight) {
        this.commentWeight = commentWeight;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDownNum() {
        return downNum;
    }

    public void setDownNum(int downNum) {
        this.downNum = downNum;
    }

    public int getDownWeight() {
        return downWeight;
    }

    public void setDownWeight(int downWeight) {
        this.downWeight = downWeight;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getLikeWeight() {
        return likeWeight;
    }

    public void setLikeWeight(int likeWeight) {
        this.likeWeight = likeWeight;
    }

    public String getMainPicPath() {
        return mainPicPath;
    }

    public void setMainPicPath(String mainPicPath) {
        this.mainPicPath = mainPicPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(long publicTime) {
        this.publicTime = publicTime;
    }

    public int getPushMsgNum() {
        return pushMsgNum;
    }

    public void setPushMsgNum(int pushMsgNum) {
        this.pushMsgNum = pushMsgNum;
    }

    public int getShareNum() {
        return shareNum;
    }

    public void setShareNum(int shareNum) {
        this.shareNum = shareNum;
    }

    public int getShareWeight() {
        return shareWeight;
    }

    public void setShareWeight(int shareWeight) {
        this.shareWeight = shareWeight;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getUpNum() {
        return upNum;
    }

    public void setUpNum(int upNum) {
        this.upNum = upNum;
    }

    public int getUpWeight() {
        return upWeight;
    }

    public void setUpWeight(int upWeight) {
        this.upWeight = upWeight;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public UserView getUserView() {
        return userView;
    }

    public void setUserView(UserView userView) {
        this.userView = userView;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public int getZipSize() {
        return zipSize;
    }

    public void setZipSize(int zipSize) {
        this.zipSize = zipSize;
    }

    public String getAdPicPath() {
        return adPicPath;
    }

    public void setAdPicPath(String adPicPath) {
        this.adPicPath = adPicPath;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bisDelete);
        dest.writeInt(this.bisPublic);
        dest.writeInt(this.bisRecommend);
        dest.writeInt(this.clickNum);
        dest.writeInt(this.clickWeight);
        dest.writeInt(this.commentNum);
        dest.writeInt(this.commentWeight);
        dest.writeLong(this.createTime);
        dest.writeInt(this.downNum);
        dest.writeInt(this.downWeight);
        dest.writeInt(this.id);
        dest.writeString(this.intro);
        dest.writeInt(this.itemCount);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.likeWeight);
        dest.writeString(this.mainPicPath);
        dest.writeInt(this.mediaType);
        dest.writeLong(this.publicTime);
        dest.writeInt(this.pushMsgNum);
        dest.writeInt(this.shareNum);
        dest.writeInt(this.shareWeight);
        dest.writeString(this.title);
        dest.writeLong(this.ts);
        dest.writeInt(this.typeId);
        dest.writeInt(this.upNum);
        dest.writeInt(this.upWeight);
        dest.writeString(this.url);
        dest.writeInt(this.userId);
        // Writes the UserView class name followed by its fields, or a null marker when userView is
        // null.
        dest.writeParcelable(this.userView, 0);
        dest.writeString(this.zipPath);
        dest.writeInt(this.zipSize);
        dest.writeString(this.adPicPath);
        // The boolean is packed into one byte, true becoming 1 and false 0, to match the readByte
        // in the constructor.
        dest.writeByte(isDownload ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadState);
        dest.writeInt(this.progress);
    }

    public Article() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. For example, the long createTime
     * is the eighth value, read right after commentWeight to match the writeLong at that position.
     * Subclasses call this first so that their own fields follow.
     */
    protected Article(Parcel in) {
        this.bisDelete = in.readInt();
        this.bisPublic = in.readInt();
        this.bisRecommend = in.readInt();
        this.clickNum = in.readInt();
        this.clickWeight = in.readInt();
        this.commentNum = in.readInt();
        this.commentWeight = in.readInt();
        this.createTime = in.readLong();
        this.downNum = in.readInt();
        this.downWeight = in.readInt();
        this.id = in.readInt();
        this.intro = in.readString();
        this.itemCount = in.readInt();
        this.likeNum = in.readInt();
        this.likeWeight = in.readInt();
        this.mainPicPath = in.readString();
        this.mediaType = in.readInt();
        this.publicTime = in.readLong();
        this.pushMsgNum = in.readInt();
        this.shareNum = in.readInt();
        this.shareWeight = in.readInt();
        this.title = in.readString();
        this.ts = in.readLong();
        this.typeId = in.readInt();
        this.upNum = in.readInt();
        this.upWeight = in.readInt();
        this.url = in.readString();
        this.userId = in.readInt();
        // The UserView class loader is passed so the nested object's recorded class name can be
        // resolved when the Parcel is unpacked.
        this.userView = in.readParcelable(UserView.class.getClassLoader());
        this.zipPath = in.readString();
        this.zipSize = in.readInt();
        this.adPicPath = in.readString();
        // Any nonzero byte reads back as true, so a written 1 yields true and a written 0 yields
        // false.
        this.isDownload = in.readByte() != 0;
        this.downloadState = in.readInt();
        this.progress = in.readInt();
    }

    /**
     * Used to rebuild Article objects from a Parcel; newArray only allocates an array of nulls of
     * the given size.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
