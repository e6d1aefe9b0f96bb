/*
 * Shows a landscape pager of word cards fetched from a server, one page per word plus a closing
 * page, and plays each page's audio in sequence. loadData posts the URL from the intent, and
 * dataLoaded turns the reply into QuizEntry pages sorted by English word, each with a list of
 * definitions and sentences. initViews runs only after that, because the adapter and page
 * callbacks read viewData, viewList, detailList and detailPositionList. Selecting a page logs it
 * and queues its sounds, while a second per-page request fills shared maps of sentences, word
 * audio and translations that make words in a shown sentence tappable. The player mp and
 * playList/playListPosition are shared by every playback path, so starting a new list ends the one
 * in progress.
 */
package com.ixlevex.hnm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.HQConst;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.QuizUtil;
import com.ixlevex.hnm.common.SoundControll;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.db.CommonWordAnswerLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.ket.TrainingCardData;
import com.ixlevex.hnm.model.ket.TrainingCardResponse;
import com.ixlevex.hnm.model.ket.TrainingExplain;
import com.ixlevex.hnm.model.ket.TrainingSentence;
import com.ixlevex.hnm.model.ket.TrainingWord;
import com.ixlevex.hnm.model.ket.TrainingWordDetail;
import com.ixlevex.hnm.model.ket.TrainingWordSentence;
import com.ixlevex.hnm.model.ket.TrainingWordTranslate;
import com.ixlevex.hnm.model.ket.TrainingWordTranslateResponse;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.quiz.QuizTitle;
import com.ixlevex.hnm.model.quiz.QuizVoice;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Response;

/**
 * Implements SoundControll so this activity can be handed to SoundPlayer when a word is tapped;
 * its four callbacks at the end of the class do nothing.
 */
public class KetCardActivity extends AppBaseActivity implements SoundControll {

    /**
     * Single player for the page playlist; playSounds releases it and makes a new one for each
     * item, and onPause and soundForPage release it and set it to null.
     */
    protected MediaPlayer mp;
    /**
     * When true, the end of a playlist turns to the next page and clears the flag; it starts false
     * and this class only ever clears it.
     */
    protected boolean soundCompleteAutoNext = false;

    protected ViewPager viewPager;
    private RingProgressBar progressBar;
    protected String jsonUrl;
    protected PagerAdapter pagerAdapter;
    /**
     * Pages 0 to size-1 in sorted word order; viewList holds one extra view for the closing page,
     * so an index equal to viewData.size() means the closing page.
     */
    protected List<QuizEntry> viewData;
    private TrainingCardData data;
    /**
     * Keyed by English word, not by page index, so two entries with the same word share one list.
     */
    protected Map<String, List<TrainingWordDetail>> detailList;
    /**
     * Indexed by page and holds the detail shown on each card; every value starts at 0 and changes
     * only through switchDetail.
     */
    protected List<Integer> detailPositionList;
    protected List<List<String>> wordsList; // 1 array for 1 word, containing a word or char
    protected Integer quiz[][];// to show with words list, quiz item=>4 words, each item=>random ordered array of keys of view data

    protected List<String> playList;
    /**
     * Index of the next playList item; playSounds advances it before starting the player, so it is
     * 1 while the first sound plays.
     */
    protected int playListPosition;
    ProgressDialog progressDialog;

    protected String bgColor;
    protected List<View> viewList;

    /**
     * Prefix for playlist entries that are neither bundled sounds nor full URLs, taken from the
     * card data's word_base_url.
     */
    protected String baseAudioUrl;
    /**
     * Sentence text to its sentence data, filled by translateLoaded; showDetail looks up the shown
     * detail text here to decide whether its words become clickable.
     */
    private Map<String, TrainingWordSentence> allSentence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ket_card);

        viewPager = findViewById(R.id.quiz_viewpager);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        viewPager.setBackgroundColor(Color.WHITE);

        jsonUrl = getIntent().getStringExtra("url");
        // answerKey, answerType and answerId are inherited and are passed to the answer logs on
        // every page change; answerId is 0 when the intent lacks it.
        answerKey = getIntent().getStringExtra("answerKey");
        answerType = getIntent().getStringExtra("answerType");
        answerId = getIntent().getIntExtra("answerId", 0);
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> finish());
        HQUtil.initImg(this);
        // These maps must exist before loadData, since the replies and page bindings read them.
        translateState = new HashMap<>();
        wordToMp3 = new HashMap<>();
        wordToTranslate = new HashMap<>();
        allSentence = new HashMap<>();
        // Views are built only once the data arrives, so until then viewPager has no adapter.
        loadData(jsonUrl);
    }

    private void initViews() {
        // viewList must be filled before actionForPosition(0) and before the adapter counts pages;
        // for example 5 words give 6 views, the last being the closing page.
        setViewDataList();

        // ViewPager does not call onPageSelected for the first page when the adapter is set, so
        // page 0's logging and sounds are started here by hand.
        actionForPosition(0);

        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Views live in viewList and are reused, so this only detaches them;
                // instantiateItem adds the same view back and rebinds it.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return viewForPosition(container, position);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged recreate every page, so each is rebound
                // through viewForPosition.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                actionForPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Index viewData.size() is the closing page, so from the last word card this moves to the
     * closing page, and on the closing page it does nothing.
     */
    protected void goToNextPage() {
        if (viewPager.getCurrentItem() < viewData.size()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Runs each time a page becomes current: word pages log the page index and the word, then
     * queue the page audio, while the closing page plays only the success sound.
     */
    protected void actionForPosition(int i) {
        View view = viewList.get(i);
        if (i >= viewData.size()) { // end page
            playList = new ArrayList<>();
            playList.add(HQConst.SUCCESS);
            playListPosition = 0;
            playSounds();
            return;
        }
        QuizEntry entry = viewData.get(i);
        CommonAnswerLog.logAnswer(answerKey, answerId, answerType, i, 1);
        CommonWordAnswerLog.logAnswer(answerKey, answerId, answerType, entry.getWordId(), entry.getTitle().getEn(), 1);
        soundForPage(entry);
    }

    /**
     * Called by the adapter whenever a page is created or recreated; it adds the cached view and
     * rebinds texts and listeners each time.
     */
    protected View viewForPosition(ViewGroup container, final int i) {
        View view = viewList.get(i);
        container.addView(view);

        if (i >= viewData.size()) { // end page
            return view;
        }

        QuizEntry entry = viewData.get(i);
        QuizUtil.layoutKetCard(container, i, this, view, entry, data.getImg_base_url());

        // Tapping the card replays its playlist from index 1, skipping index 0, which soundForPage
        // fills with the flip sound.
        view.setOnClickListener(v -> {
            playListPosition = 1;
            playSounds();
        });
        final Button nextBtn = view.findViewById(R.id.btn_next);
        final Button prevBtn = view.findViewById(R.id.btn_prev);
        final Button playBtn = view.findViewById(R.id.btn_play);
        final TextView pagerBtn = view.findViewById(R.id.btn_page);
        final TextView detailTv = view.findViewById(R.id.card_detail);
        nextBtn.setOnClickListener(v -> switchDetail(i, true));
        prevBtn.setOnClickListener(v -> switchDetail(i, false));
        playBtn.setOnClickListener(v -> playDetail(i));
        detailTv.setOnClickListener(v -> playDetail(i));
        // The first detail is set here at once; showDetail below then replaces it with the saved
        // position and any clickable words.
        List<TrainingWordDetail> detail = detailList.get(entry.getTitle().getEn());
        if (detail.size() > 0) {
            TrainingWordDetail d = detail.get(0);
            detailTv.setText(d.getPrefix() + d.getText());
            pagerBtn.setText("1/" + detail.size());
            nextBtn.setVisibility(View.VISIBLE);
            prevBtn.setVisibility(View.VISIBLE);
            pagerBtn.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.VISIBLE);
        } else {
            detailTv.setText("");
            pagerBtn.setText("");
            nextBtn.setVisibility(View.INVISIBLE);
            prevBtn.setVisibility(View.INVISIBLE);
            pagerBtn.setVisibility(View.INVISIBLE);
            playBtn.setVisibility(View.INVISIBLE);
        }
        // Hides the translation view, which belongs to the activity and not to the card, so a
        // rebuilt page starts with no translation shown.
        showTranslate(null);
        // The word request is sent at most once per page index; later rebuilds reuse the shared
        // maps.
        loadTranslate(i);
        // 重建的卡片显示它保存的那一条（位置和可点的单词）
        showDetail(i);

        return view;
    }

    private void switchDetail(int i, boolean forward) {
        View view = viewList.get(i);
        QuizEntry entry = viewData.get(i);
        List<TrainingWordDetail> detail = detailList.get(entry.getTitle().getEn());
        // Wraps around at both ends: with 3 details, forward from 2 gives 0 and back from 0 gives
        // 2.
        Integer position = detailPositionList.get(i) + (forward ? 1 : -1);
        if (position >= detail.size()) {
            position = 0;
        }
        if (position < 0) {
            position = detail.size() - 1;
        }
        detailPositionList.set(i, position);
        showDetail(i);
    }

    /**
     * Page index to 1 once its word request has been sent; entries are never removed, so each page
     * sends its request once per activity.
     */
    private Map<Integer, Integer> translateState;

    private void loadTranslate(int i) {
        if (translateState.get(i) != null) {
            return;
        }
        translateState.put(i, 1);
        QuizEntry entry = viewData.get(i);
        ServerDataDaoImpl sdd = new ServerDataDaoImpl();
        sdd.ket_word_data(this, entry.getWordId(), new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String body = response.body().string();
                String decoded = ServerDataDao.checkAndDecode(body);
                TrainingWordTranslateResponse wordTranslateResponse = JSON.parseObject(decoded, TrainingWordTranslateResponse.class);
                // The callback runs off the main thread, so the view updates are posted to the
                // main looper. A reply without data leaves the page as it is.
                if (wordTranslateResponse.getData() != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        translateLoaded(i, wordTranslateResponse.getData());
                    });
                }
            }

            @Override
            public void failed(IOException e) {
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    private Map<String, String> wordToMp3;
    private String baseUrl;
    private String lastWord;
    private Map<String, String> wordToTranslate;

    /**
     * Merges one word's reply into the shared maps, so later replies add to or overwrite earlier
     * words; baseUrl becomes this reply's word_base_url and prefixes the audio of every tapped
     * word.
     */
    final void translateLoaded(int i, TrainingWordTranslate data) {
        this.baseUrl = data.getWord_base_url();
        for (TrainingWordSentence sentence : data.getSentences()) {
            allSentence.put(sentence.getSentence(), sentence);
            if (sentence.getWords() != null) {
                for (Map<String, String> entry : sentence.getWords()) {
                    // Each map pairs a word as written in the sentence with its audio name; putAll
                    // keeps the newest value for a repeated word.
                    wordToMp3.putAll(entry);
                }
            }
        }
        wordToTranslate.putAll(data.getTranslate());
        // Redraws page i so that a sentence now present in allSentence gets clickable words.
        showDetail(i);
    }

    /**
     * Hides the translation first, so a null word or a word without a translation leaves it
     * hidden; lookup uses the lowercased word while the text shows it as tapped, so "Apple" finds
     * the "apple" entry.
     */
    private void showTranslate(String word) {
        TextView translateTv = findViewById(R.id.dictTextView);
        translateTv.setVisibility(View.INVISIBLE);
        if (word == null) {
            return;
        }
        String lc = word.toLowerCase();
        if (wordToTranslate.get(lc) != null) {
            translateTv.setVisibility(View.VISIBLE);
            translateTv.setOnClickListener(v -> {
                v.setVisibility(View.INVISIBLE);
            });
            translateTv.setText(word + " " + wordToTranslate.get(lc));
        }

    }

    /**
     * Plays only the sound of the detail now selected on page i, replacing any page playlist in
     * progress.
     */
    private void playDetail(int i) {
        playList = new ArrayList<>();
        QuizEntry entry = viewData.get(i);
        TrainingWordDetail p = detailList.get(entry.getTitle().getEn()).get(detailPositionList.get(i));
        playList.add(p.getSound());
        playListPosition = 0;
        playSounds();
    }

    private void showDetail(int i) {
        View view = viewList.get(i);
        final TextView pagerBtn = view.findViewById(R.id.btn_page);
        final TextView detailTv = view.findViewById(R.id.card_detail);
        QuizEntry entry = viewData.get(i);
        List<TrainingWordDetail> detail = detailList.get(entry.getTitle().getEn());
        Integer position = detailPositionList.get(i);
        // If the word has no detail list or the list is shorter than the saved position, only the
        // page counter is cleared and the text is left as it is.
        if (detail != null && detail.size() > position) {
            TrainingWordDetail d = detail.get(position);
            TrainingWordSentence sentence = allSentence.get(d.getText());
            // The counter is one-based: position 0 of 4 details shows "1/4".
            pagerBtn.setText((position + 1) + "/" + detail.size());
            String text = d.getPrefix() + d.getText();
            if (sentence == null) {
                detailTv.setOnClickListener(v -> {
                    playDetail(i);
                });

                detailTv.setText(text);
            } else {
                // With clickable words, taps on the text go to the word spans instead of replaying
                // the detail.
                detailTv.setOnClickListener(null);
                // The prefix length marks where the sentence starts in the shown text: 10 for
                // "Sentence:\n" and 12 for "Definition:\n".
                textSpanSetting(sentence, detailTv, d.getPrefix().length(), text);
            }
        } else {
            pagerBtn.setText("");
        }
    }

    /**
     * Stops and frees the current player, then queues the flip sound ahead of the entry's audio
     * and starts playback after 500 ms.
     */
    protected void soundForPage(QuizEntry entry) {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.reset();
            mp.release();
            mp = null;
        }
        playList = null;
        playList = entry.audioList();
        // Inserting at the front requires audioList() to return a list that can be changed.
        playList.add(0, HQConst.FLIP);
        playListPosition = 0;
        // new Handler() binds to the calling thread's looper; this runs from dataLoaded and
        // onPageSelected, both on the main thread.
        new Handler().postDelayed(() -> {
            playSounds();
        }, 500);
    }

    /**
     * Inflates one card per word and the closing view last; inflating with a null parent is needed
     * because viewForPosition adds each view to the pager container later.
     */
    protected void setViewDataList() {
        LayoutInflater inflater = getLayoutInflater();

        viewList = new ArrayList<View>();
        for (int i = 0; i < viewData.size(); i++) {
            View view = inflater.inflate(R.layout.ket_quiz_card, null);
            viewList.add(view);
        }
        View view = inflater.inflate(R.layout.book_quiz_end, null);
        viewList.add(view);
        // On the first build the adapter is still null, so this only matters when the views are
        // rebuilt later.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Plays playList one item at a time: each completion calls this again for the next item, and a
     * failing item is skipped by calling it again at once, since the position has already moved
     * past it.
     */
    protected void playSounds() {
        if (playList != null && playList.size() > playListPosition) {
            String audio = playList.get(playListPosition++);

            try {
                // A non-null result names a bundled asset; otherwise the entry is a full URL or a
                // name relative to baseAudioUrl.
                String fileForSound = HQConst.fileForSound(audio);
                // The player of the sound before (finished or failed) is released first.
                if (mp != null) {
                    mp.release();
                }
                mp = new MediaPlayer();
                if (fileForSound == null) { // not a bundled sound
                    if (!HQUtil.isUrl(audio)) {
                        audio = this.baseAudioUrl + audio;
                    }
                    String path = CacheManager.cachePath(this, audio);
                    // A cached copy on disk is played if present; otherwise the URI is opened
                    // directly.
                    if (new File(path).isFile()) {
                        mp.setDataSource(path);
                    } else {
                        Uri uri = Uri.parse(audio);
                        mp.setDataSource(this, uri);
                    }
                } else {
                    AssetFileDescriptor afd = getAssets().openFd(fileForSound);
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    afd.close();
                }
                // prepare() is synchronous, so for a remote source the calling thread waits until
                // the player is ready.
                mp.prepare();
                mp.setOnCompletionListener((mp) -> {
                    playSounds();
                });
                mp.start();
            } catch (IOException e) {
                e.printStackTrace();
                playSounds();
            }
        } else { // end of sound list
            // The flag is cleared before turning, so one finished list turns at most one page.
            if (soundCompleteAutoNext) {
                soundCompleteAutoNext = false;
                goToNextPage();
            }
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onResume() {
        // Forces landscape every time the activity resumes.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the page audio when the activity leaves the foreground; resuming does not restart
        // it.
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
     * The dialog stays up until a reply arrives; a reply without data or a network failure
     * dismisses it, and a failure also shows a toast with the error text.
     */
    protected void loadData(String url) {
        progressDialog = ProgressDialog.show(this, "", "正在加载...");

        ServerDataDaoImpl sdd = new ServerDataDaoImpl();
        sdd.post(this, url, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String body = response.body().string();
                // The decoded text is parsed as JSON into TrainingCardResponse on the callback
                // thread, and only dataLoaded is posted to the main thread.
                String decoded = ServerDataDao.checkAndDecode(body);
                TrainingCardResponse trainingCardResponse = JSON.parseObject(decoded, TrainingCardResponse.class);
                if (trainingCardResponse.getData() != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        dataLoaded(trainingCardResponse.getData());
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(() -> progressDialog.dismiss());
                }
            }

            @Override
            public void failed(IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(KetCardActivity.this, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Builds one QuizEntry per word plus its detail list, definitions first and then sentences,
     * each sound prefixed with its base URL; a word with 2 explanations and 1 sentence gets 3
     * details, shown as 1/3 to 3/3.
     */
    final void dataLoaded(TrainingCardData data) {
        progressDialog.dismiss();
        this.data = data;
        this.baseAudioUrl = data.getWord_base_url();
        List<QuizEntry> newViewData = new ArrayList<>();
        Map<String, List<TrainingWordDetail>> newDetail = new HashMap<>();
        List<Integer> newPosition = new ArrayList<>();
        for (TrainingWord row : data.getWords()) {
            QuizEntry entry = new QuizEntry();
            entry.setAutoFit(true);
            entry.setImage(row.getImage());
            entry.setWordId(row.getWord_id());
            QuizTitle title = new QuizTitle();
            title.setEn(row.getWord());
            entry.setTitle(title);
            QuizVoice voice = new QuizVoice();
            voice.setEn(row.getSound());
            entry.setVoice(voice);
            newViewData.add(entry);
            List<TrainingWordDetail> d = new ArrayList<>();
            // The explain and sentence maps are keyed by word id, so a missing key only means
            // fewer details for that word.
            if (data.getExplain().get(row.getWord_id()) != null) {
                for (TrainingExplain e : data.getExplain().get(row.getWord_id())) {
                    TrainingWordDetail p = new TrainingWordDetail();
                    p.setSound(this.data.getExplain_base_url() + e.getSound());
                    p.setPrefix("Definition:\n");
                    p.setText(e.getWord_explain());
                    p.setWord(row.getWord());
                    d.add(p);
                }
            }
            if (data.getSentence().get(row.getWord_id()) != null) {
                for (TrainingSentence s : data.getSentence().get(row.getWord_id())) {
                    TrainingWordDetail p = new TrainingWordDetail();
                    p.setSound(this.data.getSentence_base_url() + s.getSound());
                    p.setText(s.getSentence());
                    p.setPrefix("Sentence:\n");
                    p.setWord(row.getWord());
                    d.add(p);
                }
            }
            // Keyed by word text, so a repeated word replaces the earlier word's list.
            newDetail.put(row.getWord(), d);
            newPosition.add(0);
        }
        this.detailList = newDetail;
        this.detailPositionList = newPosition;
        this.viewData = newViewData;
        // Sorting after the position list is built keeps pages and positions matched, because
        // every position is still 0.
        Collections.sort(viewData, new Comparator<QuizEntry>() {
            @Override
            public int compare(QuizEntry o, QuizEntry t1) {
                return o.getTitle().getEn().compareTo(t1.getTitle().getEn());
            }
        });

        // Quiz data and views are built from the sorted order, so both must come after the sort.
        prepareQuizData();
        initViews();
    }

    /**
     * For each page i, stores the four indexes HQUtil.getRandomArray returns for i in quiz[i], and
     * a shuffled copy of QuizUtil.wordsForInput's pieces of the word in wordsList.
     */
    protected void prepareQuizData() {
        wordsList = new ArrayList<>(viewData.size());
        List<Integer> keysToShuffle = new ArrayList<>(viewData.size());
        for (int i = 0; i < viewData.size(); i++) {
            keysToShuffle.add(i);
        }
        quiz = new Integer[viewData.size()][4];
        for (int i = 0; i < viewData.size(); i++) {
            Integer quizKeys[] = HQUtil.getRandomArray(4, viewData.size(), i);
            quiz[i] = quizKeys;
            List<String> list = QuizUtil.wordsForInput(viewData.get(i).getTitle().getEn(), 8);
            List<String> arr_list = new ArrayList<>();
            // Takes a random element each round and removes it until the list is empty, so ["a",
            // "b", "c"] might become ["c", "a", "b"].
            while (list.size() > 0) {
                int index = new Random().nextInt(list.size());
                arr_list.add(list.get(index));
                list.remove(index);
            }
            wordsList.add(arr_list);
        }
        System.out.println(wordsList);
    }

    /**
     * Shows the text and makes each clickable word of the sentence a tappable span.
     *
     * @param sentence    the sentence with its words
     * @param textView    the text view to fill
     * @param startOffset where the sentence starts in the shown text
     * @param wholeText   the text to show
     */
    private void textSpanSetting(TrainingWordSentence sentence, TextView textView, int startOffset, String wholeText) {
        if (sentence.getWords() != null) {
            textView.setText(wholeText, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(wholeText);
        }
        if (sentence.getWords() != null) {
            Spannable sp = (Spannable) textView.getText();
            // Spans are placed by adding up word lengths from startOffset, so the words, taken in
            // order, must spell the sentence exactly; words "I", " ", "run" after a 10-character
            // prefix would cover 10–11, 11–12 and 12–15.
            int i = startOffset;
            for (Map<String, String> entry : sentence.getWords()) {
                for (String word : entry.keySet()) {
                    int len = word.length();
                    int end = i + len;
                    // words mapped to "0" are not clickable
                    if (!"0".equalsIgnoreCase(entry.get(word))) {
                        ClickableSpan span = getClickableSpan();
                        sp.setSpan(span, i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    i = end;
                }
            }

            // LinkMovementMethod is needed for taps to reach the spans' onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The span does not hold its word: onClick reads the tapped text from the TextView selection,
     * which LinkMovementMethod sets to the span's range when it is touched.
     */
    public ClickableSpan getClickableSpan() {
        return new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                int start = tv.getSelectionStart();
                int end = tv.getSelectionEnd();
                if (start > -1 && end > -1) {
                    String selectedWord = tv.getText().subSequence(start, end).toString();
                    Log.d("tapped on:", selectedWord + "/" + wordToMp3.get(selectedWord));
                    showTranslate(selectedWord);
                    // Audio lookup uses the word as written, while the translation lookup above
                    // lowercases it.
                    String mp3 = wordToMp3.get(selectedWord);
                    if (mp3 == null) {
                        return;
                    }
                    // Stops any word sound before the new one, passing this activity as the
                    // SoundControll for both calls.
                    SoundPlayer.stop(KetCardActivity.this, KetCardActivity.this);
                    String url = baseUrl + mp3;
                    SoundPlayer.play(KetCardActivity.this, url, KetCardActivity.this);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Clickable words are drawn black and without underline, so they look like the
                // rest of the sentence.
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * The SoundControll callbacks do nothing, so word playback leaves mp, playList and page
     * turning untouched.
     */
    @Override
    public void soundStopped(boolean complete) {

    }

    @Override
    public void soundStarted() {

    }

    @Override
    public void soundNoneToPlay() {

    }

    @Override
    public void listDone() {

    }
}
