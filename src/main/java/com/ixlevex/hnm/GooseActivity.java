/*
 * Shows one chapter of a locally stored picture book as a five-column grid of pages. The chapter
 * list comes from the goose.json asset and is read once in onCreate. Each of the three chapter
 * buttons reloads that chapter's own asset JSON into pageData and builds a new grid adapter.
 * showChapter records the shown chapter in curIndex. openBook then hands curIndex's chapter,
 * pageData and a page position to GooseViewActivity as intent extras. loadBooks is a separate
 * server request whose decoded list reaches indexOK on the main thread.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.GooseListAdapter;
import com.ixlevex.hnm.model.goose.GooseChapter;
import com.ixlevex.hnm.model.goose.GooseChapters;
import com.ixlevex.hnm.model.page.PageData;
import com.ixlevex.hnm.model.page.PageItem;
import com.ixlevex.hnm.model.server.DuduIndexEntry;
import com.ixlevex.hnm.model.server.DuduList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class GooseActivity extends AppCompatActivity {
    private RecyclerView mControlsView;
    private Button c1, c2, c3;

    private PageData pageData;
    /**
     * Index into chapters of the chapter on screen. showChapter sets it, and openBook reads it to
     * choose the chapter it passes on.
     */
    private int curIndex;

    protected List<PageItem> bookItemList = new ArrayList<>();
    /**
     * Filled once in onCreate from goose.json. It stays null if reading that asset throws
     * IOException.
     */
    private List<GooseChapter> chapters;


    private ProgressDialog progressDialog;

    protected String coverUrl;
    protected DuduIndexEntry entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView adds the content, so this
        // order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.goose);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The book entry is rebuilt from separate intent extras. showIndex is false when its extra
        // is absent.
        coverUrl = getIntent().getStringExtra("coverUrl");

        this.entry = new DuduIndexEntry();
        entry.setBook(getIntent().getStringExtra("book"));
        entry.setTitle(getIntent().getStringExtra("title"));
        entry.setSubTitle(getIntent().getStringExtra("subTitle"));
        entry.setShowIndex(getIntent().getBooleanExtra("showIndex", false));

        HQUtil.initImg(this);

        // The chapters must be parsed before showChapter(0) further down, because loadLocal looks
        // the chapter up in this list.
        try {
            String json = HQUtil.AssetJSONFile("goose.json", this);
            GooseChapters ch = JSON.parseObject(json, GooseChapters.class);
            chapters = ch.getData();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The three buttons select chapters 0, 1 and 2.
        c1 = findViewById(R.id.c1_button);
        c1.setOnClickListener((view) -> {
            showChapter(0);
        });
        c2 = findViewById(R.id.c2_button);
        c2.setOnClickListener((view) -> {
            showChapter(1);
        });
        c3 = findViewById(R.id.c3_button);
        c3.setOnClickListener((view) -> {
            showChapter(2);
        });
        // This runs only after c1 to c3 are bound, because showChapter recolours all three
        // buttons.
        showChapter(0);
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener((button) -> {
            finish();
        });

    }

    /**
     * The index is stored before loading, so openBook sees the new chapter. All buttons are reset
     * to dark grey and only the chosen one turns red. An n outside 0 to 2 highlights no button,
     * and loadLocal still looks n up in chapters.
     */
    private void showChapter(int n) {
        this.curIndex = n;
        loadLocal(n);
        c1.setTextColor(Color.DKGRAY);
        c2.setTextColor(Color.DKGRAY);
        c3.setTextColor(Color.DKGRAY);
        switch (n) {
            case 0:
                c1.setTextColor(Color.RED);
                break;
            case 1:
                c2.setTextColor(Color.RED);
                break;
            case 2:
                c3.setTextColor(Color.RED);
                break;
        }

    }

    /**
     * Reads the chapter's asset file named by its json field and parses it into pageData. The page
     * list is replaced and a new layout manager and adapter are attached on every call. If the
     * asset read throws IOException, pageData and bookItemList keep the previous chapter's values
     * and the grid is left as it was.
     */
    protected void loadLocal(int n) {
        GooseChapter chapter = chapters.get(n);
        try {
            String json = HQUtil.AssetJSONFile(chapter.getJson(), this);
            pageData = JSON.parseObject(json, PageData.class);
            this.bookItemList = pageData.getPages();
            mControlsView = findViewById(R.id.recycler_view);

            GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
            layoutManager.setOrientation(RecyclerView.VERTICAL);

            mControlsView.setLayoutManager(layoutManager);

            // The adapter gets the page list, the chapter's base URL for page images, and the
            // showIndex flag taken from the intent.
            GooseListAdapter adapter = new GooseListAdapter(this, bookItemList, pageData.getBaseUrl(), entry.getShowIndex());
            mControlsView.setAdapter(adapter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a modal "loading" dialog and then posts the entry's book value to the server. The body
     * is decoded and parsed inside the callback. Only the resulting DuduList is passed to the main
     * thread.
     */
    protected void loadBooks() {
        progressDialog = ProgressDialog.show(this, "", "正在加载...");
        new ServerDataDaoImpl().post(this, this.entry.getBook(), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // An OkHttp response body can be read only once, so it is read into a string here
                // and then decoded.
                String body = response.body().string();
                String json = ServerDataDao.checkAndDecode(body);
                DuduList duduList = JSON.parseObject(json, DuduList.class);

                new Handler(Looper.getMainLooper()) // 创建消息，并且从服务队列获取消息主线程的Loop对象
                        .post(() -> {
                            indexOK(duduList);
                        });

            }

            @Override
            public void failed(IOException e) {
                // The failure path must also dismiss the dialog from the main thread; otherwise it
                // would stay on screen.
                new Handler(Looper.getMainLooper()) // 创建消息，并且从服务队列获取消息主线程的Loop对象
                        .post(() -> {
                            Toast.makeText(GooseActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Closes the dialog opened by loadBooks. It is called through the main-thread handler, because
     * it touches the dialog.
     */
    protected void indexOK(DuduList duduList) {
        progressDialog.dismiss();
        Log.d("test", duduList.toString());
    }

    /**
     * position is an index into the current chapter's page list. The whole pageData and the
     * chapter are serialised to JSON, so the next screen can rebuild them without reading the
     * assets again.
     */
    public void openBook(Integer position) {

        Boolean isPro = DuduConfig.isPro(this);
        Boolean needPro = false;
        if (!isPro && needPro) {
            Intent intent = new Intent(this, VipActivity.class);
            startActivity(intent);
            return;
        }

        GooseChapter chapter = this.chapters.get(this.curIndex);
        Intent intent = new Intent(this, GooseViewActivity.class);
        // The English title is used as the book name.
        intent.putExtra("book", pageData.getTitle().getEn());

        intent.putExtra("json", JSON.toJSONString(pageData));
        intent.putExtra("chapter", JSON.toJSONString(chapter));
        intent.putExtra("position", position);
        // These pages come from a local asset, so an empty JSON URL is passed.
        intent.putExtra("jsonUrl", "");
        intent.putExtra("baseUrl", pageData.getBaseUrl());
        startActivity(intent);
    }

}
