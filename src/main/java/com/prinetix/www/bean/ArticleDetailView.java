/*
 * Extends Article with a list of item views and a lock flag. Both are appended to the Parcel after
 * every Article field, so the inherited constructor reads its part first.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ArticleDetailView extends Article {

    private List<ArticleItemView> itemViewList;

    private int  bisLock;

    public List<ArticleItemView> getItemViewList() {
        return itemViewList;
    }

    public void setItemViewList(List<ArticleItemView> itemViewList) {
        this.itemViewList = itemViewList;
    }

    public int getBisLock() {
        return bisLock;
    }

    public void setBisLock(int bisLock) {
        this.bisLock = bisLock;
    }

    /**
     * True only when bisLock is exactly 1; 0, 2 or any negative value all give false.
     */
    public boolean isLock(){
        return getBisLock() ==1?true:false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedList stores the list size and then each element. A null list is stored as size
        // -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.itemViewList);
        dest.writeInt(this.bisLock);
    }

    public ArticleDetailView() {
    }

    protected ArticleDetailView(Parcel in) {
        super(in);
        // The list must be read before bisLock because that is the order writeToParcel uses.
        this.itemViewList = in.createTypedArrayList(ArticleItemView.CREATOR);
        this.bisLock = in.readInt();
    }

    public static final Parcelable.Creator<ArticleDetailView> CREATOR = new Parcelable.Creator<ArticleDetailView>() {
        @Override
        public ArticleDetailView createFromParcel(Parcel source) {
            return new ArticleDetailView(source);
        }

        @Override
        public ArticleDetailView[] newArray(int size) {
            return new ArticleDetailView[size];
        }
    };
}
