/*
 * Fetches a list of URLs into the cache and reports running counts through DownloadProgress. URLs
 * whose cache file already exists count as successes at once; the rest go to DownloadManager with
 * one shared handler that increments success or fail. addTasks must be called before start, and
 * each start resets the counters.
 */
package com.ixlevex.hnm.common;

import android.content.Context;

import com.ixlevex.hnm.common.download.DownloadInfo;
import com.ixlevex.hnm.common.download.DownloadManager;
import com.ixlevex.hnm.common.download.DownloadResponseHandler;

import java.io.File;
import java.util.List;

public class DownloadQuiz {
    private List<String> urls;
    private int success =0, fail=0;
    private DownloadProgress callback;

    public void addTasks(List<String> urls) {
        this.urls = urls;
    }
    /**
     * Runs after every finished or failed item, so success + fail reaches urls.size() when all are
     * done. Pause and cancel events are not counted, so in those cases the sum stays below the
     * total.
     */
    private void postProgress() {
        if (callback != null){
            callback.progress(this.urls.size(), this.success, this.fail);
        }
    }
    public void start(Context context, DownloadProgress callback) {
        this.callback = callback;
        DownloadResponseHandler handler = new DownloadResponseHandler() {
            @Override
            public void onPause(DownloadInfo info) {

            }

            @Override
            public void onProgress(long progress, long current) {

            }

            @Override
            public void onFinish(File downloadFile) {
                DownloadQuiz.this.success ++;
                DownloadQuiz.this.postProgress();

            }

            @Override
            public void onCancel(DownloadInfo info) {

            }

            @Override
            public void onFailure(String errorMsg) {
                DownloadQuiz.this.fail ++;
                DownloadQuiz.this.postProgress();
            }
        };
        // Reset before the loop so counts from an earlier run on this object do not carry over.
        this.success = 0;
        this.fail = 0;
        for (String u: urls
             ) {
            System.out.println("++ download url: " + u);
            String toPath = CacheManager.cachePath(context, u);
            File file = new File(toPath);
            // Cache hits are reported synchronously inside start, before any network result
            // arrives.
            if (file.isFile()) {
                System.out.println("local exist:" + file.lastModified());
                this.success ++;
                this.postProgress();
            } else {
                System.out.println("download from server");
                DownloadManager.getInstance(context).download(u, toPath, handler);
            }

        }
    }
}
