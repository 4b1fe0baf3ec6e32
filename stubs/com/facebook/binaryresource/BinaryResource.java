/*
 * Stand-in for Fresco's com.facebook.binaryresource.BinaryResource: bytes kept in the disk cache.
 */
package com.facebook.binaryresource;

import java.io.IOException;

public interface BinaryResource {
    /**
     * Fresco's BinaryResource also has openStream and size.
     */
    byte[] read() throws IOException;
}
