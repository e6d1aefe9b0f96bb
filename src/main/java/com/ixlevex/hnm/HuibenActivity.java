/*
 * Menu screen for one picture book with four choices: read the book, a card quiz, a word quiz and
 * a gpc sentence page. onCreate shows the English title from the "json" extra and dims the last
 * three choices. It then has loadBookData fetch the page data from jsonUrl, which lights up the
 * quiz and gpc choices and shows locks where pro is required. Choosing a quiz or gpc option stores
 * downloadNextAction and downloads the needed media with HQDownloader. Progress reaches
 * updateProgress on the main thread, and once every file is done it opens the screen chosen by
 * downloadNextAction. The answer key, type and id extras are passed on unchanged to every screen
 * opened.
 */
package com.ixlevex.hnm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.page.PageData;
import com.ixlevex.hnm.model.page.PageGpc;
import com.ixlevex.hnm.model.page.PageQuiz;
import com.ixlevex.hnm.model.quiz.QuizData;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.server.DuduListEntrySaved;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

//高品绘本
public class HuibenActivity extends AppBaseActivity implements HQDownloadProgress {
    protected String book = null;
    private DuduListEntrySaved entry;
    /**
     * URL of this book's page data, fetched by loadBookData and also passed to the reader.
     */
    protected String jsonUrl;
    protected String json;
    private HQDownloader hqDownloader;
    /**
     * Starts as the "baseUrl" extra and is replaced by the fetched page data's base URL.
     */
    protected String baseUrl;
    private RingProgressBar mRingProgressBar;
    /**
     * Both prefixes come from the quiz section when the page data arrives. preDownloadQuiz puts
     * them in front of each entry's image and voice file names. They stay null when the book has
     * no quiz.
     */
    protected String baseImgUrl;
    protected String baseAudioUrl; //释义单词发音
    protected PageData pageData;
    /**
     * The decoded quiz JSON, kept so that it can be handed to BookQuizActivity once the media are
     * downloaded.
     */
    protected String quizBody;
    /**
     * It must be set before a download starts, because updateProgress reads it only when every
     * file has finished.
     */
    private int downloadNextAction = 0; //0: quiz-1  1: word  2: gpc

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiben_gaopin);
        mRingProgressBar = findViewById(R.id.progress_bar);
        // The progress ring stays hidden until a download starts.
        mRingProgressBar.setVisibility(View.INVISIBLE);

        json = getIntent().getStringExtra("json");
        book = getIntent().getStringExtra("book");
        jsonUrl = getIntent().getStringExtra("jsonUrl");

        baseUrl = getIntent().getStringExtra("baseUrl");
        answerKey = getIntent().getStringExtra("answerKey");
        answerType = getIntent().getStringExtra("answerType");
        // answerId is 0 when the extra is absent.
        answerId = getIntent().getIntExtra("answerId", 0);

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener((button) -> {
            finish();
        });
        // The "json" extra describes the book entry and is used here only for its English title.
        entry = JSON.parseObject(json, DuduListEntrySaved.class);
        String title = entry.getTitle().getEn();
        TextView textView = findViewById(R.id.hnm_title);
        textView.setText(title);

        LinearLayout button01 = findViewById(R.id.layout01);
        button01.setOnClickListener((button) -> {
            learnHuiben();
        });
        LinearLayout button02 = findViewById(R.id.layout02);
        button02.setOnClickListener((button) -> {
            learnCard();
        });
        LinearLayout button03 = findViewById(R.id.layout03);
        button03.setOnClickListener((button) -> {
            learnWords();
        });
        LinearLayout button04 = findViewById(R.id.layout04);
        button04.setOnClickListener((button) -> {
            learnSentence();
        });
        // The sentence choice stays hidden until the fetched page data has a gpc section. Choices
        // 2 to 4 are dimmed to half opacity and no lock is shown yet.
        button04.setVisibility(View.GONE);
        ImageView icon02 = findViewById(R.id.imageView02);
        icon02.setAlpha(0.5f);
        ImageView icon03 = findViewById(R.id.imageView03);
        icon03.setAlpha(0.5f);
        ImageView icon04 = findViewById(R.id.imageView04);
        icon04.setAlpha(0.5f);

        ImageView lock1 = findViewById(R.id.lock1);
        lock1.setVisibility(View.INVISIBLE);
        ImageView lock2 = findViewById(R.id.lock2);
        lock2.setVisibility(View.INVISIBLE);
        ImageView lock3 = findViewById(R.id.lock3);
        lock3.setVisibility(View.INVISIBLE);
        ImageView lock4 = findViewById(R.id.lock4);
        lock4.setVisibility(View.INVISIBLE);

        LinearLayout layout = findViewById(R.id.layouts);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setMargins takes pixels, so these are 30 pixels above and below.
        lp.setMargins(0, 30, 0, 30);
        layout.setLayoutParams(lp);

        // This is called last, after all views are bound, because its callback looks up the icons
        // and locks.
        loadBookData();
    }

    //绘本
    private void learnHuiben() {
        // Reading the book needs no download or pro check; the reader gets the same extras this
        // screen received.
        Intent intent = new Intent(this, BookViewActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("json", json);
        intent.putExtra("jsonUrl", jsonUrl);
        intent.putExtra("baseUrl", baseUrl);
        intent.putExtra("answerKey", answerKey);
        intent.putExtra("answerId", answerId);
        intent.putExtra("answerType", answerType);
        startActivity(intent);
    }

    /**
     * Does nothing until the page data has arrived or when the book has no quiz. Non-pro users are
     * sent to VipActivity if the quiz needs pro. Otherwise the card quiz (mode 0) is started after
     * its media download.
     */
    private void learnCard() {
        if (pageData == null || pageData.getQuiz() == null) {
            return;
        }

        Boolean isPro = DuduConfig.isPro(this);
        if (pageData.getQuiz().getNeedPro() && !isPro) {
            Intent intent = new Intent(this, VipActivity.class);
            startActivity(intent);
            return;
        }
        downloadNextAction = 0;
        preDownload(pageData.getQuiz());
    }

    /**
     * The same checks as learnCard, but it selects the word quiz (mode 1).
     */
    private void learnWords() {
        if (pageData == null || pageData.getQuiz() == null) {
            return;
        }



        Boolean isPro = DuduConfig.isPro(this);
        if (pageData.getQuiz().getNeedPro() && !isPro) {
            Intent intent = new Intent(this, VipActivity.class);
            startActivity(intent);
            return;
        }

        downloadNextAction = 1;
        preDownload(pageData.getQuiz());
    }

    final void learnSentence() {
        if (pageData == null || pageData.getGpc() == null) {
            return;
        }
        Boolean isPro = DuduConfig.isPro(this);
        // A gpc needPro of null counts as not requiring pro.
        if (pageData.getGpc().getNeedPro() != null && pageData.getGpc().getNeedPro() && !isPro) {
            Intent intent = new Intent(this, VipActivity.class);
            startActivity(intent);
            return;
        }
        downloadNextAction = 2;
        preDownloadGpc(pageData.getGpc());
    }

    protected void loadBookData() {
        // Fetches jsonUrl, decodes the body and parses it as PageData inside the callback.
        // pageData itself is assigned on the main thread, where the click handlers read it. Until
        // that happens, the quiz and gpc choices return at once.
        new ServerDataDaoImpl().getUrl(this, jsonUrl, new HttpClient.MyCallback() {

            @Override
            public void success(Response response) throws IOException {
                String bodyString = response.body().string();
                String pageBody = ServerDataDao.checkAndDecode(bodyString);
                PageData data = JSON.parseObject(pageBody, PageData.class);

                baseUrl = data.getBaseUrl();
                new Handler(Looper.getMainLooper()) // 创建消息，并且从服务队列获取消息主线程的Loop对象
                        .post(() -> {
                            pageData = data;
                            Boolean isPro = DuduConfig.isPro(HuibenActivity.this);
                            if (pageData.getQuiz() != null) {
                                // The quiz's sound URL becomes the audio prefix, and its base URL
                                // becomes the image prefix.
                                baseAudioUrl = pageData.getQuiz().getSoundUrl();
                                baseImgUrl = pageData.getQuiz().getBaseUrl();
                                ImageView icon02 = findViewById(R.id.imageView02);
                                icon02.setAlpha(1.0f);
                                ImageView icon03 = findViewById(R.id.imageView03);
                                icon03.setAlpha(1.0f);
                                ImageView lock2 = findViewById(R.id.lock2);
                                ImageView lock3 = findViewById(R.id.lock3);
                                // The locks only mark the choices; clicking one still reaches the
                                // pro check in its handler, which redirects to VipActivity.
                                if (pageData.getQuiz().getNeedPro() && !isPro) {
                                    lock2.setVisibility(View.VISIBLE);
                                    lock3.setVisibility(View.VISIBLE);
                                }
                            }

                            if (pageData.getGpc() != null) {
                                LinearLayout button04 = findViewById(R.id.layout04);
                                button04.setOnClickListener((button) -> {
                                    learnSentence();
                                });
                                button04.setVisibility(View.VISIBLE);
                                // A gpc section without its own base URL takes the page data's
                                // base URL, so preDownloadGpc can prefix relative file names.
                                if (pageData.getGpc().getBaseUrl() == null) {
                                    pageData.getGpc().setBaseUrl(baseUrl);
                                }
                                ImageView icon04 = findViewById(R.id.imageView04);
                                icon04.setAlpha(1.0f);
                                ImageView lock4 = findViewById(R.id.lock4);
                                if (pageData.getGpc().getNeedPro() != null && pageData.getGpc().getNeedPro() && !isPro) {
                                    lock4.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }

            @Override
            public void failed(IOException e) {
                // On failure only a toast is shown, and pageData stays null.
                new Handler(Looper.getMainLooper()) // 创建消息，并且从服务队列获取消息主线程的Loop对象
                        .post(() -> {
                            Toast.makeText(HuibenActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                        });
            }
        });
    }

    /**
     * Posts the quiz's json value to the server after repeating the pro check. The ring is shown
     * at 1 so that it appears at once. On success the decoded body is stored in quizBody, and the
     * parsed quiz is passed to preDownloadQuiz on the main thread.
     */
    private void preDownload(PageQuiz quiz) {
        String quizJson = quiz.getJson();
        Boolean isPro = DuduConfig.isPro(this);
        if (quiz.getNeedPro() && !isPro) {
            Intent intent = new Intent(this, VipActivity.class);
            startActivity(intent);
            return;
        }
        mRingProgressBar.setVisibility(View.VISIBLE);
        mRingProgressBar.setProgress(1);
        new ServerDataDaoImpl().post(this, quizJson, new HttpClient.MyCallback() {

            @Override
            public void success(Response response) throws IOException {
                String bodyString = response.body().string();
                String body = ServerDataDao.checkAndDecode(bodyString);
                quizBody = body;
                QuizData quizData = JSON.parseObject(body, QuizData.class);
                new Handler(Looper.getMainLooper()) // 创建消息，并且从服务队列获取消息主线程的Loop对象
                        .post(() -> {
                            preDownloadQuiz(quizData);
                        });

            }

            @Override
            public void failed(IOException e) {
                new Handler(Looper.getMainLooper()) // 创建消息，并且从服务队列获取消息主线程的Loop对象
                        .post(() -> {
                            Toast.makeText(HuibenActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                        });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Each quiz entry adds two URLs, its image and its English voice, so 8 entries give 16
     * downloads; this list is not deduplicated. A new downloader is created each time, and this
     * activity receives its progress.
     */
    final void preDownloadQuiz(QuizData quizData) {
        List<QuizEntry> entries = quizData.getData();
        List<String> downloadList = new ArrayList<>();
        for (QuizEntry entry : entries) {
            downloadList.add(baseImgUrl + entry.getImage());
            downloadList.add(baseAudioUrl + entry.getVoice().getEn());
        }
        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, downloadList, this);
    }

    @Override
    public void HQDownloadProgressNotify(int success, int failed, int total) {
        Log.d("progress", success + " " + failed + " " + total);
        new Handler(Looper.getMainLooper()) // 创建消息，并且从服务队列获取消息主线程的Loop对象
                .post(() -> {
                    // updateProgress takes the file total first.
                    updateProgress(total, success, failed);
                });

    }

    /**
     * Collects the main audio and every value of every sound line into a set, so that each file is
     * downloaded once.
     */
    private void preDownloadGpc(PageGpc gpc) {
        String mainAudio = gpc.getAudio();
        List<Map<String, String>> lines = gpc.getSounds();
        Set<String> downloadSet = new HashSet<>();
        // An absolute audio URL is used as is; a relative name gets the gpc's baseUrl in front.
        if (mainAudio != null && mainAudio.length() > 0) {
            if (HQUtil.isUrl(mainAudio)) {
                downloadSet.add(mainAudio);
            } else {
                downloadSet.add(gpc.getBaseUrl() + mainAudio);
            }
        }
        for (Map<String, String> line : lines) {
            Set<String> keys = line.keySet();
            for (String key : keys) {
                String file = line.get(key);
                // Values of four characters or fewer are skipped. For example, "a.mp3" (5) is
                // downloaded but "ab" is not. Longer values are used as they are if they are URLs,
                // and otherwise get the gpc base URL in front.
                if (file.length() > 4) { // 可能是英文字母
                    if (HQUtil.isUrl(file)) {
                        downloadSet.add(file);
                    } else {
                        downloadSet.add(gpc.getBaseUrl() + file);
                    }
                }
            }
        }
        List<String> downloadList = new ArrayList<>();
        downloadList.addAll(downloadSet);
        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, downloadList, this);
    }

    /**
     * Receives the file total, the done count and the failure count. With 20 files
     * and 5 done, progress is 5 * 100 / 20 = 25. With no files there is no progress to show, and
     * the done count equals the file count at once.
     */
    public void updateProgress(int total, int success, int failed) {
        // Integer division rounds down, so 1 of 3 files shows 33. The total > 0 check prevents
        // division by zero.
        if (total > 0) {
            mRingProgressBar.setProgress(success * 100 / total);
        }
        if (success == total) { //download all
            mRingProgressBar.setVisibility(View.INVISIBLE);
            //本地处理
            if (downloadNextAction == 0) {
                Intent intent = new Intent(this, BookQuizActivity.class);
                intent.putExtra("isEmbed", false);
                intent.putExtra("baseImgUrl", baseImgUrl);
                intent.putExtra("baseAudioUrl", baseAudioUrl);
                intent.putExtra("quizBody", quizBody);
                intent.putExtra("level", 0);
                intent.putExtra("answerKey", answerKey);
                intent.putExtra("answerId", answerId);
                intent.putExtra("answerType", answerType);
                startActivity(intent);
            } else if (downloadNextAction == 1) {
                Intent intent = new Intent(this, BookQuizActivity.class);
                intent.putExtra("isEmbed", true);
                intent.putExtra("level", 1);
                intent.putExtra("baseImgUrl", baseImgUrl);
                intent.putExtra("baseAudioUrl", baseAudioUrl);
                intent.putExtra("quizBody", quizBody);
                intent.putExtra("answerKey", answerKey);
                intent.putExtra("answerId", answerId);
                intent.putExtra("answerType", answerType);
                startActivity(intent);
            } else if (downloadNextAction == 2) {
                Intent intent = new Intent(this, GaopinActivity.class);
                intent.putExtra("baseUrl", baseUrl);
                intent.putExtra("json", JSON.toJSONString(pageData.getGpc()));
                intent.putExtra("answerKey", answerKey);
                intent.putExtra("answerId", answerId);
                intent.putExtra("answerType", answerType);
                startActivity(intent);
            }
        } else if ((failed + success) == total) { //error file
            mRingProgressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "下载异常 " + success, Toast.LENGTH_SHORT).show();
        } else {
            // Files are still pending, so the ring stays visible.
            mRingProgressBar.setVisibility(View.VISIBLE);
        }

    }


}
