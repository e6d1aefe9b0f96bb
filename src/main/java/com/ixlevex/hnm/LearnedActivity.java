/*
 * Shows the learner's spaced-review progress on five tabs: a stats table, logged picture books,
 * and three word lists for listening, recognition and spelling review. On first use a background
 * thread turns the stored BookViewLog entries into EbbinghausLog lines. It runs importMe on a
 * fresh install and importMeV2 afterwards, and both start asynchronous quiz-word fetches through
 * importWords. The V2 flag in DuduConfig decides whether the import runs again. updateList
 * rebuilds the recycler view, the headers and the left tab icons for the chosen tab, and it runs
 * again on resume, after the import, and on tab or level clicks. startReview gathers overdue words
 * and asks the server for a quiz, which LearnedQuizCallback hands back to startQuiz.
 */
package com.ixlevex.hnm;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.BookViewLog;
import com.ixlevex.hnm.dao.db.EbbinghausLine;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.EbhsListAdapter;
import com.ixlevex.hnm.model.EbhsStatAdapter;
import com.ixlevex.hnm.model.EbhsWordListAdapter;
import com.ixlevex.hnm.model.quiz.QuizData;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.server.DuduListEntrySaved;
import com.ixlevex.hnm.model.server.DuduRazQuiz;
import com.sevenheaven.segmentcontrol.SegmentControl;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.litepal.LitePal;

/**
 * The activity instance is the monitor that both importMeV2 and the words-fetch failure callback
 * lock, so their writes of wordsFailed and of the V2 flag never interleave.
 */
public class LearnedActivity extends AppBaseActivity {
    /**
     * Full-screen overlay filled by showCard; tapping it hides it again.
     */
    private View card_layer;
    private RecyclerView mControlsView;
    /**
     * Selected tab: 0 stats, 1 picture books, 2 listening, 3 recognition, 4 spelling. startReview
     * reads it to choose the quiz type.
     */
    private int curTab = 0;
    /**
     * Segment index chosen on a word tab, passed as the level filter to EbbinghausLog.listForLine.
     * It is kept when switching between word tabs.
     */
    private int curLevel = 0;

    /**
     * Word logs last loaded by a word tab. startReview picks its overdue entries from here, so it
     * relies on updateList having run for a word tab first.
     */
    private List<EbbinghausLog> words;
    /**
     * Per-row totals keyed hb, tl, rz and px. statsResult rebuilds them, and the stats header
     * reads them right after.
     */
    private Map<String, Integer> total;
    /** Set when a words fetch of the import fails, so the V2 pass does not mark itself done. */
    private boolean wordsFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null start_up extra opens the screen as a window sized to 80% of the display
        // instead of using the fullscreen theme. setTheme runs before super.onCreate and
        // setContentView so that the theme applies to the created views.
        String startUp = getIntent().getStringExtra("start_up");
        if (startUp == null) {
            setTheme(R.style.FullscreenTheme);
        }
        super.onCreate(savedInstanceState);
        if (DuduConfig.getInteger(this, DuduConfig.EBHS_IMPORTED_V2, 0) == 0) {
            new Thread(() -> {
                EbbinghausLog.noSync = true;
                // A fresh install runs importMe, which sets EBHS_IMPORTED but not the V2 flag. A
                // later create that still finds V2 at 0 therefore runs importMeV2.
                if (DuduConfig.getInteger(this, DuduConfig.EBHS_IMPORTED, 0) == 0) {
                    importMe();
                } else {
                    importMeV2();
                }
                EbbinghausLog.noSync = false;
                new Handler(Looper.getMainLooper()).post(() -> {
                    updateList(curTab);
                });
            }).start();
        }
        setContentView(R.layout.learned);

        if (startUp != null) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Example: a 1080x1920 display gives an 864x1536 window.
            params.height = (int) (size.y * 0.8);
            params.width = (int) (size.x * 0.8);
            getWindow().setAttributes(params);
        }

        card_layer = findViewById(R.id.card_layer);
        card_layer.setOnClickListener(v -> card_layer.setVisibility(View.INVISIBLE));
        card_layer.setVisibility(View.INVISIBLE);
        // startMe has to run before any updateList, because updateList uses mControlsView and
        // startMe is where that view is looked up.
        curTab = 0;
        startMe();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the current tab each time the screen returns, so the counts and due words
        // reflect reviews done in the quiz screen.
        updateList(curTab);
    }

    private void startMe() {
        Button btn = findViewById(R.id.back_button);
        btn.setOnClickListener(v -> finish());

        HQUtil.initImg(this);

        mControlsView = findViewById(R.id.recycler_view);
    }

    /**
     * Walks every saved book view in id order and logs each one with a positive huibenId as a
     * picture-book line. The line is dated by its ctime, or by myDate parsed as yyyy-MM-dd when
     * ctime is missing. A word import for its quiz starts only when logLine returns true. A myDate
     * that fails to parse leaves the date null.
     */
    private void importMe() {
        List<BookViewLog> bookViewLogs = LitePal.order("id").find(BookViewLog.class);
        for (BookViewLog bookViewLog : bookViewLogs) {
            DuduListEntrySaved data = JSON.parseObject(bookViewLog.getJson(), DuduListEntrySaved.class);
            if (data.getHuibenId() != null && data.getHuibenId() > 0) {
                Date ctime = bookViewLog.getCtime();
                if (ctime == null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        ctime = sdf.parse(bookViewLog.getMyDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (EbbinghausLog.logLine(this, EbbinghausLine.EbbinghausLineHuiben, data.getHuibenId(), data.getTitle().getEn(), "", bookViewLog.getJson(), 1, ctime)) {
                    if (data.getQuiz() != null) {
                        importWords(data.getQuiz(), ctime);
                    }
                }
            }
        }
        DuduConfig.putInteger(this, DuduConfig.EBHS_IMPORTED, 1);
    }

    /**
     * Second pass over the same book views. It logs no picture-book lines and only starts word
     * imports, and only for entries without a stored ctime, dated from myDate. The V2 flag it
     * writes is what stops the pass from repeating.
     */
    private void importMeV2() {
        List<BookViewLog> bookViewLogs = LitePal.order("id").find(BookViewLog.class);
        for (BookViewLog bookViewLog : bookViewLogs) {
            DuduListEntrySaved data = JSON.parseObject(bookViewLog.getJson(), DuduListEntrySaved.class);
            if (data.getHuibenId() != null && data.getHuibenId() > 0) {
                Date ctime = bookViewLog.getCtime();
                if (ctime == null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        ctime = sdf.parse(bookViewLog.getMyDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (data.getQuiz() != null) {
                        importWords(data.getQuiz(), ctime);
                    }
                }
            }
        }
        // A words fetch that failed before this point leaves the flag at 0, as one that fails later does.
        synchronized (this) {
            DuduConfig.putInteger(this, DuduConfig.EBHS_IMPORTED_V2, wordsFailed ? 0 : 1);
        }
    }

    /**
     * Fetches the quiz JSON named by the quiz and, in the callback, logs one word-sound line per
     * quiz entry with the given date. The method returns before the fetch completes, so the
     * calling import pass may finish and write its flag first.
     */
    private void importWords(DuduRazQuiz quiz, Date date) {
        // fetch and convert word info
        String baseSoundUrl = quiz.getSoundUrl();
        String baseUrl = quiz.getBaseUrl();
        LearnedActivity activity = this;
        new ServerDataDaoImpl().getUrl(this, quiz.getJson(), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = ServerDataDao.checkAndDecode(response.body().string());
                QuizData quizData = JSON.parseObject(json, QuizData.class);
                for (QuizEntry data : quizData.getData()) {
                    Map<String, String> word = new HashMap<>();
                    String title = data.getTitle().getEn();
                    word.put("word", title);
                    // Relative sound and image paths are joined to the quiz's base URLs, while a
                    // full URL is kept as it is. For example, sound a.mp3 with base S/ becomes
                    // S/a.mp3.
                    word.put("baseUrl", quiz.getBaseUrl());
                    String sound = data.getVoice().getEn();
                    if (!HQUtil.isUrl(sound)) sound = baseSoundUrl + sound;
                    String img = data.getImage();
                    if (!HQUtil.isUrl(img)) img = baseUrl + img;
                    word.put("sound", sound);
                    word.put("img", img);
                    // The stored JSON holds the word, baseUrl, sound and img keys; showCard later
                    // reads the sound key from it.
                    json = JSON.toJSONString(word);
                    EbbinghausLog.logLine(activity, EbbinghausLine.EbbinghausLineWordSound, 0L, title, img, json, 1, date, true);
                }
            }

            @Override
            public void failed(IOException e) {
                // The words are not in yet: the next visit runs the V2 pass, which fetches them again.
                synchronized (activity) {
                    wordsFailed = true;
                    DuduConfig.putInteger(activity, DuduConfig.EBHS_IMPORTED_V2, 0);
                }
            }
        });
    }

    /**
     * Rebuilds the whole screen for tab idx. Every optional header is hidden first and then shown
     * per tab, the recycler view gets a new layout manager and adapter, and the left icon column
     * is rebuilt. Any idx of 2 or more takes the word branch: 3 and 4 switch the line and title,
     * and any other value is treated as listening.
     */
    private void updateList(int idx) {
        curTab = idx;
        RecyclerView.LayoutManager layoutManager;
        RecyclerView.Adapter mAdapter;
        View header_ebhs = findViewById(R.id.header_ebhs);
        View header_summary = findViewById(R.id.header_summary);
        View header_word = findViewById(R.id.header_word);
        SegmentControl mSegmentMode = findViewById(R.id.mode_control);
        header_summary.setVisibility(View.GONE);
        header_word.setVisibility(View.GONE);
        mSegmentMode.setVisibility(View.GONE);

        if (idx == 0) { // Stats
            // statsResult fills total, so it has to run before the summary header reads it.
            List<Map<String, String>> datas = statsResult();
            layoutManager = new GridLayoutManager(this, 1);
            ((GridLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
            mControlsView.setLayoutManager(layoutManager);
            mAdapter = new EbhsStatAdapter(datas);
            mControlsView.setAdapter(mAdapter);
            header_ebhs.setVisibility(View.VISIBLE);
            TextView tv = findViewById(R.id.header_ebhs_name);
            tv.setText("艾宾浩斯分布");
            header_summary.setVisibility(View.VISIBLE);
            tv = findViewById(R.id.header_summary_hb);
            tv.setText(String.valueOf(total.get("hb")));
            tv = findViewById(R.id.header_summary_tl);
            tv.setText(String.valueOf(total.get("tl")));
            tv = findViewById(R.id.header_summary_rz);
            tv.setText(String.valueOf(total.get("rz")));
            tv = findViewById(R.id.header_summary_px);
            tv.setText(String.valueOf(total.get("px")));
        } else if (idx == 1) { // Picture books
            List<EbbinghausLog> datas = EbbinghausLog.listForHuiben();
            layoutManager = new GridLayoutManager(this, 1);
            ((GridLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
            mControlsView.setLayoutManager(layoutManager);
            mAdapter = new EbhsListAdapter(datas);
            mControlsView.setAdapter(mAdapter);
            header_ebhs.setVisibility(View.VISIBLE);
            TextView tv = findViewById(R.id.header_ebhs_name);
            tv.setText("绘本");
        } else if (idx >= 2) { // Words
            mSegmentMode.setVisibility(View.VISIBLE);
            header_word.setVisibility(View.VISIBLE);
            EbbinghausLine ebLine = EbbinghausLine.EbbinghausLineWordSound;
            TextView tv = findViewById(R.id.header_word_name);
            // Choosing a level stores it and redraws the same tab, which reloads the words with
            // the new filter.
            mSegmentMode.setOnSegmentControlClickListener(index -> {
                Log.i("T", "mSegmentMode: index = " + index);
                curLevel = index;
                updateList(curTab);
            });
            tv.setText("听力复习");
            if (idx == 3) {
                ebLine = EbbinghausLine.EbbinghausLineWordCard;
                tv.setText("认知复习");
            } else if (idx == 4) {
                ebLine = EbbinghausLine.EbbinghausLineWordSpell;
                tv.setText("拼写复习");
            }
            Button btn = findViewById(R.id.header_word_btn);
            btn.setOnClickListener(v -> LearnedActivity.this.startReview());

            words = EbbinghausLog.listForLine(ebLine, curLevel);
            if (words.size() == 0) tv.setText("无数据");
            // The review button appears only when at least one word's next_time lies before now;
            // an empty list hides it.
            boolean hasReview = false;
            for (EbbinghausLog log : words) {
                if (log.getNext_time().getTime() < new Date().getTime()) {
                    hasReview = true;
                    break;
                }
            }
            btn.setVisibility(hasReview ? View.VISIBLE : View.INVISIBLE);

            // Word tabs use a five-column grid, while the other tabs use a single column.
            layoutManager = new GridLayoutManager(this, 5);
            ((GridLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
            mControlsView.setLayoutManager(layoutManager);
            mAdapter = new EbhsWordListAdapter(words);
            mControlsView.setAdapter(mAdapter);
            header_ebhs.setVisibility(View.GONE);
        }
        LinearLayout leftList = findViewById(R.id.left_list);
        leftList.removeAllViews();
        int i = 0;
        // Each pair holds the normal and the active icon for tabs 0 to 4 in order. The icon whose
        // position equals idx gets the active variant.
        for (List<String> icons : Arrays.asList(
                Arrays.asList("ebhs_gk.png", "ebhs_gk_a.png"),
                Arrays.asList("ebhs_hb.png", "ebhs_hb_a.png"),
                Arrays.asList("ebhs_tl.png", "ebhs_tl_a.png"),
                Arrays.asList("ebhs_rz.png", "ebhs_rz_a.png"),
                Arrays.asList("ebhs_px.png", "ebhs_px_a.png")
        )) {
            // i advances inside the comparison, so index below is i - 1, the position of this
            // icon. For example, the third icon compares 2 with idx and opens tab 2 when clicked.
            String icon = idx == i++ ? icons.get(1) : icons.get(0);
            HQImageView ivHeadIcon = new HQImageView(this);
            try {
                // An unreadable asset leaves the view without an image, but the view is still
                // added, which keeps positions aligned with tab numbers.
                Drawable headIcon = Drawable.createFromStream(
                        this.getAssets().open(icon), null);
                ivHeadIcon.setImageDrawable(headIcon);
            } catch (IOException e) {
                e.printStackTrace();
            }
            LinearLayout.LayoutParams lpHeadIcon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ivHeadIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            ivHeadIcon.setAdjustViewBounds(true);
            lpHeadIcon.setMargins(30, 0, 30, 10);
            ivHeadIcon.setLayoutParams(lpHeadIcon);
            leftList.addView(ivHeadIcon);
            final int index = i - 1;
            ivHeadIcon.setOnClickListener(v -> {
                updateList(index);
            });
        }
    }

    /**
     * Collects the titles of the loaded words whose next_time has passed and maps the tab to quiz
     * type 1 listening, 2 recognition or 3 spelling. It then requests a quiz for those words, and
     * the result reaches startQuiz through LearnedQuizCallback.
     */
    private void startReview() {
        List<String> words_arr = new ArrayList<>();
        for (EbbinghausLog log : words) {
            if (log.getNext_time().getTime() < new Date().getTime()) {
                words_arr.add(log.getMyTitle());
            }
        }
        int type = 1; // Sound
        EbbinghausLine ebLine = EbbinghausLine.EbbinghausLineWordSound;
        if (curTab == 3) {
            type = 2; // Card
            ebLine = EbbinghausLine.EbbinghausLineWordCard;
        } else if (curTab == 4) {
            type = 3; // Spell
            ebLine = EbbinghausLine.EbbinghausLineWordSpell;
        }
        // The same list object is then sent to the server, so whatever wordsForReview places in it
        // becomes part of the request.
        if (words_arr.size() < 15) {
            EbbinghausLog.wordsForReview(words_arr, ebLine, 15);
        }
        new ServerDataDaoImpl().quizForWords(this, words_arr, new LearnedQuizCallback(this, type));
    }

    /**
     * Opens BookQuizActivity as a standalone screen (isEmbed false), passing the server's quiz
     * JSON and the quiz type as the level extra.
     */
    final void startQuiz(int type, String jsonBody) {
        Intent intent = new Intent(this, BookQuizActivity.class);
        intent.putExtra("isEmbed", false);
        intent.putExtra("jsonBody", jsonBody);
        intent.putExtra("level", type);
        startActivity(intent);
    }

    /**
     * Loads EbbinghausLog.stats() once and scans it four times, one row per line, in the order
     * picture book, listening, recognition, spelling. Each row maps l plus the level to its count
     * as text, and each count is added to the matching total. For example, a picture-book stat at
     * level 2 with n 5 adds the key l2 = 5 and raises hb by 5. Lines are matched by enum ordinal,
     * and a level with no stat leaves its key absent.
     */
    private List<Map<String, String>> statsResult() {
        total = new HashMap<>();
        total.put("hb", 0);
        total.put("tl", 0);
        total.put("rz", 0);
        total.put("px", 0);

        List<Map<String, String>> list = new ArrayList<>();
        List<EbbinghausLog.Stats> stats = EbbinghausLog.stats();
        Map<String, String> statOne = new HashMap<>();
        statOne.put("title", "绘本");
        for (EbbinghausLog.Stats stat : stats) {
            if (stat.getLine() == EbbinghausLine.EbbinghausLineHuiben.ordinal()) {
                statOne.put("l" + stat.getLevel(), "" + stat.getN());
                total.put("hb", total.get("hb") + stat.getN());
            }
        }
        list.add(statOne);
        statOne = new HashMap<>();
        statOne.put("title", "听力");
        for (EbbinghausLog.Stats stat : stats) {
            if (stat.getLine() == EbbinghausLine.EbbinghausLineWordSound.ordinal()) {
                statOne.put("l" + stat.getLevel(), "" + stat.getN());
                total.put("tl", total.get("tl") + stat.getN());
            }
        }
        list.add(statOne);
        statOne = new HashMap<>();
        statOne.put("title", "认知");
        for (EbbinghausLog.Stats stat : stats) {
            if (stat.getLine() == EbbinghausLine.EbbinghausLineWordCard.ordinal()) {
                statOne.put("l" + stat.getLevel(), "" + stat.getN());
                total.put("rz", total.get("rz") + stat.getN());
            }
        }
        list.add(statOne);
        statOne = new HashMap<>();
        statOne.put("title", "拼写");
        for (EbbinghausLog.Stats stat : stats) {
            if (stat.getLine() == EbbinghausLine.EbbinghausLineWordSpell.ordinal()) {
                statOne.put("l" + stat.getLevel(), "" + stat.getN());
                total.put("px", total.get("px") + stat.getN());
            }
        }
        list.add(statOne);
        return list;
    }

    /**
     * Shows the overlay with the word's title and image and plays the sound URL stored in its data
     * JSON. Any exception while reading or playing the sound is printed, and the card still shows.
     */
    public void showCard(EbbinghausLog log) {
        card_layer.setVisibility(View.VISIBLE);
        HQImageView imageView = findViewById(R.id.card_image);
        TextView textView = findViewById(R.id.card_text);
        textView.setText(log.getMyTitle());
        imageView.setUrl(log.getImageUrl(), this);
        try {
            String data = log.getData();
            Map<String, Object> item = JSON.parseObject(data);
            SoundPlayer.play(this, (String) item.get("sound"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
