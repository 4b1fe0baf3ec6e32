/*
 * Holds one GIF item's fields and flattens them into an Android Parcel, so the item can travel
 * between components or inside an ArticleView. writeToParcel and the Parcel constructor must agree
 * on field order and types, and CREATOR is what rebuilds an item from a parcel.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One GIF of an article: its animated file, still picture and counters.
 * fileNameWithSuffix is the last segment of gifPath and the name of the file in the article's zip.
 */
public class ArticleItemView implements Parcelable {

    private int id;
    private int articleId;
    private String gifPath;
    private String picPath;
    private String content;
    private int likeNum;
    private int clickNum;
    private String fileNameWithSuffix;
    private boolean unlock;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getGifPath() {
        return gifPath;
    }

    public void setGifPath(String gifPath) {
        this.gifPath = gifPath;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getFileNameWithSuffix() {
        return fileNameWithSuffix;
    }

    public void setFileNameWithSuffix(String fileNameWithSuffix) {
        this.fileNameWithSuffix = fileNameWithSuffix;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as id, articleId, gifPath, picPath, content, likeNum, clickNum,
        // fileNameWithSuffix, unlock. The Parcel constructor reads them back in exactly this
        // order, so adding or moving a field means changing both places.
        dest.writeInt(this.id);
        dest.writeInt(this.articleId);
        dest.writeString(this.gifPath);
        dest.writeString(this.picPath);
        dest.writeString(this.content);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.clickNum);
        dest.writeString(this.fileNameWithSuffix);
        // The flag is stored as one byte: 1 for true, 0 for false.
        dest.writeByte(unlock ? (byte) 1 : (byte) 0);
    }

    public ArticleItemView() {
    }

    protected ArticleItemView(Parcel in) {
        this.id = in.readInt();
        this.articleId = in.readInt();
        this.gifPath = in.readString();
        this.picPath = in.readString();
        this.content = in.readString();
        this.likeNum = in.readInt();
        this.clickNum = in.readInt();
        this.fileNameWithSuffix = in.readString();
        // Any nonzero byte reads back as true, so the 1 written for true restores true.
        this.unlock = in.readByte() != 0;
    }

    /**
     * Parcel looks up this public static CREATOR when reading the class, for example from
     * readParcelable in ArticleView.
     */
    public static final Parcelable.Creator<ArticleItemView> CREATOR = new Parcelable.Creator<ArticleItemView>() {
        @Override
        public ArticleItemView createFromParcel(Parcel source) {
            return new ArticleItemView(source);
        }

        @Override
        public ArticleItemView[] newArray(int size) {
            return new ArticleItemView[size];
        }
    };
}
