/*
 * unzip runs its steps in a fixed order: extract, then the des.json write, then setChanged and
 * notifyObservers, then the EventBus post. Because of that order, any listener finds a folder that
 * already holds every entry and its description. extract owns the ZipFile and each stream it
 * opens, and closes them in finally blocks even when a copy throws. The four fields are set once
 * in the constructor, so one instance unzips one archive for one article.
 */
package com.prinetix.www.utils;

import com.alibaba.fastjson.JSON;
import com.prinetix.www.bean.Article;
import com.prinetix.www.bean.Event;
import com.orhanobut.logger.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts <zipDir>/<name>.zip into <unzipRoot>/<article id>/ and writes there "des.json", the
 * article as JSON, which the downloaded list reads back. When done, observers get the folder and
 * Event(2) (rescan the unzip folders) is posted. A failed unzip leaves no folder behind.
 */
public class UnZipper extends Observable {
    public static final String DES_FILE = "des.json";

    private final String fileName;
    private final String zipDir;
    private final String unzipRoot;
    private final Article article;

    public UnZipper(String fileName, String zipDir, String unzipRoot, Article article) {
        this.fileName = fileName;
        this.zipDir = zipDir;
        this.unzipRoot = unzipRoot;
        this.article = article;
    }

    public void unzip() {
        File zip = new File(zipDir, fileName + ".zip");
        // The folder name comes only from the article id, so a second unzip for the same article
        // reuses the folder and overwrites files that have the same names; fileName only chooses
        // the archive.
        File dest = new File(unzipRoot, String.valueOf(article.getId()));
        try {
            extract(zip, dest);
            FileUtils.writeStringToFile(new File(dest, DES_FILE), JSON.toJSONString(article), "UTF-8");
        } catch (IOException e) {
            Logger.d("unzip failed %s: %s", zip.getAbsolutePath(), e);
            // dest is the whole article folder, so this also removes entries that were already
            // extracted before the failure.
            FileUtils.deleteQuietly(dest);
            return;
        }
        // Observable ignores notifyObservers unless setChanged comes first; this point is reached
        // only when nothing threw.
        setChanged();
        notifyObservers(dest.getAbsolutePath());
        EventBus.getDefault().post(new Event(2));
    }

    private static void extract(File zip, File dest) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            FileUtils.forceMkdir(dest);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names keep their sub-paths relative to dest, so an entry "a/b.gif" lands
                // in dest/a/b.gif.
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(out);
                    continue;
                }
                // An archive may list a file before its directory entry, or with no directory
                // entry at all, so the parent folder is created here as well.
                FileUtils.forceMkdir(out.getParentFile());
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    IOUtils.copy(in, os);
                } finally {
                    // The input closes quietly, but os.close() can throw; that IOException reaches
                    // unzip, which then deletes the folder.
                    IOUtils.closeQuietly(in);
                    os.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
