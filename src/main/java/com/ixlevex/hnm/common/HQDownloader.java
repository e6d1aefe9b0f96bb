/*
 * Downloads a list of URLs one at a time into the cache and reports counts after each step.
 * downloadNext notifies progress, removes the head of the list and starts its download. Each
 * outcome (a cache hit, a saved body or a failure) increments a counter and calls downloadNext
 * again, so the chain ends only when the list is empty. The last notification has success + fail
 * equal to total, and an empty list yields one notification of 0, 0, 0.
 */
package com.ixlevex.hnm.common;

import android.content.Context;

import com.ixlevex.hnm.dao.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Response;

public class HQDownloader {
    private HQDownloadProgress progress;
    private List<String> tasks;
    private Context context;
    private int total, success, fail;

    public void downloadList(Context context, List<String> tasks, HQDownloadProgress progress) {
        // The caller's list is consumed, since entries are removed as downloads start, so a caller
        // that needs it afterward must pass a copy.
        this.tasks = tasks;
        this.progress = progress;
        this.context = context;
        this.total = tasks.size();
        this.success = 0;
        this.fail = 0;
        downloadNext();
    }

    private void notifyProgress(){
        progress.HQDownloadProgressNotify(this.success, this.fail, this.total);
    }
    private void downloadNext() {
        notifyProgress();
        if (tasks.size() == 0){
            return;
        }
        String url = tasks.get(0);
        tasks.remove(0);
        download(url);
    }


    private void download(final String url) {
        // Cache hits call downloadNext directly, so each consecutive cached URL adds a stack
        // frame.
        if (CacheManager.isUrlCached(context, url)) {
            success++;
            downloadNext();
        } else {
            HttpClient.getInstance(context).get(url, new HttpClient.MyCallback() {
                @Override
                public void success(final Response res) throws IOException {
                    // The body is copied on a new thread, and the next download starts from that
                    // thread. Later progress notifications can therefore arrive on a thread other
                    // than the caller's.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            InputStream is = res.body().byteStream();
                            byte[] bytes = new byte[1024];
                            String to = CacheManager.cachePath(context, url);
                            try (is; FileOutputStream fos = new FileOutputStream(to)) {
                                int len;
                                while ((len = is.read(bytes)) != -1) {
                                    fos.write(bytes, 0, len);
                                    fos.flush();
                                }
                                fos.close();
                                is.close();
                                success ++;
                                downloadNext();
                            } catch (Exception e) {
                                // A part-written file would count as cached next time.
                                new File(to).delete();
                                fail ++;
                                downloadNext();
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }

                @Override
                public void failed(IOException e) {
                    // A failed request counts like a failed copy and moves on to the next URL, so
                    // one error does not stop the batch.
                    fail ++;
                    downloadNext();
                }
            });
        }
    }
}
