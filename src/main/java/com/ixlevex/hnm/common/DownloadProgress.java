/*
 * Callback for batch download counts: total tasks, successes so far and failures so far.
 */
package com.ixlevex.hnm.common;

public interface DownloadProgress {
    void progress(int total, int success, int fail);
}
