/*
 * Callbacks a download caller implements; DownloadManager posts onFinish and onFailure to the main
 * thread.
 */
package com.ixlevex.hnm.common.download;

import java.io.File;

/**
 * 下载回调, called on the main thread.
 */
public interface DownloadResponseHandler {
    void onFinish(File downloadFile);

    void onProgress(long currentBytes, long totalBytes);

    void onFailure(String errorMsg);

    void onPause(DownloadInfo downloadInfo);

    void onCancel(DownloadInfo downloadInfo);
}
