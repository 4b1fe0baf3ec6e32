/*
 * Part of the stand-in for Fresco's image pipeline: a PooledByteBuffer over a plain byte array (the real
 * pipeline uses native memory).
 */
package com.facebook.imagepipeline.memory;

public class ByteArrayPooledByteBuffer implements PooledByteBuffer {
    private byte[] mBytes;

    public ByteArrayPooledByteBuffer(byte[] bytes) {
        mBytes = bytes;
    }

    private synchronized byte[] bytes() {
        if (mBytes == null) {
            // Fresco throws its PooledByteBuffer.ClosedException here instead.
            throw new IllegalStateException("PooledByteBuffer already closed");
        }
        return mBytes;
    }

    @Override
    public int size() {
        return bytes().length;
    }

    @Override
    public byte read(int offset) {
        return bytes()[offset];
    }

    @Override
    public void read(int offset, byte[] buffer, int bufferOffset, int length) {
        System.arraycopy(bytes(), offset, buffer, bufferOffset, length);
    }

    @Override
    public synchronized boolean isClosed() {
        return mBytes == null;
    }

    @Override
    public synchronized void close() {
        mBytes = null;
    }
}
