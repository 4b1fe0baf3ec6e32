package com.prinetix.www.bean;

/**
 * EventBus message. Types: 1 favourite to Weibo, 2 unzip done (rescan), 4 zip downloaded, 5 unlocked.
 */
public class Event {

    private int type;

    /**
     * The type is fixed at construction. Receivers tell events apart only by it.
     */
    public Event(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
