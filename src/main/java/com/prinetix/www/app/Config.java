package com.prinetix.www.app;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径配置
 */
public class Config {

    /**
     * 应用在外部存储上的根目录
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + "GIF表情";

    /**
     * 表情包压缩文件下载目录
     */
    public static final String ZIP_PATH = ROOT_PATH + File.separator + "zip";

    /**
     * 表情包解压目录，每个表情包一个以文章id命名的文件夹
     */
    public static final String UNZIP_PATH = ROOT_PATH + File.separator + "unzip";

    /**
     * 收藏的表情目录
     */
    public static final String FAV_PATH = ROOT_PATH + File.separator + "favourite";
}
