/*
 * Runs a spelling quiz on landscape pages. It reads the chosen level's quiz URL from the intent's
 * JSON, fetches the quiz list and downloads every listed asset, and only when all downloads
 * succeed builds one page per quiz plus a closing page. Each page shows a word with blank segments
 * (or with every letter blank) and up to ten shuffled buttons. A correct tap disables its button,
 * logs the answer and moves the per-page pointer kept in curList. Sounds chain through the
 * SoundControll callback: the two wait flags tell listDone whether a finished sound should reveal
 * the guide lines and play the next part, or turn to the next page.
 */
package com.ixlevex.hnm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.HQConst;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.QuizUtil;
import com.ixlevex.hnm.common.SoundControll;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.db.CommonWordAnswerLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.server.DuduRazListEntry;
import com.ixlevex.hnm.model.server.PinduData;
import com.ixlevex.hnm.model.server.PinduQuiz;
import com.ixlevex.hnm.model.server.PinduResult;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Acts as its own download listener and sound controller, so both HQDownloader progress and the
 * end of a SoundPlayer sound come back to this activity.
 */
public class PinduQuizActivity extends AppBaseActivity implements HQDownloadProgress, SoundControll {

    protected PagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected List<View> viewList;

    /**
     * Starts from the intent but is replaced by the server data's base URL in prepareQuizData;
     * every sound path is appended to it.
     */
    protected String baseAudioUrl;
    protected String baseImgUrl;
    protected Integer[][] quiz;
    protected String json;
    protected MediaPlayer mp;
    protected boolean answerOnce = false;
    protected int level = 0;

    /**
     * Index of the page on screen, updated by onPageSelected; the button listeners and delayed
     * actions read it when they run, not when they were scheduled.
     */
    protected int curPosition = 0;
    /**
     * Maps a page index to its progress pointer: in segment mode the index of the blank segment
     * being filled, in letter mode the index of the next letter; a missing entry counts as 0.
     */
    private Map<Integer, Integer> curList = new HashMap<>();
    private List<PinduQuiz> quizs;
    protected ProgressDialog progressDialog;
    private HQDownloader hqDownloader;
    protected RingProgressBar mRingProgressBar;
    /**
     * Loaded once in onCreate and handed to QuizUtil.layoutPindu for the buttons of every page.
     */
    private Typeface lexendDecaRegular;

    /**
     * Replays the sound of the part being filled, or the whole word's sound when no part sound
     * matches the pointer.
     */
    protected View.OnClickListener level3ClearClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(soundCompleteAutoNext) return;
            playCurSound();
        }
    };
    /**
     * Checks a tapped button against the part answerFor expects; only a match, ignoring case,
     * moves the page's progress forward.
     */
    protected View.OnClickListener level3AlphaClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(soundCompleteAutoNext) return;
            int position = curPosition;
            PinduQuiz quiz = quizs.get(position);
            Integer word_id = quiz.getWord_id();
            String word = quiz.getWord();
            String answer = answerFor(quiz, position);
            Button btn = (Button) v;
            View view = viewList.get(position);
            TextView tv = view.findViewById(R.id.quiz_text_view);
            // answerFor gives null once every part is filled, so later taps do nothing.
            if(answer == null) return;
            String currentWord = btn.getText().toString();
            // For word "cat" split as ["c","__"], the expected text is "at", and a button reading
            // "At" also matches; the button is emptied and disabled so it cannot be used a second
            // time.
            if(currentWord.equalsIgnoreCase(answer)) {
                btn.setText("");
                btn.setEnabled(false);
                // 记录答案
                CommonAnswerLog.logAnswer(answerKey, answerId, answerType,
                        position, 1);
                CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, word_id, word,
                        1);
                // 处理下一位答案
                int p = curList.get(position) != null ? curList.get(position) : 0;
                p++;
                curList.put(position, p);
                String nextAnswer = answerFor(quiz, position);

                showTextForCur(quiz, tv, position);

                // null means no blank is left, so the whole word plays and the page turns when it
                // finishes.
                if(nextAnswer == null) {
                    playSoundAndGoNext();
                } else {
                    String sound = soundFor(quiz, position);
                    if(sound != null)
                        SoundPlayer.play(PinduQuizActivity.this, baseAudioUrl + sound, null);
                }
            } else if(QuizUtil.displayWordLength(currentWord) == answer.length()) {
                // 记录答案
                CommonAnswerLog.logAnswer(answerKey, answerId, answerType,
                        curPosition, 0);
                CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, word_id, word,
                        0);

                SoundPlayer.play(PinduQuizActivity.this, HQConst.TAP_WRONG, null);
            }

        }
    };

    /**
     * While true, both button listeners return at once and ignore taps.
     */
    protected boolean soundCompleteAutoNext = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pindu_quiz);
        viewPager = findViewById(R.id.quiz_viewpager);
        lexendDecaRegular = Typeface.createFromAsset(getAssets(), "LexendDeca-Regular.ttf");
        baseAudioUrl = getIntent().getStringExtra("baseAudioUrl");
        baseImgUrl = getIntent().getStringExtra("baseImgUrl");
        json = getIntent().getStringExtra("json");
        // answerKey, answerType and answerId go into every answer log call, and answerOnce is set
        // whenever a key is given.
        answerKey = getIntent().getStringExtra("answerKey");
        answerType = getIntent().getStringExtra("answerType");
        answerId = getIntent().getIntExtra("answerId", 0);
        level = getIntent().getIntExtra("level", 0);
        if(answerKey != null) {
            answerOnce = true;
        }

        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(view -> finish());

        mRingProgressBar = findViewById(R.id.progress_bar);
        mRingProgressBar.setVisibility(View.INVISIBLE);
        HQUtil.initImg(this);
        // Loading continues asynchronously; the pages are built only once updateProgress sees
        // every download complete.
        loadPinduData();
    }

    /**
     * Runs after all assets are downloaded. The adapter is set while viewList is still empty, then
     * setViewDataList fills the list and notifies the adapter.
     */
    private void initViews(){
        viewList = new ArrayList<>();
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view; the inflated page stays in viewList and viewForPosition
                // adds it back.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return viewForPosition(container, position);
            }

            // 让数据中添加的列表项，在界面上立即生效
            @Override
            public int getItemPosition(@NonNull Object object) {
                // Every notifyDataSetChanged therefore rebuilds every page through
                // viewForPosition, which resets that page's progress to zero.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int offsetPixel) {
            }

            @Override
            public void onPageSelected(int position) {
                curPosition = position;
                actionForPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setViewDataList();
        // The page listener reacts only to a change of selection, so the first page's text and
        // word sound are started here; with an empty quiz list index 0 is the end page and plays
        // the success sound.
        actionForPosition(0);
    }

    /**
     * Set before the word sound plays with this activity as listener; listDone clears it and, 500
     * ms later, shows the guide lines and plays the first part's sound.
     */
    protected boolean waitForFillSound = false;
    /**
     * Set by playSoundAndGoNext so that the end of the word sound turns the page; cleared when a
     * new page starts its own sound.
     */
    protected boolean waitForNextPage = false;

    /**
     * Called when the last blank is filled: it stops any part sound, then plays the full word with
     * this activity as listener so that listDone can turn the page.
     */
    private void playSoundAndGoNext(){
        int position = curPosition;
        PinduQuiz quiz = quizs.get(position);
        String soundUrl = quiz.getWord_sound();
        SoundPlayer.stop(this, null);

        waitForNextPage = true;
        SoundPlayer.play(PinduQuizActivity.this, baseAudioUrl + soundUrl, this);
    }

    protected void goToNextPage() {
        // The end page sits at index quizs.size(), so from the last quiz (size - 1) this moves
        // onto it, and on the end page the index fails the check and nothing happens.
        if(curPosition < quizs.size()) {
            viewPager.setCurrentItem(curPosition + 1, true);
        }
    }

    protected void actionForPosition(int position) {
        View view = viewList.get(position);
        // The extra end page plays the success sound and logs one completion entry whose position
        // equals the quiz count.
        if(position >= quizs.size()) {
            SoundPlayer.play(this, HQConst.SUCCESS, null);

            // 始终记录答案
            CommonAnswerLog.logAnswer(answerKey, answerId, answerType,
                    position, 1);
            return;
        }
        PinduQuiz quiz = quizs.get(position);

        TextView tv = view.findViewById(R.id.quiz_text_view);
        showTextForCur(quiz, tv, position);
        // play sound type question
        soundForPage(quiz);
    }

    /**
     * Returns the text the next tap must match, or null when the page is complete. Segments
     * starting with '_' are blanks, and the segment lengths are laid over the word in order, so
     * they must add up to the word's length for substring to stay in range.
     */
    private String answerFor(PinduQuiz quiz, int position) {
        int p = curList.get(position) == null ? 0 : curList.get(position);
        if(quiz.getQuizs() != null && quiz.getQuizs().size() != 0) {
            // 用每一个英文单词进行答题
            int startAt = 0;
            for(int i = 0; i < quiz.getQuizs().size(); i++) {
                String segment = quiz.getQuizs().get(i);
                if (segment.startsWith("_")) {
                    // 将要填词
                    if (i >= p) {
                        // Example, word "cat" with segments ["c","__"]: with p 0, "c" is skipped
                        // (startAt becomes 1), and "__" is the first blank at an index of 0 or
                        // more, so 1 is stored and "at" returned; with p 2 no blank qualifies and
                        // null comes back.
                        curList.put(position, i);

                        return quiz.getWord().substring(startAt, startAt + segment.length());
                    }
                }
                startAt += segment.length();
            }
            return null;
        } else {
            // 用每一个英文字母进行答题
            for(int i = 0; i < quiz.getWord().length(); i++) {
                if (i == p) {
                    return quiz.getWord().substring(i, i + 1);
                }
            }
            return null;
        }
    }

    /**
     * quiz_sounds is indexed by the same pointer, so entry n belongs to segment or letter n. A
     * missing list or an index past its end gives null: playCurSound then falls back to the word
     * sound, and the other callers play nothing.
     */
    private String soundFor(PinduQuiz quiz, int position) {
        int p = curList.get(position) == null ? 0 : curList.get(position);
        if(quiz.getQuiz_sounds() != null && quiz.getQuiz_sounds().size() != 0) {
            if (p < quiz.getQuiz_sounds().size()) {
                return quiz.getQuiz_sounds().get(p);
            }
        }
        return null;
    }

    /**
     * Builds two renderings from the same pointer. ssb keeps the whole word with unfilled parts
     * tinted a translucent brown, and displayWord shows the filled parts and hides the rest;
     * show_tip picks which one is shown.
     */
    private void showTextForCur(PinduQuiz quiz, TextView tv, int position) {
        tv.setText(quiz.getWord());
        SpannableStringBuilder ssb = new SpannableStringBuilder(quiz.getWord());
        StringBuilder displayWord = new StringBuilder("");
        int p = curList.get(position) == null ? 0 : curList.get(position);
        int color = Color.argb(120, 161, 107, 52);
        if(quiz.getQuizs() != null && quiz.getQuizs().size() != 0) {
            int startAt = 0;
            for(int i = 0; i < quiz.getQuizs().size(); i++) {
                String segment = quiz.getQuizs().get(i);
                int endAt = startAt + segment.length();
                String part = quiz.getWord().substring(startAt, endAt);

                // Word "cat" with segments ["c","__"] and p 0 displays "c__ ", and the tip version
                // tints "at"; at p 2 both read "cat" with no tint.
                if (segment.startsWith("_")) {
                    // 将要填词
                    if (i < p) {
                        // 处理完毕
                        displayWord.append(part);
                    } else {
                        // 颜色
                        ssb.setSpan(new ForegroundColorSpan(color), startAt, endAt, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        displayWord.append(segment);
                        displayWord.append(" ");
                    }
                } else {
                    // 不填词部分
                    displayWord.append(part);
                }
                startAt += segment.length();
            }
            if(quiz.getShow_tip()) {
                tv.setText(ssb);
            } else {
                tv.setText(displayWord.toString());
            }
        } else {
            // Letter mode: "cat" with p 1 displays "c _ _", each hidden letter written as a space
            // and an underscore.
            for(int i = 0; i < quiz.getWord().length(); i++) {
                String letter = quiz.getWord().substring(i, i + 1);

                if (i < p) {
                    // 处理完毕
                    displayWord.append(letter);
                } else {
                    // 颜色
                    ssb.setSpan(new ForegroundColorSpan(color), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displayWord.append(" _");
                }
            }
            if(quiz.getShow_tip()) {
                tv.setText(ssb, TextView.BufferType.SPANNABLE);
            } else {
                tv.setText(displayWord.toString());
            }
        }
    }

    protected void playCurSound() {
        int position = curPosition;
        PinduQuiz quiz = quizs.get(position);

        String soundUrl = soundFor(quiz, position);
        if(soundUrl == null) {
            soundUrl = quiz.getWord_sound();
        }

        SoundPlayer.play(this, baseAudioUrl + soundUrl, null);
    }

    /**
     * Runs 500 ms after the word sound ends and reads curPosition at that time, so it acts on
     * whatever page is current and does nothing on the end page. It shows the guide lines hidden
     * in viewForPosition, then plays the current part's sound if there is one.
     */
    protected void fillWordSound() {
        int position = curPosition;
        if(position >= quizs.size()) return;
        View view = viewList.get(position);
        View v1 = view.findViewById(R.id.pindu_line1);
        v1.setVisibility(View.VISIBLE);
        View v2 = view.findViewById(R.id.pindu_line2);
        v2.setVisibility(View.VISIBLE);

        String soundUrl = soundFor(quizs.get(position), position);
        if (soundUrl != null) {
            SoundPlayer.play(PinduQuizActivity.this, baseAudioUrl + soundUrl, null);
        }
    }
    /**
     * Called by the adapter each time a page is instantiated. It resets that page's pointer to 0,
     * so a rebuilt page starts over with freshly shuffled buttons.
     */
    protected View viewForPosition(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        if(position >= quizs.size()) return view;

        curList.put(position, 0);
        PinduQuiz quiz = quizs.get(position);

        // The button texts are every blank segment's text first, followed by distractors.
        List<String> letters = new ArrayList<>();
        int startAt = 0;
        // 字母
        if(quiz.getQuizs().size() > 0) {
            for (int i = 0; i < quiz.getQuizs().size(); i++) {
                String segment = quiz.getQuizs().get(i);
                if (segment.startsWith("_")) {
                    // 有字母部分
                    letters.add(quiz.getWord().substring(startAt, startAt + segment.length()));
                }
                startAt += segment.length();
            }
        }
        // With quiz_mix, the shuffled mix is added until there are ten texts. Without it, every
        // letter of the word is added, plus QuizUtil.wordsForInput filler up to ten; for example,
        // "cat" with the one blank "at" gives "at", "c", "a", "t" and six fillers.
        if(quiz.getQuiz_mix().size() > 0) {
            Collections.shuffle(quiz.getQuiz_mix());
            for(int i = 0; i < quiz.getQuiz_mix().size() && letters.size() < 10; i++) {
                letters.add(quiz.getQuiz_mix().get(i));
            }
        } else {
            for(int i = 0; i < quiz.getWord().length(); i++) {
                letters.add(quiz.getWord().substring(i, i + 1));
            }
            if(letters.size() < 10) {
                letters.addAll(QuizUtil.wordsForInput(quiz.getWord(), 10 - letters.size()));
            }
        }
        // 只有 10 个按钮：先截掉多出的干扰字母，需要的字母在前面，洗牌后不会被截掉
        if(letters.size() > 10) letters.subList(10, letters.size()).clear();
        Collections.shuffle(letters);
        QuizUtil.layoutPindu(letters, view, quiz, level3AlphaClicked, level3ClearClicked, lexendDecaRegular);
        // The guide lines stay hidden until fillWordSound shows them after the word sound.
        View v1 = view.findViewById(R.id.pindu_line1);
        v1.setVisibility(View.INVISIBLE);
        View v2 = view.findViewById(R.id.pindu_line2);
        v2.setVisibility(View.INVISIBLE);
        TextView tv = view.findViewById(R.id.quiz_text_view);
        showTextForCur(quiz, tv, position);
        return view;
    }

    /**
     * Plays the whole word first. waitForFillSound makes listDone show the lines and play the
     * first part's sound afterwards. A page turn still waiting for the stopped sound is dropped.
     */
    protected void soundForPage(PinduQuiz quiz) {
        SoundPlayer.stop(this, null);
        waitForNextPage = false;
        // 下面播放单词
        waitForFillSound = true;
        SoundPlayer.play(PinduQuizActivity.this, baseAudioUrl + quiz.getWord_sound(), this);
    }


    /**
     * Inflates one page per quiz plus a final end page, so viewList holds quizs.size() + 1 entries
     * with the end page at index quizs.size().
     */
    protected void setViewDataList() {
        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<>();
        for (int i = 0; i < quizs.size(); i++) {
            View view = inflater.inflate(R.layout.pindu_quiz_item, null);
            viewList.add(view);
        }

        View view = inflater.inflate(R.layout.book_quiz_end, null);
        viewList.add(view);

        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        // Forces landscape every time the activity resumes.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
            int orientation = this.getResources().getConfiguration().orientation;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is stopped only if playing, then reset, released and cleared, so a later
        // pause skips it.
        if (mp != null) {
            if (mp.isPlaying()){
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;
        }
    }

    /**
     * Level 1 and level 2 each pick their own quiz URL; any other level uses the quiz 0 URL.
     */
    protected void loadPinduData() {
        DuduRazListEntry entity = JSON.parseObject(json, DuduRazListEntry.class);
        String url = entity.getQuiz0Url();
        if(level == 1) {
            url = entity.getQuiz1Url();
        } else if(level == 2) {
            url = entity.getQuiz2Url();
        }
        // The dialog is dismissed on every outcome: in prepareQuizData, when the data is null, or
        // on a network failure.
        progressDialog = ProgressDialog.show(this, "", "正在加载...");
        ServerDataDaoImpl serverDataDao = new ServerDataDaoImpl();
        serverDataDao.post(this, url,
                new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        // The body goes through ServerDataDao.checkAndDecode before parsing, and
                        // all UI work from this callback is posted to the main looper.
                        String body = response.body().string();
                        body = ServerDataDao.checkAndDecode(body);
                        PinduResult pinduResult = JSON.parseObject(body, PinduResult.class);
                        if (pinduResult.getData() != null) {
                            new Handler(Looper.getMainLooper()).post(() -> prepareQuizData(pinduResult.getData()));
                        } else {
                            // Without data the dialog just closes and no pages are built.
                            new Handler(Looper.getMainLooper()).post(() -> progressDialog.dismiss());
                        }
                    }

                    @Override
                    public void failed(IOException e) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(PinduQuizActivity.this,
                                    "网络错误，请稍候重试\n" + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        });
                        Log.d("test", "" + e.getMessage());
                    }
                });
    }

    /**
     * Replaces the intent's baseAudioUrl with the server's base URL, then downloads every task
     * path joined to that base; the results come back through HQDownloadProgressNotify.
     */
    protected void prepareQuizData(PinduData data) {
        progressDialog.dismiss();
        quizs = data.getQuizs();
        baseAudioUrl = data.getBaseUrl();
        String baseUrl = data.getBaseUrl();
        List<String> urlList = data.getTasks();
        List<String> absUrlList = new ArrayList<>();
        for(String url : urlList) {
            absUrlList.add(baseUrl + url);
        }
        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, absUrlList, this);
    }

    @Override
    public void HQDownloadProgressNotify(int completed, int error, int total) {
        Log.d("progress", completed + " " + error + " " + total);
        // UI updates are posted to the main looper; note that updateProgress takes total first,
        // unlike this callback.
        new Handler(Looper.getMainLooper()).post(() -> updateProgress(total, completed, error));
    }

    /**
     * The percent uses integer division: 3 of 8 done gives 300 / 8 = 37. Full success builds the
     * pages. If every file has finished but some failed, a toast shows the error count and the
     * quiz is never built.
     */
    public void updateProgress(int total, int completed, int error){
        int progress = completed * 100 / total;
        mRingProgressBar.setProgress(progress);
        if(completed == total) {
            mRingProgressBar.setVisibility(View.INVISIBLE);
            initViews();
        } else if(completed + error == total) {
            mRingProgressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(PinduQuizActivity.this, "下载异常 " + error + "/" + total,
                Toast.LENGTH_SHORT).show();
        } else {
            // Downloads are still running, so the ring stays visible.
            mRingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only listDone drives the quiz flow; the other sound callbacks do nothing.
     */
    @Override
    public void soundNoneToPlay() {

    }

    @Override
    public void soundStarted() {

    }

    @Override
    public void soundStopped(boolean completed) {

    }

    /**
     * The two flags are checked separately, and each set flag is cleared and its action runs 500
     * ms later through a Handler.
     */
    @Override
    public void listDone() {
        if(waitForFillSound) {
            // 终于可以放下一个声音
            waitForFillSound = false;
            new Handler().postDelayed(() -> fillWordSound(), 500);
        }
        if(waitForNextPage) {
            waitForNextPage = false;
            new Handler().postDelayed(() -> goToNextPage(), 500);
        }
    }
}
