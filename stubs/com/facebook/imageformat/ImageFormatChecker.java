/*
 * Stand-in for Fresco's com.facebook.imageformat.ImageFormatChecker: reads the header and, like the real one,
 * leaves a mark-supporting stream where it found it.
 */
package com.facebook.imageformat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike Fresco's checker, which also recognises WebP headers, this one tests only JPEG, PNG, GIF
 * and BMP signatures, so a WebP image comes out as UNKNOWN.
 */
public final class ImageFormatChecker {
    private static final int HEADER_LENGTH = 8;

    private ImageFormatChecker() {
    }

    public static ImageFormat getImageFormat(InputStream is) throws IOException {
        byte[] header = new byte[HEADER_LENGTH];
        int n;
        if (is.markSupported()) {
            is.mark(HEADER_LENGTH);
            try {
                n = readFully(is, header);
            } finally {
                is.reset();
            }
        } else {
            n = readFully(is, header);
        }
        return formatOf(header, n);
    }

    private static int readFully(InputStream is, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int r = is.read(buf, total, buf.length - total);
            if (r < 0) {
                break;
            }
            total += r;
        }
        return total;
    }

    private static ImageFormat formatOf(byte[] h, int n) {
        if (n >= 3 && (h[0] & 0xFF) == 0xFF && (h[1] & 0xFF) == 0xD8 && (h[2] & 0xFF) == 0xFF) {
            return ImageFormat.JPEG;
        }
        if (n >= 8 && (h[0] & 0xFF) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G'
                && h[4] == 0x0D && h[5] == 0x0A && h[6] == 0x1A && h[7] == 0x0A) {
            return ImageFormat.PNG;
        }
        if (n >= 6 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8'
                && (h[4] == '7' || h[4] == '9') && h[5] == 'a') {
            return ImageFormat.GIF;
        }
        if (n >= 2 && h[0] == 'B' && h[1] == 'M') {
            return ImageFormat.BMP;
        }
        return ImageFormat.UNKNOWN;
    }
}
