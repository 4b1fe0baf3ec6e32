/*
 * Stand-in for Fresco's com.facebook.datasource.DataSource (the real image pipeline needs native code the JVM
 * host can't load). Only the members the app calls.
 */
package com.facebook.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
    /** True once the final result (or a failure) has arrived. */
    boolean isFinished();

    /** The current result, or null; for closeable references each call hands out a new reference to close. */
    T getResult();

    /** Calls the subscriber back on the executor when the result or failure arrives (at once if it already has). */
    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);

    /** Releases the result; returns false when already closed. */
    boolean close();
}
