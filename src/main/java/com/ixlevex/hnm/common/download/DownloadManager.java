/*
 * Streams a URL's body into a sibling file with a ".part" suffix and renames it into place when
 * writing finishes. The handler then hears the outcome. One shared instance holds the application
 * context and a main-looper Handler. The network callback runs on the OkHttp thread, so each
 * handler call is posted to the main thread rather than made directly. A failed write deletes the
 * partial file before failure is reported.
 */
package com.ixlevex.hnm.common.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlevex.hnm.dao.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 下载文件到指定路径 through HttpClient; the handler hears the result on the main thread. The file
 * appears at toPath only once it is complete.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager(Context context) {
        // Keeping the application context, not the activity, lets the singleton outlive the screen
        // that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void download(String url, String toPath, DownloadResponseHandler handler) {
        HttpClient.getInstance(context).get(url, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                File file = new File(toPath);
                File part = new File(toPath + ".part");
                // try-with-resources closes both the body stream and the file, which releases the
                // response that HttpClient passed on still open.
                try (InputStream is = response.body().byteStream();
                     FileOutputStream fos = new FileOutputStream(part)) {
                    byte[] bytes = new byte[8192];
                    int len;
                    while ((len = is.read(bytes)) != -1) {
                        fos.write(bytes, 0, len);
                    }
                } catch (IOException e) {
                    part.delete();
                    failed(e);
                    return;
                }
                // renameTo returns false rather than throwing, so its result is turned into an
                // IOException and routed through failed().
                if (!part.renameTo(file)) {
                    failed(new IOException("rename failed: " + toPath));
                    return;
                }
                mainHandler.post(() -> handler.onFinish(file));
            }

            @Override
            public void failed(IOException e) {
                mainHandler.post(() -> handler.onFailure(e.getMessage()));
            }
        });
    }
}
