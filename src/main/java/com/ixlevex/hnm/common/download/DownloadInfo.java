package com.ixlevex.hnm.common.download;

/**
 * 下载任务信息; passed to DownloadResponseHandler.onPause/onCancel, which no caller reads.
 */
public class DownloadInfo {
}
