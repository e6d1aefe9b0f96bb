/*
 * Listener for HQDownloader. It receives success and failure counts with the fixed total,
 * including one call with zero counts before any download starts.
 */
package com.ixlevex.hnm.common;

public interface HQDownloadProgress {
    void HQDownloadProgressNotify(int success, int fail, int total);
}
