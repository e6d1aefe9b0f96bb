/*
 * Lists the books of one index entry in a two-column grid and opens a menu of activities for a
 * chosen book. onCreate copies the intent extras into entry, initData builds the screen and
 * loadBooks fetches the list, which indexOK binds. openBook shows the menu buttons that the item
 * and the feature checks allow. Card, quiz and gpc actions first download their images and audio:
 * the chosen action is kept in downloadNextAction, HQDownloader reports through
 * HQDownloadProgressNotify, and updateProgress opens the matching screen once every file is ready.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.RazListAdapter;
import com.ixlevex.hnm.model.page.PageGpc;
import com.ixlevex.hnm.model.quiz.QuizData;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.server.DuduGpc;
import com.ixlevex.hnm.model.server.DuduIndexEntry;
import com.ixlevex.hnm.model.server.DuduRazList;
import com.ixlevex.hnm.model.server.DuduRazListEntry;
import com.ixlevex.hnm.model.server.DuduRazQuiz;
import com.umeng.analytics.MobclickAgent;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class RazListActivity extends AppBaseActivity implements HQDownloadProgress {

    /**
     * Rebuilt from intent extras in onCreate; its book string is the URL loadBooks posts to, and
     * showIndex is passed to the adapter.
     */
    protected DuduIndexEntry entry;

    protected List<DuduRazListEntry> bookItemList = new ArrayList<>();
    /**
     * The item last opened by openBook; preDownload and preDownloadGpc read its needed-product
     * fields, so it must be set before either runs.
     */
    protected DuduRazListEntry bookItem;
    /**
     * quizBody and gpcBody hold the JSON handed to the next screen once its files are downloaded.
     */
    protected String quizBody, gpcBody, coverUrl;
    /**
     * Base URLs for quiz images and audio, taken from the quiz in openBook and prefixed to each
     * file name in preDownloadQuiz.
     */
    protected String baseImgUrl, baseAudioUrl;
    protected Integer maxLevel;
    /**
     * Read only when building the BookQuizActivity intent; this class never assigns them, so here
     * they keep their default of false.
     */
    protected boolean notAppendSound, singleQuizView;
    protected Boolean isPro = false, isTingOnly = false;


    //resource
    protected RecyclerView mControlsView;
    protected ProgressDialog progressDialog;
    protected RingProgressBar mRingProgressBar;

    private HQDownloader hqDownloader;
    /**
     * Selects what updateProgress opens: 0 card view, 1 quiz, 2 gpc page. It is written before
     * each download starts and read when the download completes.
     */
    protected int downloadNextAction = 0;

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPro = DuduConfig.isPro(this);
        coverUrl = getIntent().getStringExtra("coverUrl");
        isTingOnly = getIntent().getBooleanExtra("isTingOnly", false);

        entry = new DuduIndexEntry();
        entry.setBook(getIntent().getStringExtra("book"));
        entry.setTitle(getIntent().getStringExtra("title"));
        entry.setSubTitle(getIntent().getStringExtra("subTitle"));
        // showIndex defaults to false when the extra is absent.
        entry.setShowIndex(getIntent().getBooleanExtra("showIndex", false));

        initData();
    }

    protected void initData() {
        setContentView(R.layout.raz_books_list);

        mRingProgressBar = findViewById(R.id.progress_bar);
        // The ring stays hidden until a download starts.
        mRingProgressBar.setVisibility(View.INVISIBLE);
        final RazListActivity _this = this;

        TextView tv = findViewById(R.id.hnm_title);
        tv.setText(entry.getTitle());
        tv = findViewById(R.id.hnm_sub_title);
        tv.setText(entry.getSubTitle());

        Button back = findViewById(R.id.back_button);
        back.setOnClickListener(v -> {
            _this.finish();
        });

        HQUtil.initImg(this);

        loadBooks(entry.getBook());

        // Records an analytics event tagged with the book URL.
        MobclickAgent.onEvent(this,"booksList", entry.getBook());
     }

    @Override
    protected void onResume() {
        super.onResume();

        // mControlsView and its adapter exist only after indexOK, so both are checked; a
        // RazListAdapter reloads its ids before the data change is signalled.
        if(mControlsView != null) {
            RecyclerView.Adapter adapter = mControlsView.getAdapter();
            if(adapter != null) {
                if (RazListAdapter.class.isAssignableFrom(adapter.getClass())) {
                    ((RazListAdapter) adapter).reloadIds();
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void loadBooks(String url) {
        // Dismissed by indexOK on success or by the failure handler.
        progressDialog = ProgressDialog.show(this, "", "正在加载...");

        final RazListActivity that = this;
        ServerDataDaoImpl dao = new ServerDataDaoImpl();
        dao.post(this, url, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());
                // Parsing happens in the callback; only indexOK is posted to the main looper.
                final DuduRazList razList = JSON.parseObject(ServerDataDao.checkAndDecode(response.body().string()), DuduRazList.class);
                handler.post(() -> {
                    indexOK(razList);
                });
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(that, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    protected void indexOK(DuduRazList data) {
        Log.d("test", data.toString());
        progressDialog.dismiss();

        mControlsView = findViewById(R.id.book_list_view);

        bookItemList = data.getData();
        // Two books per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mControlsView.setLayoutManager(gridLayoutManager);
        RazListAdapter adapter = new RazListAdapter(this, bookItemList, this.entry.getShowIndex());
        mControlsView.setAdapter(adapter);
    }

    public void openBook(DuduRazListEntry _item) {
        // In listen-only mode the menu is skipped: a positive huiben id opens the reader directly,
        // and any other value does nothing.
        if (isTingOnly) {
            Integer huibenId = _item.getHuibenId();
            if (huibenId != null && huibenId > 0) {
                Intent intent = new Intent(this, ReaderActivity.class);
                intent.putExtra("json", JSON.toJSONString(_item));
                startActivity(intent);
            }
            return;
        }

        // Kept for the later pro checks in preDownload and preDownloadGpc.
        bookItem = _item;
        final RazListActivity that = this;

        final View chooseLayout = findViewById(R.id.choose_layout);
        chooseLayout.setVisibility(View.VISIBLE);
        final View optionsLayout = findViewById(R.id.options_layout);

        TextView tv = findViewById(R.id.titleTextView);
        tv.setText(_item.getTitle().getEn());
        optionsLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.button_close).setOnClickListener(v -> {
            chooseLayout.setVisibility(View.INVISIBLE);
            optionsLayout.setVisibility(View.INVISIBLE);
        });

        final View cardButton = findViewById(R.id.button_card);
        final View quizButton = findViewById(R.id.button_quiz);
        final View readButton = findViewById(R.id.button_read);
        final View pinduButton = findViewById(R.id.button_pindu);
        // The menu views are shared by every book, so each button is first hidden and given an
        // empty listener; otherwise a previous book's button and handler could stay active.
        cardButton.setVisibility(View.GONE);
        pinduButton.setVisibility(View.GONE);
        cardButton.setOnClickListener(v -> { });
        quizButton.setVisibility(View.GONE);
        quizButton.setOnClickListener(v -> { });
        readButton.setVisibility(View.GONE);
        readButton.setOnClickListener(v -> { });

        // canShowFeature decides only visibility here; the huiben button checks again with
        // canUseFeature when tapped.
        boolean canUseExercise = DuduConfig.canShowFeature(this, _item.getPracticeNeedProduct());
        boolean canUseGaopin = DuduConfig.canShowFeature(this, _item.getGpcNeedProduct());

        //判断练习题入口
        final DuduRazQuiz quiz = _item.getQuiz();
        if (quiz != null) {
            // The base URLs are set whenever the item has a quiz, even if its buttons stay hidden.
            baseAudioUrl = quiz.getSoundUrl();
            baseImgUrl = quiz.getBaseUrl();
            final Integer quizId = quiz.getQuizId();
            // Card and quiz both need a positive quiz id and exercise access; they share
            // preDownload and differ only in the action code 0 or 1.
            if ((quizId != null && quizId > 0) && canUseExercise) {
                cardButton.setOnClickListener(v -> {
                    that.downloadNextAction = 0;
                    that.preDownload(quiz);
                });
                cardButton.setVisibility(View.VISIBLE);

                quizButton.setOnClickListener(v -> {
                    that.downloadNextAction = 1;
                    that.preDownload(quiz);
                });
                quizButton.setVisibility(View.VISIBLE);
            }

            final Integer quickCheckId = quiz.getQuickCheckId();
            // The read button downloads nothing first; it passes the quick-check id straight to
            // QuestionActivity.
            if (quickCheckId != null && quickCheckId > 0 && canUseExercise) {
                readButton.setVisibility(View.VISIBLE);
                readButton.setOnClickListener(v -> {
                    Intent intent = new Intent(that, QuestionActivity.class);
                    intent.putExtra("quick_check_id", quickCheckId);
                    intent.putExtra("answerKey", that.answerKey);
                    intent.putExtra("answerId", that.answerId);
                    intent.putExtra("answerType", that.answerType);
                    that.startActivity(intent);
                });
            }
        }

        //ting听听
        final View tingButton = findViewById(R.id.button_ting);
        final Integer huibenId = _item.getHuibenId();
        Boolean mustTing = _item.getHideTingting();
        // A null hideTingting counts as false, so the button shows for any positive huiben id
        // unless the flag is explicitly true.
        if (huibenId != null && huibenId > 0 && (mustTing == null || !mustTing)) {
            tingButton.setVisibility(View.VISIBLE);

            tingButton.setOnClickListener(v -> {
                Intent intent = new Intent(that, ReaderActivity.class);
                intent.putExtra("json", JSON.toJSONString(_item));
                intent.putExtra("answerKey", that.answerKey);
                intent.putExtra("answerId", that.answerId);
                intent.putExtra("answerType", that.answerType);
                that.startActivity(intent);
            });
        } else {
            tingButton.setVisibility(View.GONE);
            tingButton.setOnClickListener(v -> {
            });
        }

        //高频场景
        final View gpcButton = findViewById(R.id.button_gpc);
        final Integer gpcId = _item.getGpcId();
        // Tapping fetches the gpc page first; the file download then starts from preDownloadGpc.
        if (gpcId != null && gpcId > 0 && canUseGaopin) {
            gpcButton.setVisibility(View.VISIBLE);
            gpcButton.setOnClickListener(v -> {
                that.openGpc(gpcId);
            });
        } else {
            gpcButton.setVisibility(View.GONE);
            gpcButton.setOnClickListener(v -> {
            });
        }

        //书本
        final View huibenButton = findViewById(R.id.button_huiben);
        final Boolean hasHuiben = _item.getHasHuiben();
        if (hasHuiben != null && hasHuiben) {
            huibenButton.setVisibility(View.VISIBLE);
            huibenButton.setOnClickListener(v -> {
                // Access is blocked only when the feature is unusable and a needed product is
                // named, so an empty needed product always opens the book. A FREE need type leads
                // to the free-code screen, any other type to the VIP screen.
                if (!DuduConfig.canUseFeature(that, _item.getHuibenNeedProduct()) && HQUtil.isNotEmpty(_item.getHuibenNeedProduct())) {
                    final String needType = _item.getHuibenNeedType();
                    if ("FREE".equalsIgnoreCase(needType)) {
                        Intent intent = new Intent(that, FreeCodeActivity.class);
                        intent.putExtra("need_product", _item.getHuibenNeedProduct());
                        that.startActivity(intent);
                    } else {
                        Intent intent = new Intent(that, VipActivity.class);
                        that.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(that, BookViewActivity.class);
                    intent.putExtra("json", JSON.toJSONString(_item));
                    intent.putExtra("jsonUrl", _item.getJson());
                    intent.putExtra("baseUrl", _item.getBaseUrl());
                    intent.putExtra("answerKey", that.answerKey);
                    intent.putExtra("answerId", that.answerId);
                    intent.putExtra("answerType", that.answerType);
                    that.startActivity(intent);
                }
            });
        } else {
            huibenButton.setVisibility(View.GONE);

            huibenButton.setOnClickListener(v -> {
            });
        }

        //视频
        final View videoButton = findViewById(R.id.button_video);
        _item.getVideo();
        videoButton.setVisibility(View.GONE);
        videoButton.setOnClickListener(v -> {

        });
    }


    private void openReader(DuduRazListEntry _item, View v) {
        final RazListActivity that = this;
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("json", JSON.toJSONString(_item));
        intent.putExtra("answerKey", that.answerKey);
        intent.putExtra("answerId", that.answerId);
        intent.putExtra("answerType", that.answerType);
        this.startActivity(intent);
    }

    /**
     * On failure only a toast appears, since neither a dialog nor the ring is shown at this stage.
     */
    private void openGpc(Integer gpcId) {
        final RazListActivity that = this;
        ServerDataDaoImpl dao = new ServerDataDaoImpl();
        dao.gpc(gpcId, this, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());
                final DuduGpc duduPage = JSON.parseObject(ServerDataDao.checkAndDecode(response.body().string()), DuduGpc.class);
                handler.post(() -> {
                    that.preDownloadGpc(duduPage.getData());
                });
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(that, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    protected void preDownload(DuduRazQuiz quiz) {
        final RazListActivity that = this;
        // Kept for the quiz intent built in updateProgress.
        maxLevel = quiz.getMaxLevel();

        // Redirects to the VIP screen only when all three hold: the item's practice product is
        // unusable, the quiz needs pro, and the user is not pro. In that case no request is made
        // and the ring stays hidden.
        if (!DuduConfig.canUseFeature(this, bookItem.getPracticeNeedProduct()) && quiz.isNeedPro() && !DuduConfig.isPro(this)) { //非pro显示pro提示
            Intent intent = new Intent(this, VipActivity.class);
            that.startActivity(intent);
            return;
        }

        mRingProgressBar.setVisibility(View.VISIBLE);
        // Progress 1 shows the download as started before the first file is reported.
        mRingProgressBar.setProgress(1);

        ServerDataDaoImpl dao = new ServerDataDaoImpl();
        dao.post(this, quiz.getJson(), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                final Handler handler = new Handler(Looper.getMainLooper());
                String quizDataBody = ServerDataDao.checkAndDecode(response.body().string());
                // The decoded text is kept as is for the quiz screen, while the parsed copy only
                // drives the download list.
                that.quizBody = quizDataBody;

                final QuizData quizData = JSON.parseObject(quizDataBody, QuizData.class);
                handler.post(() -> {
                    that.preDownloadQuiz(quizData);
                });
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(that, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    final void preDownloadQuiz(QuizData quizData) {
        List<QuizEntry> quizList = quizData.getData();

        List<String> downloadList = new ArrayList<>();
        // Each entry adds two URLs, its image and then its English voice; three entries give six
        // downloads. This activity is passed in as the progress listener.
        for (QuizEntry entry : quizList) {
            downloadList.add(baseImgUrl + entry.getImage());
            downloadList.add(baseAudioUrl + entry.getVoice().getEn());
        }
        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, downloadList, this);
    }

    final void preDownloadGpc(PageGpc gpc) {
        if (!DuduConfig.canUseFeature(this, bookItem.getGpcNeedProduct()) && gpc.getNeedPro() && !DuduConfig.isPro(this)) { //非pro显示pro提示
            Intent intent = new Intent(this, VipActivity.class);
            this.startActivity(intent);
            return;
        }

        // Serialized again so GaopinActivity receives the page as one JSON string.
        gpcBody = JSON.toJSONString(gpc);
        downloadNextAction = 2;

        mRingProgressBar.setVisibility(View.VISIBLE);
        mRingProgressBar.setProgress(1);

        List<String> downloadList = new ArrayList<>();
        // The main audio comes first, followed by every value of every sounds map.
        downloadList.add(gpc.getBaseUrl() + gpc.getAudio());

        List<Map<String,String>> audios = gpc.getSounds();
        for(Map<String,String> line :audios){
            Set<String> keys = line.keySet();
            for(String k : keys){
                String file = line.get(k);
                // Values of length 0 or 1 are skipped; a map holding "a.mp3" and "" adds one URL.
                if(file.length() <= 1) continue;

                downloadList.add(gpc.getBaseUrl() + file);
            }
        }

        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, downloadList, this);
    }




    @Override
    public void HQDownloadProgressNotify(int prepared, int failed, int total) {
        Log.d("progress", prepared + " " + failed + " " + total);
        final RazListActivity that = this;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            that.updateProgress(total, prepared, failed);
        });
    }

    public void updateProgress(int total, int prepared, int failed) {
        // Percentage by integer division: 3 of 8 files gives 300 / 8 = 37.
        mRingProgressBar.setProgress(prepared * 100 / total);
        // Once every file has succeeded, the screen chosen by downloadNextAction opens. If all
        // files are attempted but any failed, a toast shows the failure count and nothing opens.
        // Otherwise the ring stays visible.
        if (prepared == total) {
            mRingProgressBar.setVisibility(View.INVISIBLE);

            if (downloadNextAction == 0) { // 卡片翻看
                Intent intent = new Intent(this, BookQuizActivity.class);
                intent.putExtra("isEmbed", false);
                intent.putExtra("notAppendSound", notAppendSound);

                intent.putExtra("baseImgUrl", baseImgUrl);
                intent.putExtra("baseAudioUrl", baseAudioUrl);
                intent.putExtra("quizBody", quizBody);
                intent.putExtra("level", 0);

                intent.putExtra("answerKey", this.answerKey);
                intent.putExtra("answerId", this.answerId);
                intent.putExtra("answerType", this.answerType);
                this.startActivity(intent);
            } else if (downloadNextAction == 1) { // 测试
                Intent intent = new Intent(this, BookQuizActivity.class);
                // The quiz is embedded unless singleQuizView is set and opens at level 1 with
                // maxLevel, while card view is always unembedded at level 0.
                intent.putExtra("isEmbed", !singleQuizView);
                intent.putExtra("notAppendSound", notAppendSound);
                intent.putExtra("level", 1);

                intent.putExtra("baseImgUrl", baseImgUrl);
                intent.putExtra("maxLevel", maxLevel);
                intent.putExtra("baseAudioUrl", baseAudioUrl);
                intent.putExtra("quizBody", quizBody);

                intent.putExtra("answerKey", this.answerKey);
                intent.putExtra("answerId", this.answerId);
                intent.putExtra("answerType", this.answerType);
                this.startActivity(intent);
            } else if (downloadNextAction == 2) { // 高频场景
                Intent intent = new Intent(this, GaopinActivity.class);
                intent.putExtra("json", gpcBody);
                intent.putExtra("answerKey", this.answerKey);
                intent.putExtra("answerId", this.answerId);
                intent.putExtra("answerType", this.answerType);
                this.startActivity(intent);
            }
        } else if (failed + prepared == total) {
            mRingProgressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "下载异常 " + failed, Toast.LENGTH_SHORT).show();
        } else {
            mRingProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
