/*
 * Plain data holder filled from the list reply; unlike the bean package's ArticleView, it is not
 * parcelled. HomeFragment picks how to show an item from the two flags: video first, then gif,
 * otherwise the main picture. For video and gif items the media address comes from the nested
 * ItemView's gifPath, even when it is an mp4.
 */
package com.prinetix.www.home.bean;

/**
 * 爆笑姐夫的一条内容（图片、GIF 或视频），由 article/list.html 返回
 */
public class ArticleView {

    private int id;
    private String title;
    private String url;
    private String mainPicPath;
    /**
     * gif and video are independent; when both are true, HomeFragment shows the item as a video.
     */
    private boolean gif;
    private boolean video;
    /**
     * Passed with the formatted duration to the video player's info display.
     */
    private int playCount;
    /**
     * 视频时长，单位秒
     */
    private int duration;
    /**
     * Must be present for gif and video items, because HomeFragment reads their media path from
     * it.
     */
    private ItemView itemView;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMainPicPath() {
        return mainPicPath;
    }

    public void setMainPicPath(String mainPicPath) {
        this.mainPicPath = mainPicPath;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ItemView getItemView() {
        return itemView;
    }

    public void setItemView(ItemView itemView) {
        this.itemView = itemView;
    }

    /**
     * 内容的媒体文件：GIF 或 mp4 的地址
     */
    public static class ItemView {
        private String gifPath;

        public String getGifPath() {
            return gifPath;
        }

        public void setGifPath(String gifPath) {
            this.gifPath = gifPath;
        }
    }
}
