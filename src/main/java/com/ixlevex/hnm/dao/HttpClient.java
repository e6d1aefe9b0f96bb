package com.ixlevex.hnm.dao;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * All requests of the app. Callbacks run on the OkHttp thread; success() gets the open response
 * (the caller reads and closes the body), a reply that is not 2xx goes to failed().
 */
public class HttpClient {

    public interface MyCallback {
        void success(Response response) throws IOException;

        void failed(IOException e);
    }

    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * 服务器设置: with System property hnm.server set (e.g. http://127.0.0.1:8080), a URL whose host
     * ends in ".example" goes to that address with its path and query kept. Otherwise unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("hnm.server");
        HttpUrl u = url == null ? null : HttpUrl.parse(url);
        if (server == null || server.isEmpty() || u == null || !u.host().endsWith(".example")) {
            return url;
        }
        return server + u.encodedPath() + (u.encodedQuery() == null ? "" : "?" + u.encodedQuery());
    }

    public void get(String url, MyCallback callback) {
        enqueue(new Request.Builder().url(serverUrl(url)).build(), callback);
    }

    /**
     * The parameters go into the query string.
     */
    public void get(String url, HashMap<String, String> params, MyCallback callback) {
        HttpUrl.Builder builder = HttpUrl.get(serverUrl(url)).newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        enqueue(new Request.Builder().url(builder.build()).build(), callback);
    }

    /**
     * Form-encoded POST of the parameters.
     */
    public void post(String url, HashMap<String, String> params, MyCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        enqueue(new Request.Builder().url(serverUrl(url)).post(body.build()).build(), callback);
    }

    /**
     * Multipart POST: the parameters as form fields, the file in the field "file".
     */
    public void upload(String url, HashMap<String, String> params, File file, MyCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.get("application/octet-stream"), file));
        enqueue(new Request.Builder().url(serverUrl(url)).post(body.build()).build(), callback);
    }

    private void enqueue(Request request, MyCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    callback.failed(new IOException("HTTP " + response.code() + " " + request.url()));
                    return;
                }
                // The body stays open: callers read it later, on their own threads.
                callback.success(response);
            }
        });
    }
}
