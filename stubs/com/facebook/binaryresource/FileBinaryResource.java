/*
 * Stand-in for Fresco's com.facebook.binaryresource.FileBinaryResource: a disk cache entry backed by a file.
 */
package com.facebook.binaryresource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileBinaryResource implements BinaryResource {
    private final File mFile;

    public FileBinaryResource(File file) {
        if (file == null) {
            throw new NullPointerException("file");
        }
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public byte[] read() throws IOException {
        return Files.readAllBytes(mFile.toPath());
    }
}
