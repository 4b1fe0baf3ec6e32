/*
 * Stand-in for Fresco's com.facebook.common.internal.Closeables (its copy of Guava's). Only closeQuietly.
 */
package com.facebook.common.internal;

import java.io.IOException;
import java.io.InputStream;

public final class Closeables {
    private Closeables() {
    }

    public static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
    }
}
