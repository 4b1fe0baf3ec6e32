package com.prinetix.www.download;

/**
 * Download progress and completion callbacks.
 */
public interface DownListener {
    /**
     * 进度条回调。准备写入
     * @param percent 进度
     */
    void loadWriting(int percent);
    /**
     * 进度条回调。边写入边通知
     * @param percent 进度
     */
    void loading(int id,int percent);

    /**
     * 下载成功之后的文件
     * @param index
     * @param absolutePath
     */
    void loadFinish(int albumId,int index,String absolutePath);

}
