/*
 * Runs a paged word quiz in landscape: each entry becomes a page at one of four levels (plain
 * card, picture choice, word choice, letter spelling), followed by a closing page. Quiz data comes
 * from intent extras in one of two forms. A word-list response has its images and sounds
 * downloaded first, and the pager is built once the downloader reports every file done. A ready
 * quiz body is shown at once. Each page change builds a queue of sounds in playList, and
 * playSounds plays it one clip at a time through MediaPlayer's completion callback; answer
 * handlers log results, queue feedback sounds and, through soundCompleteAutoNext, let the end of
 * the queue turn the page.
 */
package com.ixlevex.hnm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.HQConst;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.QuizUtil;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.db.CommonWordAnswerLog;
import com.ixlevex.hnm.dao.db.EbbinghausLine;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.model.quiz.QuizData;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.server.DuduCustomWords;
import com.umeng.analytics.MobclickAgent;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements HQDownloadProgress so the downloader started in preDownloadData can report its counts
 * back to updateProgress.
 */
public class BookQuizActivity extends AppBaseActivity implements HQDownloadProgress {

    protected ViewPager viewPager;
    /**
     * Page views in pager order: one per entry of viewData plus a closing page at the end, so with
     * 5 entries positions 0 to 4 are quiz pages and 5 is the closing page.
     */
    protected List<View> viewList;
    /**
     * Quiz entries; a page index below viewData.size() maps to the entry at the same index, and
     * the option indexes stored in quiz point into this list.
     */
    protected List<QuizEntry> viewData;
    protected PagerAdapter pagerAdapter;
    protected RingProgressBar mRingProgressBar;

    protected String baseAudioUrl;
    protected String baseImgUrl;

    /**
     * Set in onCreate whenever an answerKey extra is present; then a wrong choice plays the
     * wrong-tap sound and moves on instead of allowing another try.
     */
    protected boolean answerOnce = false;

    /**
     * Highest level button shown when embedded: 1 hides buttons 2 and 3, 2 hides button 3, and 0
     * or anything from 3 up leaves all three visible.
     */
    private Integer maxLevel;

    // 问答数据
    protected String quizBody;
    /**
     * Word-list JSON; when longer than one character it takes precedence over quizBody and
     * supplies its own base URLs in parseAssertData.
     */
    protected String jsonBody;

    /**
     * Queue of sound names that playSounds plays in order; an entry that is a single space is
     * skipped.
     */
    protected List<String> playList;
    /**
     * Index of the next clip to play; playSounds increments it before starting a clip, so after
     * onPause it already points past the clip that was cut off.
     */
    protected int playListPosition;

    /** 点击顶部按钮时切换关卡 */
    protected View.OnClickListener topBtnClicked = v -> {
        // Level switching is ignored while an answer's sounds are due to turn the page, so the
        // views are not rebuilt under a pending automatic page change.
        if (this.soundCompleteAutoNext) {
            return;
        }
        topBtnClick(v);
    };

    // 翻页时,显示相关内容.
    private ViewPager.OnPageChangeListener vPageChanged = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Fires for swipes and for goToNextPage alike, so every page entry, the closing page
            // included, queues its sounds here.
            actionForPosition(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Picture-choice tap at level 1: the tapped view picks option slot 0 to 3 (any view other than
     * imageView2 to imageView4 counts as slot 0), the slot is mapped through the page's quiz row
     * to an entry index, and the answer is right only when that index equals the current page.
     * Example: on page 2 with quiz[2] = {5, 2, 7, 1}, tapping imageView2 gives entry 2, which is
     * right.
     */
    protected View.OnClickListener level1Clicked = v -> {
        // Taps are ignored while a right answer's feedback is playing toward the automatic page
        // turn.
        if (this.soundCompleteAutoNext) {
            return;
        }
        int idx = 0;
        if (v.getId() == R.id.imageView2) {
            idx = 1;
        } else if (v.getId() == R.id.imageView3) {
            idx = 2;
        } else if (v.getId() == R.id.imageView4) {
            idx = 3;
        }
        int curIdx = this.quiz[viewPager.getCurrentItem()][idx];
        playListPosition = 0;
        QuizEntry newData = viewData.get(curIdx);
        QuizEntry oldData = viewData.get(viewPager.getCurrentItem());
        Integer wordId = oldData.getWordId();
        String word = oldData.getTitle().getEn();
        if (viewPager.getCurrentItem() == curIdx) {
            CommonAnswerLog.logAnswer(answerKey, answerId, answerType, viewPager.getCurrentItem(), 1);
            CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, wordId, word, 1);
            // correct
            v.setBackgroundResource(R.drawable.border_green);
            playList = new ArrayList<>();
            // notAppendSound suppresses only the praise clip; the entry's word sound is still
            // queued.
            if (!this.notAppendSound) {
                playList.add(HQConst.GREAT);
            }
            playList.add(newData.getVoice().getEn());
            tipAndGoNext(true);
        } else {
            CommonAnswerLog.logAnswer(answerKey, answerId, answerType, viewPager.getCurrentItem(), 0);
            CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, wordId, word, 0);
            // wrong
            v.setBackgroundResource(R.drawable.border_red);
            playList = new ArrayList<>();
            // In a logged answer session only one try is allowed, so the wrong-tap sound plays and
            // the page still advances; otherwise the tapped entry's word is spoken and the page
            // stays for another try.
            if (answerOnce) {
                playList.add(HQConst.TAP_WRONG);
                tipAndGoNext(true);
            } else {
                playList.add(HQConst.O_IT_IS);
                playList.add(newData.getVoice().getEn());
                tipAndGoNext(false);
            }
        }
        // The review log records the current page's word, not the tapped one, with 1 for right and
        // 0 for wrong.
        logEbhs(oldData, EbbinghausLine.EbbinghausLineWordSound, viewPager.getCurrentItem() == curIdx ? 1 : 0);
    };

    /**
     * Word-choice tap at level 2, mapping slots through quiz like level1Clicked, but it always
     * queues the praise clip on a right answer.
     */
    protected View.OnClickListener level2Clicked = v -> {
        if (this.soundCompleteAutoNext) {
            return;
        }
        int idx = 0;
        if (v.getId() == R.id.textView2) {
            idx = 1;
        } else if (v.getId() == R.id.textView3) {
            idx = 2;
        } else if (v.getId() == R.id.textView4) {
            idx = 3;
        }
        // A tapped slot beyond the length of the page's quiz row is ignored.
        if (idx >= this.quiz[viewPager.getCurrentItem()].length) {
            return;
        }
        int curIdx = this.quiz[viewPager.getCurrentItem()][idx];
        playListPosition = 0;
        QuizEntry newData = viewData.get(curIdx);
        QuizEntry oldData = viewData.get(viewPager.getCurrentItem());
        Integer wordId = oldData.getWordId();
        String word = oldData.getTitle().getEn();
        if (viewPager.getCurrentItem() == curIdx) {
            CommonAnswerLog.logAnswer(answerKey, answerId, answerType, viewPager.getCurrentItem(), 1);
            CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, wordId, word, 1);
            v.setBackgroundResource(R.drawable.border_green);
            playList = new ArrayList<>();
            playList.add(HQConst.GREAT);
            playList.add(newData.getVoice().getEn());
            tipAndGoNext(true);
        } else {
            CommonAnswerLog.logAnswer(answerKey, answerId, answerType, viewPager.getCurrentItem(), 0);
            CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, wordId, word, 0);
            v.setBackgroundResource(R.drawable.border_red);
            playList = new ArrayList<>();
            if (answerOnce) {
                playList.add(HQConst.TAP_WRONG);
                tipAndGoNext(true);
            } else {
                playList.add(HQConst.O_IT_IS);
                playList.add(newData.getVoice().getEn());
                tipAndGoNext(false);
            }
        }
        logEbhs(oldData, EbbinghausLine.EbbinghausLineWordCard, viewPager.getCurrentItem() == curIdx ? 1 : 0);
    };

    /**
     * Records one review-log line for the entry, carrying a JSON object with the word, the base
     * audio URL and full sound and image URLs. A relative name gets its base prepended, so a sound
     * named w.mp3 becomes baseAudioUrl followed by w.mp3, while a value HQUtil.isUrl accepts is
     * kept as is.
     */
    private void logEbhs(QuizEntry data, EbbinghausLine line, int isRight) {
        Map<String, String> map = new HashMap<>();
        String word = data.getTitle().getEn();
        map.put("word", word);
        map.put("baseUrl", baseAudioUrl);
        String sound = data.getVoice().getEn();
        if (!HQUtil.isUrl(sound)) {
            sound = baseAudioUrl + sound;
        }
        String img = data.getImage();
        if (!HQUtil.isUrl(img)) {
            img = baseImgUrl + img;
        }
        map.put("sound", sound);
        map.put("img", img);
        String json = JSON.toJSONString(map);
        EbbinghausLog.logLine(this, line, 0L, word, img, json, isRight);
    }

    /**
     * Clear button at level 3 resets the spelling field through clearToInput.
     */
    protected View.OnClickListener level3ClearClicked = v -> {
        if (this.soundCompleteAutoNext) {
            return;
        }
        clearToInput();
    };

    /**
     * Letter tap at level 3: the letter's own sound is queued and the letter is appended through
     * QuizUtil.appendWord; taps stop counting once the displayed length, as measured by
     * QuizUtil.displayWordLength, reaches the word's length.
     */
    protected View.OnClickListener level3AlphaClicked = v -> {
        if (this.soundCompleteAutoNext) {
            return;
        }
        QuizEntry data = viewData.get(viewPager.getCurrentItem());
        Integer wordId = data.getWordId();
        String word = data.getTitle().getEn();
        String correctAlpha = data.getTitle().getEn();
        Button alpha = (Button) v;
        TextView tv = viewList.get(viewPager.getCurrentItem()).findViewById(R.id.quiz_text_view);
        if (QuizUtil.displayWordLength(tv.getText().toString()) >= correctAlpha.length()) {
            return;
        }
        playList = new ArrayList<>();
        playListPosition = 0;
        playList.add(alpha.getText().toString());
        String newTxt = QuizUtil.appendWord(tv.getText().toString(), alpha.getText().toString());
        tv.setText(newTxt);
        // The comparison ignores case, so typing CAT for the word cat counts as right. A right
        // answer stops any clip still playing and arms the automatic page turn after the letter
        // clip, the praise clip and the word's sound.
        if (newTxt.equalsIgnoreCase(correctAlpha)) {
            CommonAnswerLog.logAnswer(answerKey, answerId, answerType, viewPager.getCurrentItem(), 1);
            CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, wordId, word, 1);
            logEbhs(data, EbbinghausLine.EbbinghausLineWordSpell, 1);
            tv.setTextColor(Color.GREEN);
            playList.add(HQConst.GREAT);
            playList.add(data.getVoice().getEn());
            if (this.mp != null) {
                if (this.mp.isPlaying()) {
                    this.mp.stop();
                }
                this.mp.reset();
                this.mp.release();
                mp = null;
            }
            soundCompleteAutoNext = true;
        } else if (QuizUtil.displayWordLength(newTxt) == correctAlpha.length()){
            CommonAnswerLog.logAnswer(answerKey, answerId, answerType, viewPager.getCurrentItem(), 0);
            CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, wordId, word, 0);
            tv.setTextColor(Color.RED);
        }
        playSounds();
    };

    /**
     * When false, the top level-button bar is hidden in onCreate.
     */
    protected boolean isEmbed = false;
    /**
     * Suppresses the spoken prompts inserted before a page's sounds and the praise clip after a
     * level 1 right answer.
     */
    protected boolean notAppendSound = false;

    // 4种类型卡片的数据
    protected Integer[][] quiz;
    /**
     * Per page, the shuffled input pieces built in prepareQuizData and handed to
     * QuizUtil.layoutLevel3.
     */
    protected List<List<String>> wordsList;

    public String getBaseImgUrl() {
        return baseImgUrl;
    }

    public String getBaseAudioUrl() {
        return baseAudioUrl;
    }

    protected int level = 0; // 0:只有图文的学员卡片 | 1:图文和4选1 | 2:图片和4选1 | 3:图片下面字母拼写

    protected MediaPlayer mp;

    /**
     * While true, answer and level taps are ignored, and when the sound queue runs out the pager
     * moves to the next page and the flag is cleared.
     */
    protected boolean soundCompleteAutoNext = false;

    /**
     * Set when a level 3 page starts so that, once its intro sounds finish, the fully shown word
     * is swapped for the input form; clearToInput resets it, so later queues on the page do not
     * clear again.
     */
    protected boolean waitForClear = false;

    /**
     * Reads the session from intent extras, with level defaulting to 1 and maxLevel to 0, wires
     * the buttons, then loads the quiz data, which builds the pager either right away or after
     * downloads finish.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_quiz);
        viewPager = findViewById(R.id.quiz_viewpager);
        isEmbed = getIntent().getBooleanExtra("isEmbed", false);
        notAppendSound = getIntent().getBooleanExtra("notAppendSound", false);
        level = getIntent().getIntExtra("level", 1);
        maxLevel = getIntent().getIntExtra("maxLevel", 0);
        baseAudioUrl = getIntent().getStringExtra("baseAudioUrl");
        baseImgUrl = getIntent().getStringExtra("baseImgUrl");
        quizBody = getIntent().getStringExtra("quizBody");
        jsonBody = getIntent().getStringExtra("jsonBody");
        answerKey = getIntent().getStringExtra("answerKey");
        answerType = getIntent().getStringExtra("answerType");
        answerId = getIntent().getIntExtra("answerId", 0);
        if (answerKey != null) {
            answerOnce = true;
        }
        if (! isEmbed) {
            findViewById(R.id.top_buttons).setVisibility(View.GONE);
        } else {
            Button btn1 = findViewById(R.id.button1);
            Button btn2 = findViewById(R.id.button2);
            Button btn3 = findViewById(R.id.button3);
            btn1.setOnClickListener(topBtnClicked);
            btn2.setOnClickListener(topBtnClicked);
            btn3.setOnClickListener(topBtnClicked);
            if (maxLevel > 0) {
                if (maxLevel < 3) {
                    btn3.setVisibility(View.INVISIBLE);
                }
                if (maxLevel < 2) {
                    btn2.setVisibility(View.INVISIBLE);
                }
            }
        }
        this.findViewById(R.id.back_button).setOnClickListener(v -> {
            finish();
        });
        mRingProgressBar = findViewById(R.id.progress_bar);
        HQUtil.initImg(this);
        parseAssertData();
    }

    /**
     * Rebuilds the page views and adapter for the current level and queues the first page's
     * sounds; it runs on first load and after each level switch.
     */
    private void initViews() {
        setViewDataList();
        actionForPosition(0);
        pagerAdapter = new PagerAdapter() {
            // 显示多少个page
            @Override
            public int getCount() {
                return viewList.size();
            }

            // 销毁position位置的界面
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(viewList.get(position));
            }

            // 初始化position位置的界面
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return viewForPosition(container, position);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged drop and re-create every page, which a
                // level switch needs because all views are inflated anew.
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

        };
        viewPager.setAdapter(pagerAdapter);
        // Removing before adding keeps a single listener when initViews runs again on a level
        // switch.
        viewPager.removeOnPageChangeListener(vPageChanged);
        viewPager.addOnPageChangeListener(vPageChanged);
    }

    /**
     * Stops and frees the current player before the new queue starts, so feedback does not overlap
     * the page's sounds; goNext decides whether the end of the queue turns the page.
     */
    protected void tipAndGoNext(boolean goNext) {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;
        }
        soundCompleteAutoNext = goNext;
        playSounds();
    }

    /**
     * Allows moving onto the closing page: with 5 entries, page 4 advances to page 5, the closing
     * page, and from page 5 nothing happens.
     */
    protected void goToNextPage() {
        if (viewPager.getCurrentItem() < viewData.size()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * The closing page only plays the success clip. At level 3 the full word is first shown in
     * black, and playSounds swaps it for the input form once the intro ends.
     */
    protected void actionForPosition(int position) {
        View curView = viewList.get(position);
        if (position >= viewData.size()) {
            playList = new ArrayList<>();
            playList.add(HQConst.SUCCESS);
            playListPosition = 0;
            playSounds();
            return;
        }
        QuizEntry data = viewData.get(position);
        soundForPage(data);
        if (level == 3) {
            TextView tv = curView.findViewById(R.id.quiz_text_view);
            tv.setText(data.getTitle().getEn());
            tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * Resets the current level 3 page to QuizUtil.displayWord of its word in black; on the closing
     * page it only clears waitForClear.
     */
    protected void clearToInput() {
        waitForClear = false;
        View curView = viewList.get(viewPager.getCurrentItem());
        int curIndex = viewPager.getCurrentItem();
        if (curIndex >= viewData.size()) {
            return;
        }
        QuizEntry data = viewData.get(curIndex);
        TextView tv = curView.findViewById(R.id.quiz_text_view);
        tv.setText(QuizUtil.displayWord(data.getTitle().getEn()));
        tv.setTextColor(Color.BLACK);
    }

    /**
     * Attaches the page view and fills it for the current level, passing the entries named by the
     * page's quiz row as options. Tapping the page replays its queue from index 1, which skips the
     * flip clip that soundForPage puts first.
     */
    protected View viewForPosition(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);

        if (position >= viewData.size()) {
            // The closing page logs the finished session once, with index 0 and a value of 1;
            // answerLoged keeps a re-created closing page from logging again.
            if (! answerLoged) {
                answerLoged = true;
                CommonAnswerLog.logAnswer(answerKey, answerId, answerType, 0, 1);
            }
            return view;
        }
        QuizEntry data = viewData.get(position);
        List<QuizEntry> others = new ArrayList<>();
        Integer[] rand = quiz[position];
        for (int i = 0; i < rand.length; i++) {
            others.add(viewData.get(rand[i]));
        }
        if (level == 0) {
            QuizUtil.layoutPage(container, position, this, view, data, getBaseImgUrl());
            view.setOnClickListener(v -> {
                playListPosition = 1;
                playSounds();
            });
        } else if (level == 1) {
            QuizUtil.layoutLevel1(container, position, this, view, data, others, level1Clicked, getBaseImgUrl());
            view.setOnClickListener(v -> {
                playListPosition = 1;
                playSounds();
            });
        } else if (level == 2) {
            QuizUtil.layoutLevel2(container, position, this, view, data, others, level2Clicked, getBaseImgUrl());
            view.setOnClickListener(v -> {
                playListPosition = 1;
                playSounds();
            });
        } else if (level == 3) {
            QuizUtil.layoutLevel3(wordsList.get(position), this, view, data, others, level3AlphaClicked, level3ClearClicked, getBaseImgUrl());
            view.setOnClickListener(v -> {
                playListPosition = 1;
                playSounds();
            });
        }

        return view;
    }

    /**
     * Builds the page's intro queue: a flip clip first, then at levels 0, 1 and 3 the entry's
     * audio list, with a spoken prompt between them at levels 1 to 3 unless notAppendSound is set;
     * level 2 queues no word audio. For example, level 1 with prompts gives FLIP, WHICH_IS, then
     * the entry's audio. Playback starts 500 ms later on the calling thread's looper.
     */
    protected void soundForPage(QuizEntry data) {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;
        }
        playList = null;
        if (level == 0) {
            playList = data.audioList();
            playList.add(0, HQConst.FLIP);
        } else if (level == 1) {
            playList = data.audioList();
            if (! notAppendSound) {
                playList.add(0, HQConst.WHICH_IS);
            }
            playList.add(0, HQConst.FLIP);
        } else if (level == 2) {
            playList = new ArrayList<>();
            playList.add(HQConst.FLIP);
            if (! notAppendSound) {
                playList.add(HQConst.WHAT_IS_IT);
            }
        } else if (level == 3) {
            playList = data.audioList();
            if (! notAppendSound) {
                playList.add(0, HQConst.SPELL);
            }
            playList.add(0, HQConst.FLIP);
            waitForClear = true;
        }
        playListPosition = 0;
        new Handler().postDelayed(() -> playSounds(), 500);
    }

    /**
     * Inflates one layout per entry for the current level, with any level other than 0, 1 or 2
     * using the spelling layout, and appends the closing page last.
     */
    protected void setViewDataList() {
        LayoutInflater mLi = getLayoutInflater();
        viewList = new ArrayList<>();
        for (int i = 0; i < viewData.size(); i++) {
            View view = null;
            if (level == 0) {
                view = mLi.inflate(R.layout.book_quiz_card, null);
            } else if (level == 1) {
                view = mLi.inflate(R.layout.book_quiz_l1, null);
            } else if (level == 2) {
                view = mLi.inflate(R.layout.book_quiz_l2, null);
            } else {
                view = mLi.inflate(R.layout.book_quiz_l3, null);
            }
            viewList.add(view);
        }
        View end = mLi.inflate(R.layout.book_quiz_end, null);
        viewList.add(end);

        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A button that matches none of the three leaves the level unchanged; the highlight drawables
     * are then updated and the views rebuilt.
     */
    protected void topBtnClick(View v) {
        Button btn1 = findViewById(R.id.button1);
        Button btn2 = findViewById(R.id.button2);
        Button btn3 = findViewById(R.id.button3);

        if (v.getId() == btn1.getId())
            level = 1;
        else if (v.getId() == btn2.getId())
            level = 2;
        else if (v.getId() == btn3.getId())
            level = 3;

        btn1.setForeground(getResources().getDrawable(level == 1 ? R.drawable.level_btn_1 : R.drawable.level_btn_4));
        btn2.setForeground(getResources().getDrawable(level == 2 ? R.drawable.level_btn_2 : R.drawable.level_btn_5));
        btn3.setForeground(getResources().getDrawable(level == 3 ? R.drawable.level_btn_3 : R.drawable.level_btn_6));

        setViewDataList();
        initViews();
    }

    protected void openUrl(String url) {
        String[] arr = url.split("/");
        String type = arr[0];
        if (! "open_card".equalsIgnoreCase(type) && ! "open_card_quiz".equalsIgnoreCase(type) && url.contains("://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    /**
     * Plays playList from playListPosition one clip at a time, chaining through the completion
     * listener. A name that HQConst.fileForSound maps to an asset is played from the app's assets;
     * any other name is joined to baseAudioUrl and played from the download cache when that file
     * exists, otherwise streamed from the URL.
     */
    protected void playSounds() {
        if (playList != null && playList.size() > playListPosition) {
            String soundFile = playList.get(playListPosition++);
            if (" ".equalsIgnoreCase(soundFile)) {
                playSounds();
            } else {
                try {
                    String localFile = HQConst.fileForSound(soundFile);
                    if (mp != null) {
                        mp.release();
                    }
                    mp = new MediaPlayer();
                    if (localFile == null) {
                        String url = baseAudioUrl + soundFile;
                        String cacheKey = CacheManager.cachePath(this, url);
                        File file = new File(cacheKey);
                        if (file.isFile()) {
                            mp.setDataSource(cacheKey);
                        } else {
                            Uri uri = Uri.parse(url);
                            mp.setDataSource(this, uri);
                        }
                    } else {
                        AssetFileDescriptor afd = getAssets().openFd(localFile);
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    }
                    mp.prepare();
					mp.setOnCompletionListener(mp1 -> {
						playSounds();
					});
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    playSounds();
                }
            }
        } else {
            // The flag is cleared before moving, so the next page's own queue ends without turning
            // the page again.
            if (soundCompleteAutoNext) {
                soundCompleteAutoNext = false;
                goToNextPage();
            }
            // At level 3 the end of the page's intro swaps the shown word for the input form.
            if (level == 3 && waitForClear) {
                clearToInput();
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        // Forces landscape whenever the activity comes back to the front.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        // An answer's sounds cut off by onPause play on from there, so the page still moves on.
        if (soundCompleteAutoNext) {
            playSounds();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getResources().getConfiguration().orientation!=Configuration.ORIENTATION_LANDSCAPE){
            int screenOrientation = getResources().getConfiguration().orientation;
        }
    }

    /**
     * Frees the player while the activity is hidden; playList and playListPosition are kept so
     * onResume can carry on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;
        }
    }

    /**
     * Two sources: word-list JSON, whose base URLs come from the response and whose files are
     * downloaded before updateProgress builds the views, or a quiz body that uses the base URLs
     * from the extras and builds the views at once. Both report a book event to analytics.
     */
    protected void parseAssertData() {
        if (jsonBody != null && jsonBody.length() > 1) {
            try {
                DuduCustomWords duduResp = JSON.parseObject(jsonBody, DuduCustomWords.class);
                this.viewData = duduResp.getData().getList();
                this.baseAudioUrl = duduResp.getData().getSoundUrl();
                this.baseImgUrl = duduResp.getData().getBaseUrl();
                MobclickAgent.onEvent(this, "book");
                preDownloadData();
                prepareQuizData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                this.viewData = JSON.parseObject(quizBody, QuizData.class).getData();
                MobclickAgent.onEvent(this, "book");
                prepareQuizData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initViews();
        }
    }

    /**
     * Queues one image URL and one sound URL per entry, so 10 entries give 20 downloads, and shows
     * the ring at 1 percent until progress arrives.
     */
    private void preDownloadData() {
        mRingProgressBar.setVisibility(View.VISIBLE);
        mRingProgressBar.setProgress(1);
        List<String> url = new ArrayList<>();
        for (QuizEntry entry : viewData) {
            url.add(baseImgUrl + entry.getImage());
            url.add(baseAudioUrl + entry.getVoice().getEn());
        }
        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, url, this);
    }

    private HQDownloader hqDownloader;

    /**
     * For each entry, stores the option indexes from HQUtil.getRandomArray(4, size, i) as its quiz
     * row, and shuffles QuizUtil.wordsForInput(word, 8) by repeatedly moving a randomly picked
     * element into a new list.
     */
    protected void prepareQuizData() {
        wordsList = new ArrayList<>(viewData.size());
        List<Integer> idx = new ArrayList<>(viewData.size());
        for (int i = 0; i < viewData.size(); i++) {
            idx.add(i);
        }
        quiz = new Integer[viewData.size()][4];
        for (int i = 0; i < viewData.size(); i++) {
            Integer[] rand = HQUtil.getRandomArray(4, viewData.size(), i);
            quiz[i] = rand;

            List<String> words = QuizUtil.wordsForInput(viewData.get(i).getTitle().getEn(), 8);
            List<String> rands = new ArrayList<>();

            while (words.size() > 0) {
                int ridx = new Random().nextInt(words.size());
                rands.add(words.get(ridx));
                words.remove(ridx);
            }

            wordsList.add(rands);
        }
    }

    /**
     * Progress is posted to the main looper so the ring and the pager are touched only on the UI
     * thread.
     */
    @Override
    public void HQDownloadProgressNotify(int ok, int fail, int total) {
        Log.d("progress", ok + " " + fail + " " + total);
        new Handler(Looper.getMainLooper()).post(() -> updateProgress(total, ok, fail));
    }

    /**
     * Shows ok as a percentage of total, so 3 of 20 gives 15. Once every file has either finished
     * or failed, for example 18 ok and 2 failed of 20, the ring hides and the pager is built, so
     * failed files do not hold the quiz back.
     */
    public void updateProgress(int total, int ok, int fail) {
        mRingProgressBar.setProgress(ok * 100 / total);
        if (ok == total || (ok + fail) == total) {
            mRingProgressBar.setVisibility(View.INVISIBLE);
            initViews();
        } else {
            mRingProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
