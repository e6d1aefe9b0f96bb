/*
 * Picture-book list organised by levels, which swaps the title bar for a segment control. It
 * fetches the level description for the current entry, then loads the book list of the default
 * level and of any level the user taps. loadBooks stores the level data, loadCustomlevel builds
 * the segment labels and the level URL, and loadLevel fetches that URL and passes the parsed list
 * to indexOK. A progress dialog covers each fetch.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.server.DuduLevel;
import com.ixlevex.hnm.model.server.DuduLevelEntry;
import com.ixlevex.hnm.model.server.DuduList;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/***
 * 显示绘本列表页面
 *
 */
public class LevelBooksListActivity extends BooksListActivity {
    protected SegmentControl mSegmentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View title_layout = findViewById(R.id.title_layout);
        View level_layout = findViewById(R.id.level_layout);
        title_layout.setVisibility(View.GONE);
        level_layout.setVisibility(View.VISIBLE);

        mSegmentMode = findViewById(R.id.mode_control);
        // A tap maps the segment index to the level name at that position in levelData. The
        // listener relies on levelData having been loaded, which happens before the segments get
        // their labels.
        mSegmentMode.setOnSegmentControlClickListener(index -> {
            Log.i("T", "mSegmentMode: index = " + index);
            loadCustomlevel(levelData.getLevels().get(index));
        });
    }

    @Override
    protected void loadBooks() {
        // The dialog shown here is dismissed by loadCustomlevel once the level data arrives, or
        // by the failure callback.
        progressDialog = ProgressDialog.show(this, "", "正在加载...");
        new ServerDataDaoImpl().post(this, entry.getBook(), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = ServerDataDao.checkAndDecode(response.body().string());
                DuduLevel data = JSON.parseObject(json, DuduLevel.class);
                // levelData is set on the callback before the main-thread post, so it is in place
                // when loadCustomlevel reads it.
                levelData = data.getData();
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadCustomlevel(levelData.getDefaultLevel());
                });
            }

            @Override
            public void failed(IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(LevelBooksListActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Level list, default level and base JSON URL from the last loadBooks response; null until
     * that request succeeds.
     */
    DuduLevelEntry levelData;

    /**
     * Dismisses the current dialog, relabels the segments from levelData and loads the level whose
     * URL is the base JSON URL with the level name appended. For example, base L/ and level A give
     * L/A. The labels are rebuilt on every call.
     */
    final void loadCustomlevel(String level) {
        progressDialog.dismiss();
        List<String> levels_list = levelData.getLevels();
        String[] levels = new String[levels_list.size()];
        for (int i = 0; i < levels_list.size(); i++) {
            levels[i] = levels_list.get(i);
        }
        mSegmentMode.setText(levels);
        String url = levelData.getJson() + level;
        loadLevel(url);
    }

    protected void loadLevel(String url) {
        // Each call shows a new dialog and stores it in progressDialog. The failure path dismisses
        // it here, and on success indexOK receives the parsed list on the main thread.
        progressDialog = ProgressDialog.show(this, "", "正在加载...");
        new ServerDataDaoImpl().post(this, url, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = ServerDataDao.checkAndDecode(response.body().string());
                DuduList indexData = JSON.parseObject(json, DuduList.class);
                new Handler(Looper.getMainLooper()).post(() -> {
                    indexOK(indexData);
                });
            }

            @Override
            public void failed(IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(LevelBooksListActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }


}
