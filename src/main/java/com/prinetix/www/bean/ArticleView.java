/*
 * Extends Article with a featured ArticleItemView and an integer lock flag. The Parcel constructor
 * reads the Article part through super(in) first, then the two extra fields in the same order that
 * writeToParcel writes them.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Article as listed by the server, with its featured item and a lock flag, both parcelled after
 * every Article field.
 */
public class ArticleView extends Article {

    private ArticleItemView itemView;
    private int bisLock;

    public ArticleItemView getItemView() {
        return itemView;
    }

    public void setItemView(ArticleItemView itemView) {
        this.itemView = itemView;
    }

    public int getBisLock() {
        return bisLock;
    }

    public void setBisLock(int bisLock) {
        this.bisLock = bisLock;
    }

    /**
     * Only the value 1 counts as locked.
     */
    public boolean isLock() {
        return getBisLock() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the item's class name before its fields, and it accepts a null
        // item.
        dest.writeParcelable(this.itemView, flags);
        dest.writeInt(this.bisLock);
    }

    public ArticleView() {
    }

    protected ArticleView(Parcel in) {
        super(in);
        // ArticleItemView's class loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.itemView = in.readParcelable(ArticleItemView.class.getClassLoader());
        this.bisLock = in.readInt();
    }

    public static final Parcelable.Creator<ArticleView> CREATOR = new Parcelable.Creator<ArticleView>() {
        @Override
        public ArticleView createFromParcel(Parcel source) {
            return new ArticleView(source);
        }

        @Override
        public ArticleView[] newArray(int size) {
            return new ArticleView[size];
        }
    };
}
