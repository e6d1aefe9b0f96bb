/*
 * Displays one server-defined book list as a four-column grid and routes taps on its entries.
 * onCreate takes the list key, title, subtitle, index flag and cover prefix from the launching
 * Intent. loadBooks then requests the list, decodes and parses it in the callback, and indexOK
 * builds the adapter on the main thread. openBook is the tap handler: it sends pro-only entries to
 * VipActivity for non-pro users and opens nested list screens, including this one again, for
 * list-like types. Otherwise it opens a reader screen with a serialized DuduListEntrySaved.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.BookListAdapter;
import com.ixlevex.hnm.model.server.DuduIndexEntry;
import com.ixlevex.hnm.model.server.DuduList;
import com.ixlevex.hnm.model.server.DuduListEntry;
import com.ixlevex.hnm.model.server.DuduListEntrySaved;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class BooksListActivity extends AppBaseActivity {

    protected RecyclerView mControlsView;
    protected List<DuduListEntry> bookItemList = new ArrayList<>();
    protected DuduIndexEntry entry;

    /**
     * Prefix joined to relative cover paths in openBook and passed to the adapter; it is null when
     * the Intent carries no coverUrl extra.
     */
    protected String coverUrl;

    public String getCoverUrl() {
        return coverUrl;
    }

    protected ProgressDialog progressDialog;
    /**
     * Pro status captured at creation; openBook reads it again instead of using this field.
     */
    protected Boolean isPro = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.books_list);
        isPro = DuduConfig.isPro(this);
        this.coverUrl = getIntent().getStringExtra("coverUrl");
        this.entry = new DuduIndexEntry();
        this.entry.setBook(getIntent().getStringExtra("book"));
        this.entry.setTitle(getIntent().getStringExtra("title"));
        this.entry.setSubTitle(getIntent().getStringExtra("subTitle"));
        this.entry.setShowIndex(getIntent().getBooleanExtra("showIndex",false));

        ((TextView)findViewById(R.id.hnm_title)).setText(this.entry.getTitle());
        ((TextView)findViewById(R.id.hnm_sub_title)).setText(this.entry.getSubTitle());
        final BooksListActivity activity = this;
        Button b = findViewById(R.id.back_button);
        b.setOnClickListener(view -> activity.finish());
        HQUtil.initImg(this);

        this.loadBooks();

        MobclickAgent.onEvent(this,"booksList", this.entry.getBook());
    }
    protected void onResume() {
        super.onResume();
        // The list view and adapter are assigned only in indexOK after the network reply, so on
        // the first resume, or after a failed load, there is nothing to refresh yet.
        if(this.mControlsView==null){
            return;
        }
        if(this.mControlsView.getAdapter()==null){
            return;
        }
        BookListAdapter adapter = (BookListAdapter) this.mControlsView.getAdapter();
        // Runs on every return to this screen, so whatever reloadIds gathers is rebuilt before the
        // full redraw.
        adapter.reloadIds();
        adapter.notifyDataSetChanged();
    }
    protected void loadBooks(){
        // The dialog stays up until indexOK or failed dismisses it, and both of those run on the
        // main thread.
        progressDialog = ProgressDialog.show(this, "", "正在加载...");
        new ServerDataDaoImpl().post(this, this.entry.getBook(), new HttpClient.MyCallback() {

            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                // The body goes through checkAndDecode before parsing, so JSON.parseObject sees
                // the decoded text rather than the raw payload.
                json = ServerDataDao.checkAndDecode(json);
                final DuduList data = JSON.parseObject(json, DuduList.class);
                // Parsing happens in the callback and only the result is posted to the main
                // looper, where the view and dialog work runs whatever thread delivered the
                // response.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> indexOK(data));
            }
            @Override
            public void failed(final IOException e) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    Toast.makeText(BooksListActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }
     protected void indexOK(DuduList data){
        Log.d("test", data.toString());
        progressDialog.dismiss();
        this.mControlsView = findViewById(R.id.book_list_view);
        // The adapter receives the server list as returned, along with the cover prefix and the
        // showIndex flag from the Intent.
        bookItemList = data.getData();
        GridLayoutManager gManager = new GridLayoutManager(this,4);
        gManager.setOrientation(RecyclerView.VERTICAL);
        this.mControlsView.setLayoutManager(gManager);
        BookListAdapter bListAdapter = new BookListAdapter(this, bookItemList,coverUrl, this.entry.getShowIndex());
        this.mControlsView.setAdapter(bListAdapter);
     }
     public void openBook(DuduListEntry entry){
        // Reads pro status again rather than using the isPro field, so a change since onCreate
        // counts. A null needPro is treated as not needing pro, and a non-pro user tapping a pro
        // entry only gets VipActivity.
        Boolean isPro = DuduConfig.isPro(this);
         Boolean needPro = entry.getNeedPro()==null?false: entry.getNeedPro();
         if(!isPro && needPro){
             Intent intent = new Intent(this, VipActivity.class);
             startActivity(intent);
             return;
         }
        // Type checks are case-insensitive and tried in order. raz_level_book and ting both open
        // RazListActivity with the same extras, with ting also setting isTingOnly, while list
        // reopens this activity using the English title as title and title2 as subtitle.
        if("raz_level_book".equalsIgnoreCase(entry.getType())) {
            Intent intent = new Intent(this, RazListActivity.class);
            intent.putExtra("book", entry.getJson());
            intent.putExtra("subTitle", entry.getSubTitle());
            intent.putExtra("title", entry.getTitle2());
            intent.putExtra("showIndex", entry.getShowIndex());
            intent.putExtra("coverUrl",entry.getCoverUrl());
            startActivity(intent);
            return;
        }
        if("list".equalsIgnoreCase(entry.getType())) {
            Intent intent = new Intent(this, BooksListActivity.class);
            intent.putExtra("book", entry.getJson());
            intent.putExtra("subTitle", entry.getTitle2());
            intent.putExtra("title", entry.getTitle().getEn());
            intent.putExtra("showIndex", entry.getShowIndex());
            intent.putExtra("coverUrl",entry.getCoverUrl());
            startActivity(intent);
            return;
        }
        if("ting".equalsIgnoreCase(entry.getType())){
            Intent intent = new Intent(this, RazListActivity.class);
            intent.putExtra("book", entry.getJson());
            intent.putExtra("subTitle", entry.getSubTitle());
            intent.putExtra("title", entry.getTitle2());
            intent.putExtra("showIndex", entry.getShowIndex());
            intent.putExtra("coverUrl",entry.getCoverUrl());
            intent.putExtra("isTingOnly",true);
            startActivity(intent);
            return;
        }
        // Any other type, including null, falls through to the reader path, which copies the entry
        // into a DuduListEntrySaved so it can be passed as JSON.
        DuduListEntrySaved saved = new DuduListEntrySaved();
        saved.setJson(entry.getJson());
        saved.setBaseUrl(entry.getBaseUrl());
        saved.setBookIndex(entry.getBookIndex());

        saved.setCover( this.coverUrl==null || HQUtil.isUrl(entry.getCover())? entry.getCover(): this.coverUrl + entry.getCover());
        saved.setLevel(entry.getLevel());
        saved.setNeedPro(entry.getNeedPro());
        saved.setRemote(entry.getRemote());
        saved.setViewType(entry.getViewType());
        saved.setTitle(entry.getTitle());
        saved.setHuibenId(entry.getHuibenId());
        saved.setHnmId(entry.getHnmId());

        String jUrl = entry.getBaseUrl() + entry.getJson();
         saved.setJsonUrl(jUrl);
         // Only a viewType of huiben, in any case, opens HuibenActivity; every other value,
         // including null, opens BookViewActivity.
         Intent intent =  new Intent(this, "huiben".equalsIgnoreCase(saved.getViewType())?HuibenActivity.class:BookViewActivity.class);
        intent.putExtra("book",entry.getTitle().getEn());
        intent.putExtra("json",JSON.toJSONString(saved));
        intent.putExtra("jsonUrl",jUrl);
        intent.putExtra("baseUrl",entry.getBaseUrl());
        startActivity(intent);
    }
}
