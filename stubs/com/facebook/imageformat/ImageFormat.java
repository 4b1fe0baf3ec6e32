/*
 * Stand-in for Fresco's com.facebook.imageformat.ImageFormat (the enum of its 0.x releases), with the formats
 * the stand-in checker tells apart.
 */
package com.facebook.imageformat;

public enum ImageFormat {
    JPEG,
    PNG,
    GIF,
    BMP,
    UNKNOWN
}
