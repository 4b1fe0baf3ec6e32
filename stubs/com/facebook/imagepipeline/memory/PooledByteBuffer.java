/*
 * Stand-in for Fresco's com.facebook.imagepipeline.memory.PooledByteBuffer (the real one lives in native memory
 * pools). Holds the encoded bytes of one image.
 */
package com.facebook.imagepipeline.memory;

import java.io.Closeable;

public interface PooledByteBuffer extends Closeable {
    int size();

    byte read(int offset);

    void read(int offset, byte[] buffer, int bufferOffset, int length);

    boolean isClosed();

    @Override
    void close();
}
