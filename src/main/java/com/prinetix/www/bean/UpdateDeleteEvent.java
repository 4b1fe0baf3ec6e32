package com.prinetix.www.bean;

/**
 * EventBus message about a downloaded article; type 3 means its files were deleted.
 */
public class UpdateDeleteEvent {

    private int type;
    /**
     * Held by reference. Receivers see the caller's object, not a copy.
     */
    private Article article;

    public UpdateDeleteEvent(int type, Article article) {
        this.type = type;
        this.article = article;
    }

    public int getType() {
        return type;
    }

    public Article getArticle() {
        return article;
    }
}
