/*
 * Groups the four lists that make up the index payload: hot articles, hot items, new items and
 * advertising articles. It writes them to an Android Parcel as typed lists. The two article lists
 * and the two item lists use different CREATORs, so each read must use the creator that matches
 * the type written at that position.
 */
package com.prinetix.www.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IndexData implements Parcelable {



    private List<ArticleView> hotArticles;
    private List<ArticleItemView> hotItems;
    private List<ArticleItemView> newItems;
    private List<ArticleView> adArticles;

    public List<ArticleView> getHotArticles() {
        return hotArticles;
    }

    public void setHotArticles(List<ArticleView> hotArticles) {
        this.hotArticles = hotArticles;
    }

    public List<ArticleItemView> getHotItems() {
        return hotItems;
    }

    public void setHotItems(List<ArticleItemView> hotItems) {
        this.hotItems = hotItems;
    }

    public List<ArticleItemView> getNewItems() {
        return newItems;
    }

    public void setNewItems(List<ArticleItemView> newItems) {
        this.newItems = newItems;
    }

    public List<ArticleView> getAdArticles() {
        return adArticles;
    }

    public void setAdArticles(List<ArticleView> adArticles) {
        this.adArticles = adArticles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order hotArticles, hotItems, newItems, adArticles is the parcel layout. Swapping two
        // lists of the same element type would not fail on read, but would put the entries into
        // the wrong field.
        dest.writeTypedList(this.hotArticles);
        dest.writeTypedList(this.hotItems);
        dest.writeTypedList(this.newItems);
        dest.writeTypedList(this.adArticles);
    }

    public IndexData() {
    }

    protected IndexData(Parcel in) {
        // Each list comes back null if it was null when written, and an empty list comes back
        // empty.
        this.hotArticles = in.createTypedArrayList(ArticleView.CREATOR);
        this.hotItems = in.createTypedArrayList(ArticleItemView.CREATOR);
        this.newItems = in.createTypedArrayList(ArticleItemView.CREATOR);
        this.adArticles = in.createTypedArrayList(ArticleView.CREATOR);
    }

    public static final Creator<IndexData> CREATOR = new Creator<IndexData>() {
        @Override
        public IndexData createFromParcel(Parcel source) {
            return new IndexData(source);
        }

        @Override
        public IndexData[] newArray(int size) {
            return new IndexData[size];
        }
    };
}
