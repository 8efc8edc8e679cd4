/*
 * Callback interface through which a download reports a size value as it progresses.
 */
package com.cn.taldedex.download;

/**
 * 用于获取下载长度的监听 类
 */
public interface DownloadProgressListener {
    public void onDownloadSize(int size);
}
