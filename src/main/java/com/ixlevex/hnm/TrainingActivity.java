/*
 * Loads a list of training entries from the URL passed in the "book" extra and sends the learner
 * on to a practice screen for a chosen entry. onCreate calls loadProducts, whose network reply
 * reaches showLists on the main thread; openWords and openBook are the public entry points for a
 * chosen TrainingEntry. openBook chains do_pratice, then ket_entry, then showOptions, which shows
 * one button per practice type found in the reply. showKet either starts a screen at once or first
 * downloads an image and a sound for each word. Download reports arrive through
 * HQDownloadProgressNotify and updateProgress, which starts the quiz when the count reaches the
 * total, using lastBookItem, lastItem, quizBody and the base URLs saved by the earlier steps.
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
import com.ixlevex.hnm.common.HQConst;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.TrainingsListAdapter;
import com.ixlevex.hnm.model.ket.TrainingAlphaData;
import com.ixlevex.hnm.model.ket.TrainingAlphaResponse;
import com.ixlevex.hnm.model.ket.TrainingData;
import com.ixlevex.hnm.model.ket.TrainingDoPracticeResponse;
import com.ixlevex.hnm.model.ket.TrainingEntry;
import com.ixlevex.hnm.model.ket.TrainingKetEntryResponse;
import com.ixlevex.hnm.model.ket.TrainingKetItem;
import com.ixlevex.hnm.model.ket.TrainingResponse;
import com.ixlevex.hnm.model.ket.TrainingWord;
import com.ixlevex.hnm.model.ket.TrainingWordData;
import com.ixlevex.hnm.model.ket.TrainingWordResponse;
import com.ixlevex.hnm.model.quiz.QuizData;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.quiz.QuizTitle;
import com.ixlevex.hnm.model.quiz.QuizVoice;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

/**
 * Implements HQDownloadProgress so that it can pass itself as the listener to
 * HQDownloader.downloadList in both pre-download paths.
 */
public class TrainingActivity extends AppBaseActivity implements HQDownloadProgress {

    /**
     * Kept hidden until a word or alpha download begins; updateProgress sets it to the percent
     * done.
     */
    private RingProgressBar mRingProgressBar;
    String needProduct;
    /**
     * Replaced by the server's list in showLists, and that same list is handed to the adapter.
     */
    private List<TrainingEntry> bookItemList = new ArrayList<>();
    /**
     * Answer statistics read from CommonAnswerLog for the current answerKey; set in showLists,
     * reread in onResume, and exposed through getStats.
     */
    private Map<Integer, Map<String, Integer>> stats;

    /**
     * One field shared by every load: each ProgressDialog.show replaces the reference, and each
     * callback dismisses whichever dialog the field holds when it runs.
     */
    ProgressDialog progressDialog;

    private HQDownloader hqDownloader;
    /**
     * Assigned only in showLists, so it stays null until the first list reply arrives.
     */
    private RecyclerView mControlsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_layout);

        // The "book" extra is the URL that loadProducts posts to.
        needProduct = getIntent().getStringExtra("need_product");
        String post_url = getIntent().getStringExtra("book");
        mRingProgressBar = findViewById(R.id.progress_bar);
        mRingProgressBar.setVisibility(View.INVISIBLE);

        Button button = findViewById(R.id.back_button);

        button.setOnClickListener(v -> finish());

        loadProducts(post_url);
    }

    private void loadProducts(String post_url) {
        // The dialog stays up until showLists, a reply without data or a network failure dismisses
        // it.
        progressDialog = ProgressDialog.show(this, "", "加载中...");
        ServerDataDao dao = new ServerDataDaoImpl();
        dao.post(this, post_url, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The reply is read and parsed in the callback, but view work is posted to the
                // main looper, because Android views may only be touched on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                String string = response.body().string();
                // The body goes through checkAndDecode before fastjson parses it into a
                // TrainingResponse.
                String decode = ServerDataDao.checkAndDecode(string);
                TrainingResponse trainingResponse = JSON.parseObject(decode, TrainingResponse.class);
                if (trainingResponse.getData() != null) {
                    handler.post(() -> showLists(trainingResponse.getData()));
                } else {
                    handler.post(() -> progressDialog.dismiss());
                }
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> progressDialog.dismiss());
                // On this path the failure only closes the dialog and logs; no toast is shown.
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // answerKey is set from the server data in showLists. Once it is set, the stats are reread
        // and the adapter redrawn, so the list shows the latest counts when the screen comes back
        // to the front.
        if (this.answerKey != null) {
            stats = CommonAnswerLog.statsForKey(this.answerKey);

            mControlsView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the current map, which is null until showLists has run.
     */
    public Map<Integer, Map<String, Integer>> getStats() {
        return stats;
    }

    public void openWords(TrainingEntry item) {
        // Pro gate: when the entry needs pro and DuduConfig.canUseKET is false, it calls buyPro
        // and returns before any request or dialog.
        if (item.getNeedPro() && !DuduConfig.canUseKET(this)) {
            buyPro();
            return;
        }
        // This id is sent to do_pratice and is also passed on as the answerId extra.
        Integer sentence_quiz_id = item.getSentence_quiz_id();
        progressDialog = ProgressDialog.show(this, "", "加载中...");
        ServerDataDao dao = new ServerDataDaoImpl();
        dao.do_pratice(this, sentence_quiz_id, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                Handler handler = new Handler(Looper.getMainLooper());
                String string = response.body().string();
                String decode = ServerDataDao.checkAndDecode(string);
                TrainingDoPracticeResponse trainingResponse = JSON.parseObject(decode, TrainingDoPracticeResponse.class);
                if (trainingResponse.getData() != null) {
                    // The reply's data is an Integer usqId; it goes to loadKet along with the
                    // entry's id and title.
                    handler.post(() -> loadKet(trainingResponse.getData(), sentence_quiz_id, item.getQuiz_title()));
                } else {
                    handler.post(() -> progressDialog.dismiss());
                }
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(TrainingActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG
                    ).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Dismisses the dialog shown by openWords, then starts TrainingWordsActivity with the usqid,
     * the answerKey, the answerId and the title.
     */
    void loadKet(Integer usqId, Integer sentence_quiz_id, String title) {
        progressDialog.dismiss();

        Intent intent = new Intent(this, TrainingWordsActivity.class);
        intent.putExtra("usqid", usqId);
        intent.putExtra("answerKey", this.answerKey);
        intent.putExtra("answerId", sentence_quiz_id);
        intent.putExtra("title", title);

        startActivity(intent);
    }

    private void buyPro() {
    }

    /**
     * Set by openBook before its request. showOptions reads its title, and showKet and
     * updateProgress read its sentence_quiz_id, so those paths need openBook to have run first.
     */
    private TrainingEntry lastBookItem;

    public void openBook(TrainingEntry item) {
        if (item.getNeedPro() && !DuduConfig.canUseKET(this)) {
            buyPro();
            return;
        }
        // Stored before the request so that every later step in this chain can read it.
        this.lastBookItem = item;
        Integer sentence_quiz_id = item.getSentence_quiz_id();

        progressDialog = ProgressDialog.show(this, "", "加载中...");
        ServerDataDao dao = new ServerDataDaoImpl();
        dao.do_pratice(this, sentence_quiz_id, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                Handler handler = new Handler(Looper.getMainLooper());
                String string = response.body().string();
                String decode = ServerDataDao.checkAndDecode(string);
                TrainingDoPracticeResponse trainingResponse = JSON.parseObject(decode, TrainingDoPracticeResponse.class);
                if (trainingResponse.getData() != null) {
                    // The dialog is left showing; openPractice's paths or showOptions dismiss it.
                    handler.post(() -> openPractice(trainingResponse.getData()));
                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(TrainingActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG
                    ).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Opens no dialog of its own and relies on the one shown by openBook. Its failure path, and
     * a reply without data or without a list, dismiss that dialog.
     */
    public void openPractice(Integer usqId) {

        ServerDataDao dao = new ServerDataDaoImpl();
        // Uses the usqId from do_pratice to fetch the entry's practice items.
        dao.ket_entry(this, usqId, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                Handler handler = new Handler(Looper.getMainLooper());
                String string = response.body().string();
                String decode = ServerDataDao.checkAndDecode(string);
                TrainingKetEntryResponse trainingResponse = JSON.parseObject(decode, TrainingKetEntryResponse.class);
                if (trainingResponse.getData() != null && trainingResponse.getData().getList() != null) {
                    handler.post(() -> showOptions(trainingResponse.getData().getList()));
                } else {
                    handler.post(() -> progressDialog.dismiss());
                }
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    Toast.makeText(TrainingActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG
                    ).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });

    }

    /**
     * The items from the last ket_entry reply; showKet searches them by type.
     */
    private List<TrainingKetItem> lastTrainKetItems;


    void showOptions(List<TrainingKetItem> list) {
        // Saved so that the button listeners can look up an item by type later through showKet.
        this.lastTrainKetItems = list;
        progressDialog.dismiss();
        View chooseLayout = findViewById(R.id.choose_layout);
        chooseLayout.setVisibility(View.VISIBLE);

        View optionsLayout = findViewById(R.id.options_layout);
        TextView titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(lastBookItem.getQuiz_title());
        optionsLayout.setVisibility(View.VISIBLE);

        Button closeButton = findViewById(R.id.button_close);
        // Close only hides the two layouts; the buttons keep their listeners until showOptions
        // sets them again.
        closeButton.setOnClickListener(v -> {
            chooseLayout.setVisibility(View.INVISIBLE);
            optionsLayout.setVisibility(View.INVISIBLE);
        });

        // Duplicate types collapse into one entry; contains below matches type strings exactly and
        // is case-sensitive.
        Set<String> typeSet = new HashSet<>();

        for (TrainingKetItem item : list) {
            typeSet.add(item.getType());
        }

        // Each of the six buttons is visible only when its type is present and GONE otherwise. For
        // example, items typed card, quiz and card give the set {card, quiz}, so only ket01 and
        // ket05 show.
        Button ket01 = findViewById(R.id.ket01);
        if (typeSet.contains("card")) {
            ket01.setVisibility(View.VISIBLE);
            ket01.setOnClickListener(v -> {
                showKet("card");
            });
        } else {
            ket01.setVisibility(View.GONE);
        }

        Button ket02 = findViewById(R.id.ket02);
        if (typeSet.contains("word0")) {
            ket02.setVisibility(View.VISIBLE);
            ket02.setOnClickListener(v -> {
                showKet("word0");
            });
        } else {
            ket02.setVisibility(View.GONE);
        }

        Button ket03 = findViewById(R.id.ket03);
        if (typeSet.contains("word1")) {
            ket03.setVisibility(View.VISIBLE);
            ket03.setOnClickListener(v -> {
                showKet("word1");
            });
        } else {
            ket03.setVisibility(View.GONE);
        }

        Button ket04 = findViewById(R.id.ket04);
        if (typeSet.contains("quiz2")) {
            ket04.setVisibility(View.VISIBLE);
            ket04.setOnClickListener(v -> {
                showKet("quiz2");
            });
        } else {
            ket04.setVisibility(View.GONE);
        }

        Button ket05 = findViewById(R.id.ket05);
        if (typeSet.contains("quiz")) {
            ket05.setVisibility(View.VISIBLE);
            ket05.setOnClickListener(v -> {
                showKet("quiz");
            });
        } else {
            ket05.setVisibility(View.GONE);
        }

        Button ket06 = findViewById(R.id.ket06);
        if (typeSet.contains("alpha")) {
            ket06.setVisibility(View.VISIBLE);
            ket06.setOnClickListener(v -> {
                showKet("alpha");
            });
        } else {
            ket06.setVisibility(View.GONE);
        }
    }

    /**
     * Base URLs written by preDownloadQuiz or preDownloadAlpha and passed as extras when the
     * download finishes.
     */
    private String baseAudioUrl;
    private String baseImgUrl;
    /**
     * JSON of the QuizData built before a download; it is sent to BookQuizActivity as the quizBody
     * extra.
     */
    private String quizBody;
    /**
     * Which download is running: 0 for word0, 1 for word1, 2 for alpha. updateProgress turns it
     * into level 1, 2 or 3.
     */
    private int downloadNextAction = 0;

    private void showKet(String type) {
        TrainingKetItem item = null;
        // Takes the first item whose type matches, ignoring case. Each button is shown only when
        // the list holds that exact type, so a click from one of them always finds an item.
        for (TrainingKetItem trainingKetItem : lastTrainKetItems) {
            if (trainingKetItem.getType().equalsIgnoreCase(type)) {
                item = trainingKetItem;
                break;
            }
        }
        // This intent is replaced in the card and quiz branches; the word and alpha branches start
        // nothing here and leave the launch to updateProgress.
        Intent intent = new Intent(this, BookQuizActivity.class);
        switch (type) {
            case "card":
                intent = new Intent(this, KetCardActivity.class);
                // The item's url is relative and is joined to HQConst.BASE_API.
                intent.putExtra("url", HQConst.BASE_API + item.getUrl());

                intent.putExtra("answerKey", this.answerKey);
                intent.putExtra("answerId", lastBookItem.getSentence_quiz_id());
                intent.putExtra("answerType", item.getType());
                startActivity(intent);
                break;
            case "word0":
                // Set before preDownload so that updateProgress later chooses level 1.
                this.downloadNextAction = 0;
                preDownload(item);
                break;
            case "word1":
                // word1 maps to level 2 once its download completes.
                this.downloadNextAction = 1;
                preDownload(item);
                break;
            case "quiz2":
                intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("url", HQConst.BASE_API + item.getUrl());

                intent.putExtra("answerKey", this.answerKey);
                intent.putExtra("answerId", lastBookItem.getSentence_quiz_id());
                intent.putExtra("answerType", item.getType());
                intent.putExtra("question_type", "quiz2");
                startActivity(intent);
                break;
            case "quiz":
                intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("url", HQConst.BASE_API + item.getUrl());

                intent.putExtra("answerKey", this.answerKey);
                intent.putExtra("answerId", lastBookItem.getSentence_quiz_id());
                intent.putExtra("answerType", item.getType());
                intent.putExtra("question_type", "quiz");
                startActivity(intent);
                break;
            case "alpha":
                // alpha maps to level 3 and uses the alpha reply format, so it calls
                // preDownloadAlpha instead.
                this.downloadNextAction = 2;
                preDownloadAlpha(item);
                break;
        }
    }

    /**
     * Runs on the main thread once the list reply has data, and sets answerKey before reading
     * stats, which is why onResume can rely on it afterwards.
     */
    void showLists(TrainingData data) {
        TextView textView = findViewById(R.id.traning_title);
        textView.setText(data.getTitle());
        this.answerKey = data.getAnswer_key();
        stats = CommonAnswerLog.statsForKey(this.answerKey);
        progressDialog.dismiss();

        mControlsView = findViewById(R.id.recycler_view);
        bookItemList = data.getList();
        // A grid with span count 1 and vertical orientation lays the entries out as a single
        // column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mControlsView.setLayoutManager(gridLayoutManager);
        TrainingsListAdapter adapter = new TrainingsListAdapter(this, bookItemList);
        mControlsView.setAdapter(adapter);
    }

    /**
     * The item whose download is running; updateProgress sends its type as the answerType extra.
     */
    private TrainingKetItem lastItem;

    // The downloader reports (progress, failed, total); updateProgress takes total first.
    @Override
    public void HQDownloadProgressNotify(int progress, int failed, int total) {
        Log.d("progress", progress + " " + failed + " " + total);
        // updateProgress changes the ring bar and may start an activity, so it runs on the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> updateProgress(total, progress, failed));
    }

    public void updateProgress(int total, int progress, int failed) {
        // Multiplying before dividing keeps integer precision. For example, total 6 and progress 3
        // give 300 / 6 = 50. total must be above zero, because integer division by zero throws
        // ArithmeticException.
        int percent = progress * 100 / total;
        mRingProgressBar.setProgress(percent);
        // Finishes when progress alone, or progress plus failed, reaches total. Either condition
        // launches the quiz with the media, quizBody and type saved before the download.
        if (progress == total || progress + failed == total) {
            mRingProgressBar.setVisibility(View.INVISIBLE);
            Intent intent = new Intent(this, BookQuizActivity.class);
            intent.putExtra("isEmbed", false);
            intent.putExtra("baseImgUrl", this.baseImgUrl);
            intent.putExtra("baseAudioUrl", this.baseAudioUrl);
            intent.putExtra("quizBody", this.quizBody);
            intent.putExtra("answerKey", this.answerKey);
            intent.putExtra("answerId", lastBookItem.getSentence_quiz_id());
            intent.putExtra("answerType", lastItem.getType());
            // The level is downloadNextAction plus one; any value other than 0, 1 or 2 starts no
            // activity.
            if (downloadNextAction == 0) {
                intent.putExtra("level", 1);
                startActivity(intent);
            } else if (downloadNextAction == 1) {
                intent.putExtra("level", 2);
                startActivity(intent);
            } else if (downloadNextAction == 2) {
                intent.putExtra("level", 3);
                startActivity(intent);
            }
        } else {
            // The ring stays visible while files are still outstanding.
            mRingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void preDownload(TrainingKetItem item) {
        // Stored before the request so that updateProgress can read its type when the download
        // ends.
        this.lastItem = item;
        mRingProgressBar.setVisibility(View.VISIBLE);
        // A value of 1 gives visible feedback before the first download report arrives.
        mRingProgressBar.setProgress(1);
        ServerDataDao dao = new ServerDataDaoImpl();
        dao.post(this, HQConst.BASE_API + item.getUrl(), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                String decode = ServerDataDao.checkAndDecode(string);
                TrainingWordResponse trainingWordResponse = JSON.parseObject(decode, TrainingWordResponse.class);
                Handler handler = new Handler(Looper.getMainLooper());
                if (trainingWordResponse.getData() != null) {
                    // The word data is handed to preDownloadQuiz on the main thread, which builds
                    // the quiz and starts the downloads.
                    handler.post(() -> preDownloadQuiz(trainingWordResponse.getData()));
                } else {
                    // A reply without data hides the ring, and no download or quiz follows.
                    handler.post(() -> mRingProgressBar.setVisibility(View.INVISIBLE));
                }
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> Toast.makeText(TrainingActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG
                ).show());
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    private void preDownloadAlpha(TrainingKetItem item) {
        // Same steps as preDownload, but the reply is parsed as TrainingAlphaResponse.
        this.lastItem = item;
        mRingProgressBar.setVisibility(View.VISIBLE);
        mRingProgressBar.setProgress(1);
        ServerDataDao dao = new ServerDataDaoImpl();
        dao.post(this, HQConst.BASE_API + item.getUrl(), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String string = response.body().string();
                String decode = ServerDataDao.checkAndDecode(string);
                TrainingAlphaResponse trainingWordResponse = JSON.parseObject(decode, TrainingAlphaResponse.class);
                Handler handler = new Handler(Looper.getMainLooper());
                if (trainingWordResponse.getData() != null) {
                    // The TrainingAlphaData argument selects the overload that takes data, which
                    // builds the quiz; this is not a recursive call on the item.
                    handler.post(() -> preDownloadAlpha(trainingWordResponse.getData()));
                } else {
                    handler.post(() -> mRingProgressBar.setVisibility(View.INVISIBLE));
                }
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> Toast.makeText(TrainingActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG
                ).show());
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    void preDownloadQuiz(TrainingWordData wordData) {
        this.baseImgUrl = wordData.getBaseImgUrl();
        this.baseAudioUrl = wordData.getBaseAudioUrl();
        // Only the words whose ids appear in level_test are used, in that order. Every id must be
        // a key of the words map, which is looked up by the id written as a decimal string.
        List<Integer> level_test = wordData.getLevel_test();
        List<String> urls = new ArrayList<>();
        QuizData quizData = new QuizData();
        List<QuizEntry> quizEntryList = new ArrayList<>();
        for (Integer wordId : level_test) {
            TrainingWord word = wordData.getWords().get("" + wordId);
            // Two URLs per word, image then sound, so three words give six downloads and a total
            // of six.
            urls.add(this.baseImgUrl + word.getImage());
            urls.add(this.baseAudioUrl + word.getSound());
            // Each entry stores only the image and sound file names, without the base URLs; these
            // go to the quiz screen as separate extras.
            QuizEntry quizEntry = new QuizEntry();
            quizEntry.setWordId(wordId);
            quizEntry.setImage(word.getImage());
            quizEntry.setAutoFit(true);
            quizEntry.setStyle("card");
            QuizVoice quizVoice = new QuizVoice();
            quizVoice.setEn(word.getSound());
            QuizTitle quizTitle = new QuizTitle();
            quizTitle.setEn(word.getWord());
            quizEntry.setTitle(quizTitle);
            quizEntry.setVoice(quizVoice);

            quizEntryList.add(quizEntry);
        }

        quizData.setData(quizEntryList);
        // Serialized now and kept in a field, because the quiz is only started later in
        // updateProgress.
        this.quizBody = JSON.toJSONString(quizData);
        hqDownloader = new HQDownloader();
        // The activity is passed both as the context and as the progress listener.
        hqDownloader.downloadList(this, urls, this);
    }

    /**
     * Unlike preDownloadQuiz, this uses every word in list order and takes each word's own word_id
     * as the entry id.
     */
    private void preDownloadAlpha(TrainingAlphaData data) {
        this.baseImgUrl = data.getBaseImgUrl();
        this.baseAudioUrl = data.getBaseAudioUrl();
        List<TrainingWord> words = data.getWords();
        List<String> urls = new ArrayList<>();
        QuizData quizData = new QuizData();
        List<QuizEntry> quizEntryList = new ArrayList<>();
        for (TrainingWord word : words) {
            urls.add(this.baseImgUrl + word.getImage());
            urls.add(this.baseAudioUrl + word.getSound());
            QuizEntry quizEntry = new QuizEntry();
            quizEntry.setWordId(word.getWord_id());
            quizEntry.setImage(word.getImage());
            quizEntry.setAutoFit(true);
            quizEntry.setStyle("card");
            QuizVoice quizVoice = new QuizVoice();
            quizVoice.setEn(word.getSound());
            QuizTitle quizTitle = new QuizTitle();
            quizTitle.setEn(word.getWord());
            quizEntry.setTitle(quizTitle);
            quizEntry.setVoice(quizVoice);

            quizEntryList.add(quizEntry);
        }

        quizData.setData(quizEntryList);
        this.quizBody = JSON.toJSONString(quizData);
        // Reports from this download reach updateProgress, which starts the quiz at level 3
        // because showKet set downloadNextAction to 2.
        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, urls, this);
    }
}
