/*
 * Stand-in for Fresco's com.facebook.common.references.CloseableReference: a counted reference to a Closeable;
 * the value is closed when its last reference is.
 */
package com.facebook.common.references;

import java.io.Closeable;
import java.io.IOException;

/**
 * Clones share one count, and the value is closed once every clone is closed; the library class
 * also has custom releasers, isValid, cloneOrNull and leak reporting, none of which exist here.
 */
public final class CloseableReference<T> implements Closeable {

    private static final class Shared {
        final Closeable value;
        int count = 1;

        Shared(Closeable value) {
            this.value = value;
        }
    }

    private final Shared mShared;
    private boolean mClosed;

    private CloseableReference(Shared shared) {
        mShared = shared;
    }

    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return value == null ? null : new CloseableReference<T>(new Shared(value));
    }

    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (mClosed) {
            throw new IllegalStateException("CloseableReference already closed");
        }
        return (T) mShared.value;
    }

    public synchronized CloseableReference<T> clone() {
        if (mClosed) {
            throw new IllegalStateException("CloseableReference already closed");
        }
        synchronized (mShared) {
            mShared.count++;
        }
        return new CloseableReference<T>(mShared);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        boolean last;
        synchronized (mShared) {
            last = --mShared.count == 0;
        }
        if (last) {
            try {
                mShared.value.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) {
            ref.close();
        }
    }
}
