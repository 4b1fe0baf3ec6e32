/*
 * Wraps commons-io copyFile into a boolean result.
 */
package com.prinetix.www.utils;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 复制文件，成功返回 true
     */
    public static boolean copyFile(File src, File dst) {
        try {
            org.apache.commons.io.FileUtils.copyFile(src, dst);
            return true;
        } catch (IOException e) {
            // An IOException is printed and reported as false rather than thrown.
            e.printStackTrace();
            return false;
        }
    }
}
