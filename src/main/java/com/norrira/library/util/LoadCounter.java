/*
 * Listeners are moved out under the lock and run outside it, on the thread that makes the final
 * decrement or calls whenDone.
 */
package com.norrira.library.util;

import java.util.ArrayList;

/**
 * Counts loads in flight; listeners fire once when the count is back at 0 (at once if it is 0).
 */
public class LoadCounter {
    public interface Listener {
        void onDone();
    }

    private int count = 0;
    private ArrayList<Listener> listeners = new ArrayList<>();

    public LoadCounter() {
    }

    public synchronized void increment() {
        count++;
    }

    public void decrement() {
        ArrayList<Listener> done;
        synchronized (this) {
            // Surplus decrements are ignored, yet a decrement at 0 still runs and flushes any
            // waiting listeners.
            if (count > 0) {
                count--;
            }
            if (count > 0) {
                return;
            }
            // A fresh list lets listeners register again without joining this batch.
            done = listeners;
            listeners = new ArrayList<>();
        }
        for (Listener l : done) {
            l.onDone();
        }
    }

    public void whenDone(Listener listener) {
        synchronized (this) {
            if (count > 0) {
                listeners.add(listener);
                return;
            }
        }
        listener.onDone();
    }
}
