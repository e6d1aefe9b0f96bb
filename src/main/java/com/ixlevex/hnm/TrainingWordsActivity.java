/*
 * Fetches one training card's word list from the server and shows it, sorted by word, as a
 * single-column list under the title passed in by the launching intent. onCreate reads the intent
 * extras, computes answer statistics for answerKey and answerId, and then calls loadCardData. The
 * network callback decodes and parses the response and posts showLists to the main thread.
 * showLists recomputes the statistics, fills the RecyclerView, and dismisses the progress dialog
 * that loadCardData opened. On a network failure the dialog is dismissed and a toast is shown
 * instead.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.CommonWordAnswerLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.TrainingsWordListAdapter;
import com.ixlevex.hnm.model.ket.TrainingCardData;
import com.ixlevex.hnm.model.ket.TrainingCardResponse;
import com.ixlevex.hnm.model.ket.TrainingWord;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class TrainingWordsActivity extends AppBaseActivity {
    private RecyclerView mControlsView;
    /**
     * Replaced wholesale by the card's word list in showLists, so the empty list only exists until
     * the data arrives.
     */
    private List<TrainingWord> bookItemList = new ArrayList<>();
    protected Integer usqid;
    protected String title;
    private RingProgressBar mRingProgressBar; //带进度的进度条
    String needProduct;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_words_layout);
        this.needProduct = getIntent().getStringExtra("need_product");
        this.answerKey = getIntent().getStringExtra("answerKey");
        this.answerId = getIntent().getIntExtra("answerId", 0);
        this.usqid = getIntent().getIntExtra("usqid", 0);
        this.title = getIntent().getStringExtra("title");
        mRingProgressBar = findViewById(R.id.progress_bar);
        mRingProgressBar.setVisibility(View.INVISIBLE);
        Button buttonQuite = findViewById(R.id.back_button);
        buttonQuite.setOnClickListener(view -> finish());
        // Computed before the request so getStats never returns null, even if it is queried before
        // the data loads.
        stats = CommonWordAnswerLog.statsForKey(this.answerKey, this.answerId);
        loadCardData();
    }
    /**
     * Maps keyed by string to per-key integer counters, as returned by
     * CommonWordAnswerLog.statsForKey; exposed through getStats.
     */
    private  Map<String,Map<String,Integer>> stats;

    private void loadCardData(){
        // Assigned before the request starts, so both callbacks can dismiss this same dialog.
        progressDialog = ProgressDialog.show(TrainingWordsActivity.this, "", "加载中...");
        ServerDataDaoImpl serverDataDao = new ServerDataDaoImpl();
        serverDataDao.ket_card(this, this.usqid, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String html  = response.body().string();
                // The raw body goes through checkAndDecode first, and only the decoded text is
                // parsed as JSON.
                String htmlClear  = ServerDataDao.checkAndDecode(html);
                TrainingCardResponse trainingCardResponse = JSON.parseObject(htmlClear,TrainingCardResponse.class);
                // The callback may run off the UI thread, and views may only be touched on the
                // main looper, so the list is built there.
                new Handler(Looper.getMainLooper()).post(() -> showLists(trainingCardResponse.getData()));
            }

            @Override
            public void failed(IOException e) {
                // The toast and dismiss are posted to the main thread for the same reason; the log
                // call needs no UI thread and runs directly.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(TrainingWordsActivity.this, "网络错误，请稍候重试\n" +e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    public Map<String, Map<String, Integer>> getStats() {
        return stats;
    }

    final void showLists(TrainingCardData trainingCardData){
        TextView cardTitleTextView = findViewById(R.id.traning_title);
        cardTitleTextView.setText(this.title);

        // Recomputed here so the list reflects answers logged while the request was in flight or
        // since onCreate.
        stats = CommonWordAnswerLog.statsForKey(this.answerKey, this.answerId);
        progressDialog.dismiss();
        this.mControlsView = findViewById(R.id.recycler_view);
        this.bookItemList = trainingCardData.getWords();
        // Sorts in place with String.compareTo, which is case-sensitive by character code. For
        // example, "Zoo" sorts before "apple" because uppercase letters come first.
        Collections.sort(bookItemList, new Comparator<TrainingWord>() {

            @Override
            public int compare(TrainingWord trainingWord, TrainingWord t1) {
                String a = trainingWord.getWord();
                String b = t1.getWord();
                return a.compareTo(b);
            }
        });

        // A span count of 1 with vertical orientation makes the grid behave as a plain one-column
        // list.
        GridLayoutManager layoutManager = new GridLayoutManager(TrainingWordsActivity.this, 1);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        this.mControlsView.setLayoutManager(layoutManager);

        TrainingsWordListAdapter trAdapter = new TrainingsWordListAdapter(TrainingWordsActivity.this, bookItemList);
        this.mControlsView.setAdapter(trAdapter);

    }

}
