/*
 * Produces a 32-character lowercase hex name from the 16-byte digest of the url's UTF-8 bytes.
 */
package com.norrira.library.util.image.cache.key.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Names a cached file after the MD5 of its url. */
public class Md5FileNameGenerator {
    public Md5FileNameGenerator() {
    }

    public String generate(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 becomes
                // "ff", not "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // The fallback name is the url's decimal hashCode, which can carry a minus sign.
            return String.valueOf(url.hashCode());
        }
    }
}
