package com.prinetix.www.download;

/**
 * Download queue of the hottest list: the same one-at-a-time queue as DownQueue, a separate
 * instance so each list has its own queue and listener.
 */
public class HotestDownQueue extends DownQueue {
    /**
     * This field hides DownQueue.instance. The two getIntance methods therefore return two
     * separate queues, each with its own tasks and listener.
     */
    private static HotestDownQueue instance;

    private HotestDownQueue() {
    }

    public static synchronized HotestDownQueue getIntance() {
        if (instance == null) {
            instance = new HotestDownQueue();
        }
        return instance;
    }
}
