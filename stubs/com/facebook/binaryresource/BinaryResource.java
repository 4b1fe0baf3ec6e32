/*
 * Stand-in for Fresco's com.facebook.binaryresource.BinaryResource: bytes kept in the disk cache.
 */
package com.facebook.binaryresource;

import java.io.IOException;
import java.io.InputStream;

public interface BinaryResource {
    InputStream openStream() throws IOException;

    byte[] read() throws IOException;

    long size();
}
