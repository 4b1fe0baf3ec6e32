/*
 * Stand-in for Fresco's com.facebook.datasource.AbstractDataSource: holds one final result or a failure and
 * calls the subscribers back, each on its own executor.
 */
package com.facebook.datasource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike Fresco's AbstractDataSource, close() here drops subscribers that are still waiting
 * without calling them back, where the real one tells them through onCancellation; and every
 * result set here is final, with no intermediate results or progress.
 */
public abstract class AbstractDataSource<T> implements DataSource<T> {
    private boolean mFinished;
    private boolean mClosed;
    private T mResult;
    private Throwable mFailure;
    private final List<Object[]> mSubscribers = new ArrayList<>();

    @Override
    public synchronized boolean isFinished() {
        return mFinished;
    }

    @Override
    public synchronized T getResult() {
        return mResult;
    }

    @Override
    public void subscribe(final DataSubscriber<T> dataSubscriber, final Executor executor) {
        boolean notifyNow;
        synchronized (this) {
            if (mClosed) {
                return;
            }
            notifyNow = mFinished;
            if (!notifyNow) {
                mSubscribers.add(new Object[]{dataSubscriber, executor});
            }
        }
        if (notifyNow) {
            notify(dataSubscriber, executor);
        }
    }

    @Override
    public boolean close() {
        T result;
        synchronized (this) {
            if (mClosed) {
                return false;
            }
            mClosed = true;
            result = mResult;
            mResult = null;
            mSubscribers.clear();
        }
        if (result != null) {
            closeResult(result);
        }
        return true;
    }

    /** Releases a result the data source no longer holds. */
    protected void closeResult(T result) {
    }

    protected void setResult(T result) {
        finish(result, null);
    }

    protected void setFailure(Throwable failure) {
        finish(null, failure);
    }

    private void finish(T result, Throwable failure) {
        List<Object[]> subscribers;
        synchronized (this) {
            if (mClosed || mFinished) {
                if (result != null) {
                    closeResult(result);
                }
                return;
            }
            mFinished = true;
            mResult = result;
            mFailure = failure;
            subscribers = new ArrayList<>(mSubscribers);
            mSubscribers.clear();
        }
        for (Object[] s : subscribers) {
            @SuppressWarnings("unchecked")
            DataSubscriber<T> subscriber = (DataSubscriber<T>) s[0];
            notify(subscriber, (Executor) s[1]);
        }
    }

    private void notify(final DataSubscriber<T> subscriber, Executor executor) {
        final boolean failed;
        synchronized (this) {
            failed = mFailure != null;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (failed) {
                    subscriber.onFailure(AbstractDataSource.this);
                } else {
                    subscriber.onNewResult(AbstractDataSource.this);
                }
            }
        });
    }
}
