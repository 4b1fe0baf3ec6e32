/*
 * Stand-in for Fresco's com.facebook.imagepipeline.memory.PooledByteBufferInputStream: an InputStream over a
 * PooledByteBuffer that supports mark/reset.
 */
package com.facebook.imagepipeline.memory;

import java.io.InputStream;

/**
 * Unlike Fresco's stream, skip() is not overridden here, so InputStream's default skips by reading
 * through the bytes.
 */
public class PooledByteBufferInputStream extends InputStream {
    final PooledByteBuffer mPooledByteBuffer;
    int mOffset;
    int mMark;

    public PooledByteBufferInputStream(PooledByteBuffer pooledByteBuffer) {
        if (pooledByteBuffer == null || pooledByteBuffer.isClosed()) {
            throw new IllegalArgumentException("PooledByteBuffer is null or closed");
        }
        mPooledByteBuffer = pooledByteBuffer;
    }

    @Override
    public int available() {
        return mPooledByteBuffer.size() - mOffset;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public void mark(int readlimit) {
        mMark = mOffset;
    }

    @Override
    public void reset() {
        mOffset = mMark;
    }

    @Override
    public int read() {
        if (available() <= 0) {
            return -1;
        }
        return mPooledByteBuffer.read(mOffset++) & 0xFF;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("length=" + buffer.length + "; offset=" + offset + "; count=" + length);
        }
        int available = available();
        if (available <= 0) {
            return -1;
        }
        if (length <= 0) {
            return 0;
        }
        int n = Math.min(available, length);
        mPooledByteBuffer.read(mOffset, buffer, offset, n);
        mOffset += n;
        return n;
    }
}
