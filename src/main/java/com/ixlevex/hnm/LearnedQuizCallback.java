/*
 * Receives the server's answer to a word-quiz request and, on the main thread, either starts the
 * quiz in the owning LearnedActivity or shows a network-error toast.
 */
package com.ixlevex.hnm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;

import java.io.IOException;

import okhttp3.Response;

class LearnedQuizCallback implements HttpClient.MyCallback {
    /**
     * Quiz type passed through to startQuiz, where it becomes the level extra: 1 listening, 2
     * recognition, 3 spelling.
     */
    final int level;
    final LearnedActivity activity;
    LearnedQuizCallback(LearnedActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }
    @Override
    public void success(Response response) throws IOException {
        // The body is read and decoded on the calling thread; only the activity call is posted to
        // the main looper.
        String json = ServerDataDao.checkAndDecode(response.body().string());
        new Handler(Looper.getMainLooper()).post(() -> {
            activity.startQuiz(level, json);
        });
    }

    @Override
    public void failed(IOException e) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(activity, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        });
        Log.d("test", "" + e.getMessage());
    }
}
