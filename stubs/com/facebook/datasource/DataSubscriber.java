/*
 * Stand-in for Fresco's com.facebook.datasource.DataSubscriber. Only the members the app's code reaches.
 */
package com.facebook.datasource;

public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
