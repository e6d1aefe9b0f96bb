/*
 * Shows a picture book as swipeable landscape pages, with the sounds, recordings and translations
 * for each page. onCreate wires the views and calls loadBookData, which fetches and decodes the
 * page JSON, picks a translation mode and calls preDownloadBook to cache every asset. Per-file
 * progress reaches updateProgress through HQDownloadProgressNotify, and with downloadNextAction 2
 * that builds the pages through initBookView. Each page change resets the shared playList,
 * playListPosition and MediaPlayer mp, which page buttons and tapped words also use. Quiz buttons
 * run the same download path with action 0 or 1 and then open BookQuizActivity instead.
 */
package com.ixlevex.hnm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.HQConst;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.NoScrollViewPager;
import com.ixlevex.hnm.common.PageUtil;
import com.ixlevex.hnm.common.RequestPermission;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.BookViewLog;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.db.DuduRecord;
import com.ixlevex.hnm.dao.db.EbbinghausLine;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.hnf.HnfFile;
import com.ixlevex.hnm.model.page.PageButton;
import com.ixlevex.hnm.model.page.PageData;
import com.ixlevex.hnm.model.page.PageItem;
import com.ixlevex.hnm.model.page.PageQuiz;
import com.ixlevex.hnm.model.page.PageText;
import com.ixlevex.hnm.model.quiz.QuizData;
import com.ixlevex.hnm.model.quiz.QuizEntry;
import com.ixlevex.hnm.model.server.DuduHuiben;
import com.ixlevex.hnm.model.server.DuduListEntrySaved;
import com.ixlevex.hnm.model.server.DuduTranslate;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.umeng.analytics.MobclickAgent;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

import org.litepal.LitePal;

/**
 * Implements HQDownloadProgress so the activity itself can be handed to HQDownloader as the
 * listener for its download progress.
 */
public class BookViewActivity
    extends AppBaseActivity
    implements HQDownloadProgress
{
    /**
     * Assigned on the main thread once loadBookData's response is parsed, so it is null until
     * then; preDownloadBook, initBookView and openUrl all read it.
     */
    protected PageData pageData;
    protected NoScrollViewPager viewPager;
    protected List<View> viewList;
    /**
     * The page list, set only when the book's downloads complete; its indexes match viewList and
     * the ViewPager positions.
     */
    protected List<PageItem> viewData;
    protected String json;
    protected String jsonUrl;
    protected View.OnClickListener btnClicked;
    protected MediaPlayer mp;
    /**
     * Each map's "file" entry is a sound path; playSounds plays the entries in order starting at
     * playListPosition.
     */
    protected List<Map<String,String>> playList;
    /**
     * Index of the next entry to play; playSounds increments it as it takes an entry, so setting
     * it to 0 restarts the list.
     */
    protected int playListPosition;
    protected TextView loadingTextView;
    protected RingProgressBar mRingProgressBar;
    /**
     * Deduplicated absolute URLs that processDownloadTask hands to HQDownloader for the per-file
     * download.
     */
    List<String> uniq;
    protected String baseUrl;
    protected String baseAudioUrl;
    protected String baseImgUrl;
    protected String quizBody;
    protected Button playBtn;
    protected int width, height;
    /**
     * Set just before a download starts and read only by updateProgress once every file has
     * arrived; preDownloadBook sets 2 and openUrl sets 0 or 1.
     */
    protected int downloadNextAction = 0;
    protected String bgColor;
    protected TextView recordingView;
    protected MediaRecorder mRecorder = null;
    /**
     * Is 1 between the long press that starts a recording and the click that ends it, so a plain
     * tap on the record button saves nothing.
     */
    protected int isLongClick = 0;
    /**
     * Name of the current recording inside the cache directory, made unique with the current time
     * in milliseconds.
     */
    protected String FileName = null;
    protected String book = null;
    /**
     * Kept apart from mp, so replaying a recording is not stopped by clearMediaPlayer and does not
     * end the book's sound chain.
     */
    protected MediaPlayer mPlayer;
    protected DuduRecord lastRecord;
    protected String translateString;
    protected Button startRecord;
    protected Button playRecord;
    protected Button tranButton;
    TranslatWordController translatWordController;
    /**
     * Maps each word on the current page to its sound file; pageSelected rebuilds it and the
     * clickable word span reads it.
     */
    protected Map<String, String>wordToMp3;
    private ProgressDialog progressDialog;
    /**
     * A non-null value also tells processDownloadTask that the per-file download has already
     * started.
     */
    private HQDownloader hqDownloader;

    protected SegmentControl mSegmentHorzontal;

    private Typeface lexendDecaRegular;
    private Typeface lexendDecaBold;

    public String getBaseUrl(){
        return baseUrl;
    }

    /**
     * Each font is loaded from assets on first use and cached in its field, so later calls reuse
     * the same Typeface.
     */
    public Typeface getLexendDecaBold(){
        if(lexendDecaBold == null){
            lexendDecaBold =Typeface.createFromAsset(getAssets(),"LexendDeca-Bold.ttf");
        }
        return lexendDecaBold;
    }
    public Typeface getLexendDecaRegular(){
        if(lexendDecaRegular == null){
            lexendDecaRegular = Typeface.createFromAsset(getAssets(), "LexendDeca-Regular.ttf");
        }
        return lexendDecaRegular;
    }

    private int repeatTimes = 2;
    private int readerMode;
    private int repeatIntervalMs = 2000;
    private int pageIntervalMs = 2000;
    private int playRateIndex = 2;
    /**
     * playRateIndex picks the speed used in reader mode 1; the default index 2 gives 1.0, and
     * index 4 gives 1.5.
     */
    private float[] playRates = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f};
    private int numRepeatIndex = 0;
    private int numPageIndex = 0;

    /**
     * The segment control starts hidden, and tapping a segment switches the reader mode. A stored
     * playRateIndex is read with -1 as the fallback, and any negative result becomes 2, the normal
     * 1.0 speed. The other settings are read from DuduConfig.
     */
    private void initAutoPlaySetting(){
        mSegmentHorzontal = findViewById(R.id.segment_control);
        mSegmentHorzontal.setVisibility(View.INVISIBLE);
        mSegmentHorzontal.setOnSegmentControlClickListener(index->{
            switchReaderMode(index);
        });
        playRateIndex = DuduConfig.getInteger(this, "playRateIndex", -1);
        if(playRateIndex < 0) {
            playRateIndex = 2;
        }
        repeatTimes = DuduConfig.getInteger(this, "repeatTimes",1);
        numPageIndex = DuduConfig.getInteger(this, "numPageIndex");
        numRepeatIndex = DuduConfig.getInteger(this, "numRepeatIndex");
        // Playback starts at normal speed on every entry, whatever rate is stored; only mode 1
        // applies the stored rate.
        SoundPlayer.setRate(1.0f);
    }

    /**
     * Mode 0 is manual reading: the play and record buttons are shown, where the play button needs
     * a non-empty playlist, the speed is normal and swiping is on. Mode 1 hides both buttons,
     * stops SoundPlayer, applies the chosen rate, resumes playSounds from the current position and
     * locks swiping. Any other index only updates readerMode.
     */
    private void switchReaderMode(int index){
        readerMode = index;
        if (index == 0) {
            if(playList.size() > 0){
                playBtn.setVisibility(View.VISIBLE);
            }
            SoundPlayer.setRate(1.0f);
            startRecord.setVisibility(View.VISIBLE);
            viewPager.setScroll(true);
        } else if (index == 1) {
            playBtn.setVisibility(View.GONE);
            startRecord.setVisibility(View.GONE);
            SoundPlayer.stop(this, null);
            SoundPlayer.setRate(playRates[playRateIndex]);
            playSounds();
            viewPager.setScroll(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view is looked up before loadBookData runs, because the download and progress
        // callbacks reach playBtn, the ring and the pager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_view);
        final BookViewActivity activity = this;

        playBtn = findViewById(R.id.play_button);
        // The play button always restarts the current page's list from its first sound.
        playBtn.setOnClickListener(v->{
            activity.playListPosition = 0;
            activity.playSounds();
        });
        // The play and record buttons stay hidden until updateProgress has built the book.
        playBtn.setVisibility(View.INVISIBLE);
        mRingProgressBar = findViewById(R.id.progress_bar);
        loadingTextView = findViewById(R.id.loading_textView);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setScroll(true);
        recordingView = findViewById(R.id.recording);
        recordingView.setVisibility(View.INVISIBLE);
        HQUtil.initImg(this);

        json = this.getIntent().getStringExtra("json");
        book = this.getIntent().getStringExtra("book");
        jsonUrl = this.getIntent().getStringExtra("jsonUrl");
        baseUrl = this.getIntent().getStringExtra("baseUrl");
        answerKey = this.getIntent().getStringExtra("answerKey");
        answerType = this.getIntent().getStringExtra("answerType");
        answerId = this.getIntent().getIntExtra("answerId", 0);
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v-> activity.finish());
        tranButton = findViewById(R.id.tran_button);
        tranButton.setOnClickListener(v-> activity.showTranslate());
        tranButton.setVisibility(View.INVISIBLE);
        translatWordController = new TranslatWordController(this, findViewById(R.id.dictTextView));
        startRecord = findViewById(R.id.recorder_button);
        // One button carries both listeners. The long-click listener returns false, so on release
        // Android still delivers the click, which stops and saves the recording.
        startRecord.setOnLongClickListener(new startRecordListener());
        startRecord.setOnClickListener(new stopRecordListener());

        //record
        playRecord = findViewById(R.id.play_record_button);
        playRecord.setOnClickListener(v->activity.playRecord());

        loadBookData();
        initAutoPlaySetting();
        MobclickAgent.onEvent(this, "book", jsonUrl);
    }

    protected void markBookViewed(){
        // The "json" extra is parsed as the list entry the book was opened from, which supplies
        // its English title, index and huiben id.
        DuduListEntrySaved entry = JSON.parseObject(json, DuduListEntrySaved.class);
        String bookName = entry.getTitle().getEn();
        Integer bookIndex = entry.getBookIndex();
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String myDate = formatter.format(date);

        // A day's visits collect in one row per book, index and date, and "id desc" picks the
        // newest row if there is more than one. For example, a third view on the same day ends
        // with viewNum 3.
        BookViewLog bookViewLog= LitePal.where("book=? AND bookIndex=? AND myDate =?",bookName,""+bookIndex,myDate)
                .order("id desc")
                .findFirst(BookViewLog.class);
        if(bookViewLog == null){
            bookViewLog = new BookViewLog();
            bookViewLog.setBook(bookName);
            bookViewLog.setBookIndex(bookIndex);
            bookViewLog.setMyDate(myDate);
            bookViewLog.setJson(json);
            bookViewLog.setViewNum(0);
        }
        bookViewLog.setViewNum(bookViewLog.getViewNum()+1);
        bookViewLog.save();
        Integer hnmId = entry.getHuibenId();
        // Only a positive huiben id is logged to the review schedule; a null or zero id skips it.
        if(hnmId != null && hnmId > 0) {
            EbbinghausLog.logLine(this,
                    EbbinghausLine.EbbinghausLineHuiben,
                    hnmId,
                    bookName,
                    "",
                    this.json, 1);
        }
    }

    protected void initBookView(){
        final BookViewActivity activity = this;
        // The first page's sounds are loaded before the pager exists; pageSelected(0) below then
        // replaces them.
        this.playList = this.viewData.get(0).getAutoSounds();
        updatePlayRecord(0);
        LayoutInflater inflater = getLayoutInflater();
        this.viewList = new ArrayList<>();

        // One view is inflated per page up front and reused, so a page that is instantiated again
        // is laid out again by layoutPage.
        for(int i = 0; i < this.viewData.size(); i++){
            View v = inflater.inflate(R.layout.book_view_page, null);
            viewList.add(v);
        }
        this.btnClicked = v->{
            int curPage = viewPager.getCurrentItem();
            PageItem item = viewData.get(curPage);
            // Button view ids are offset by 100, so id 103 maps to the current page's fourth
            // button; indexes past the end of the list are ignored.
            int btnIndex = v.getId() - 100;
            List<PageButton> buttons = item.getBtns();
            if(btnIndex < buttons.size()){
                PageButton btn = buttons.get(btnIndex);
                // A sound takes precedence over a URL; the sound replaces the playlist with a
                // one-entry list and starts it at once.
                if(btn.getSound() != null){
                    playList = new ArrayList<>();
                    clearMediaPlayer();
                    Map<String, String> map = new HashMap<>();
                    map.put("file", btn.getSound().getFile());
                    playList.add(map);
                    playListPosition = 0;
                    playSounds();
                } else if(btn.getUrl() != null){
                    openUrl(btn.getUrl());
                }
            }
        };
        PagerAdapter pa = new PagerAdapter(){

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only the view is detached; it stays in viewList for reuse.
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(viewList.get(position));
                View v = viewList.get(position);
                v.setBackgroundColor(PageUtil.colorFromString(bgColor));
                PageItem item = viewData.get(position);
                PageUtil.layoutPage(container, position, activity, v, item,width, height, btnClicked
                        ,pageData.getBorderWidth(), pageData.getFill());
                return v;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page view serves as its own key object, as returned by instantiateItem.
                return view == object;
            }
        };
        this.viewPager.setAdapter(pa);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                pageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
        // Called directly because the listener does not fire for the page shown first.
        pageSelected(0);
    }

    /**
     * Stops any sound, loads the selected page's automatic sounds and plays them from the start,
     * then refreshes the recording button, the word-to-sound map and the translate button, and
     * hides any word translation.
     */
    protected void pageSelected(int i){
        View view = viewList.get(i);
        playList = new ArrayList<>();
        clearMediaPlayer();
        PageItem item = viewData.get(i);
        playList = item.getAutoSounds();
        playListPosition = 0;
        playSounds();
        updatePlayRecord(i);

        wordToMp3 = PageUtil.wordsToMp3(item.getTexts());
        showTranslate(i);
        translatWordController.hideTranslate();


        // Reaching the last page counts as finishing the book. answerLoged lets this happen once
        // per screen, so swiping back and forth does not log it twice.
        if(i + 1 >= viewList.size()){
            if(!answerLoged) {
                answerLoged = true;
                CommonAnswerLog.logAnswer(answerKey, answerId, answerType, 0, 1);
                markBookViewed();
            }
        }
    }

    /**
     * In mode 1 the page texts are joined with newlines, then a blank line and the page
     * translation follow; texts "A" and "B" with translation "T" give "A\nB\n\nT". The button
     * appears only when that page has a non-empty translation. Otherwise the whole-book
     * translation is offered on the first page only.
     */
    protected void showTranslate(int pos){
        tranButton.setVisibility(View.INVISIBLE);
        if(translateMode == 1) {
            PageItem item = this.pageData.getPages().get(pos);
            StringBuilder sb = new StringBuilder();
            for (PageText text : item.getTexts()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(text.getText());
            }
            sb.append("\n\n").append(item.getTranslate());
            if (item.getTranslate() != null && item.getTranslate().length() > 0) {
                translateString = sb.toString();
                tranButton.setVisibility(View.VISIBLE);
            }
        } else {
            if(pos == 0){
                if(translateString != null){
                    tranButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Becomes 1 in loadBookData when any page carries its own translation; otherwise 0, and the
     * whole-book translation is used.
     */
    int translateMode = 0;
    protected void updatePlayRecord(int i){
        // Looks up the newest recording saved for this book and page; the replay button is shown
        // only if one exists.
        lastRecord = DuduRecord.lastRecord(book, i);
        if(lastRecord != null){
            playRecord.setVisibility(View.VISIBLE);
        } else {
            playRecord.setVisibility(View.INVISIBLE);
        }
    }

    protected void openUrl(String url){
        // The text before the first "/" is the action. "open_card" opens the standalone quiz,
        // "open_card_quiz" the embedded one, and any other text containing "://" opens in an
        // external viewer. Anything else is ignored.
        String[] arr = url.split("/");
        String action = arr[0];
        if("open_card".equalsIgnoreCase(action)){
            Boolean isPro = DuduConfig.isPro(this);
            if(pageData.getQuiz().getNeedPro() != null && pageData.getQuiz().getNeedPro() && !isPro){
                Intent intent = new Intent(this, VipActivity.class);
                startActivity(intent);
            } else {
                downloadNextAction = 0;
                preDownload(this.pageData.getQuiz());
            }
        } else if("open_card_quiz".equalsIgnoreCase(action)){
            Boolean isPro = DuduConfig.isPro(this);
            if(pageData.getQuiz().getNeedPro() != null && pageData.getQuiz().getNeedPro() && !isPro){
                Intent intent = new Intent(this, VipActivity.class);
                startActivity(intent);
            } else {
                downloadNextAction = 1;
                preDownload(this.pageData.getQuiz());
            }
        } else if(url.contains("://")){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    protected void preDownload(PageQuiz quiz){
        // Members-only quizzes send non-members to VipActivity here as well, so callers other than
        // openUrl are also checked.
        if(quiz.getNeedPro() != null && quiz.getNeedPro() && !DuduConfig.isPro(this)){
            Intent intent = new Intent(this, VipActivity.class);
            startActivity(intent);
            return;
        }
        mRingProgressBar.setVisibility(View.VISIBLE);
        // The ring is set to 1 so something shows before any progress arrives.
        mRingProgressBar.setProgress(1);
        ServerDataDaoImpl serverDataDao = new ServerDataDaoImpl();
        serverDataDao.post(this, quiz.getJson(), new HttpClient.MyCallback(){
            @Override
            public void success(Response response) throws IOException {
                // The decoded body is kept in quizBody so it can be passed to BookQuizActivity
                // once the quiz files are downloaded.
                String body = ServerDataDao.checkAndDecode( response.body().string() );
                quizBody = body;
                QuizData qd = JSON.parseObject(body, QuizData.class);
                Handler handler = new Handler(Looper.getMainLooper());
                // Parsing happens on the callback thread; the list of quiz files is built and
                // downloaded on the main thread.
                handler.post(()->preDownloadQuiz(qd));
            }
            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()-> Toast.makeText(BookViewActivity.this, "网络错误，请稍候重试\n"+e.getMessage(), Toast.LENGTH_LONG).show());
                  Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * The ring shows success*100/total; for example,
     * 3 of 12 files gives 25; with no files there is no progress to show. Once all files are done,
     * downloadNextAction picks the next step: 0 opens the standalone quiz, 1 opens the embedded
     * quiz, and anything else builds the book pages.
     */
    public void updateProgress(int total, int success, int failureCount){
        if(total > 0) {
            mRingProgressBar.setProgress(success*100/total);
        }
        // When there is nothing to download, total and success are both 0, so the next step runs
        // at once and the ring keeps its value.
        if(success == total){
            mRingProgressBar.setVisibility(View.INVISIBLE);
            loadingTextView.setVisibility(View.INVISIBLE);
            if(downloadNextAction == 0){
                Intent intent = new Intent(this, BookQuizActivity.class);
                intent.putExtra("isEmbed", false);
                intent.putExtra("baseImgUrl", baseImgUrl);
                intent.putExtra("baseAudioUrl", baseAudioUrl);
                intent.putExtra("quizBody", quizBody);
                intent.putExtra("level", 0);
                startActivity(intent);
            } else if(downloadNextAction == 1){
                Intent intent = new Intent(this, BookQuizActivity.class);
                intent.putExtra("isEmbed", true);
                intent.putExtra("level", 1);
                intent.putExtra("baseImgUrl", baseImgUrl);
                intent.putExtra("baseAudioUrl", baseAudioUrl);
                intent.putExtra("quizBody", quizBody);
                startActivity(intent);
            } else {
                // download huiben finished
                width = this.pageData.getSize().getW();
                height = this.pageData.getSize().getH();
                this.bgColor = this.pageData.getBgColor();
                if(this.pageData.getQuiz() != null) {
                    // The quiz URLs exist only when the book has a quiz; they are later needed by
                    // preDownloadQuiz and BookQuizActivity.
                    this.baseAudioUrl = this.pageData.getQuiz().getSoundUrl();
                    this.baseImgUrl = this.pageData.getQuiz().getBaseUrl();
                }
                this.viewData = this.pageData.getPages();
                viewPager.setBackgroundColor(PageUtil.colorFromString(this.pageData.getBgColor()));
                initBookView();
                playBtn.setVisibility(View.VISIBLE);
                startRecord.setVisibility(View.VISIBLE);
            }
        } else if(success+failureCount == total){
            mRingProgressBar.setVisibility(View.INVISIBLE);
            loadingTextView.setVisibility(View.INVISIBLE);
            Toast.makeText(this, "下载异常 "+failureCount+"个异常", Toast.LENGTH_SHORT).show();
        } else {
            mRingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays one entry at a time and chains the next from the completion listener. An empty list
     * hides the play button, and running past the end puts back the play icon. A file known to
     * HQConst plays from assets; otherwise the cached copy of baseUrl plus the file is used if
     * present, else the URL is streamed.
     */
    protected void playSounds(){
        if(playList == null || playList.size() == 0) {
            playBtn.setVisibility(View.INVISIBLE);
            return;
        }
        if(playList.size() <= playListPosition) {
            playBtn.setBackgroundResource(R.drawable.play_btn);
            return;
        }
        if(mp != null) {
            clearMediaPlayer();
        }
        playBtn.setVisibility(View.VISIBLE);
        playBtn.setBackgroundResource(R.drawable.pause_btn);
        // The position is advanced before playing, so a failing entry is skipped by the recursive
        // call in the catch rather than retried.
        Map<String, String> map = playList.get(playListPosition++);
        try {

            String fileInAssets = HQConst.fileForSound(map.get("file"));
            mp = new MediaPlayer();
            if(fileInAssets == null){
                String url= baseUrl + map.get("file");
                String localPath = CacheManager.cachePath(this, url);
                File file = new File(localPath);
                if(file.isFile()){
                    mp.setDataSource(localPath);
                } else {
                    Uri uri = Uri.parse(url);
                    mp.setDataSource(this, uri);
                }
            } else {
                AssetFileDescriptor afd = this.getAssets().openFd(fileInAssets);
                mp.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(),
                        afd.getLength());
                afd.close();
            }
            mp.prepare();

            // Completion starts the next entry, so one press of play runs through the whole list.
            mp.setOnCompletionListener(mp-> {playSounds();});
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            playSounds();
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        // The screen is forced to landscape each time it resumes.
        if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the player stops the completion chain. The list is emptied so nothing
        // continues until a page is selected again.
        this.clearMediaPlayer();
        this.playList = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recording player is kept for replays while the screen lives.
        if(mPlayer != null){
            mPlayer.release();
            mPlayer = null;
        }
    }

    protected void clearMediaPlayer(){
        // The play icon is reset even when no player exists.
        playBtn.setBackgroundResource(R.drawable.play_btn);
        if(mp == null){
            return;
        }
        try {
            if(mp.isPlaying()){
                mp.stop();
            }
            // The player is reset, released and nulled, so the next playSounds or word tap builds
            // a fresh one.
            mp.reset();
            mp.release();
            mp = null;
        } catch (Exception ex){
            Toast.makeText(this, "错误:"+ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }

    }

    protected void loadBookData(){
        ServerDataDaoImpl serverDataDao = new ServerDataDaoImpl();
        // An absolute jsonUrl is used as is; otherwise it is appended to the baseUrl passed in the
        // intent.
        serverDataDao.getUrl(this, HQUtil.isUrl(jsonUrl)?jsonUrl:baseUrl+jsonUrl, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String bodyString = response.body().string();
                String body = ServerDataDao.checkAndDecode(bodyString );
                PageData loaded = JSON.parseObject(body, PageData.class);
                // The book's own base URL replaces the intent's one. If the top-level object has
                // no baseUrl, the body is read again as a DuduHuiben wrapper and its data is used
                // when present.
                baseUrl = loaded.getBaseUrl();
                if(baseUrl == null){
                    DuduHuiben duduHuiben = JSON.parseObject(body, DuduHuiben.class);
                    PageData huibenData = duduHuiben.getData();
                    if(huibenData != null){
                        loaded = huibenData;
                        baseUrl = loaded.getBaseUrl();
                    }
                }
                PageData data = loaded;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    // Unless noAppendPage is true, PageUtil adds a last page, so finishing the
                    // book means reaching that added page.
                    if(data.getNoAppendPage() != null && data.getNoAppendPage()) {
                        pageData = data;
                    } else {
                        pageData = PageUtil.addLastPage(data);
                    }
                    boolean hasTrans = false;
                    for(PageItem item:pageData.getPages()){
                        // Only a translation longer than one character switches on page-by-page
                        // mode; otherwise the whole-book translation is fetched when hnmId is set.
                        if(item.getTranslate() != null && item.getTranslate().length() > 1){
                            hasTrans = true;
                        }
                    }
                    if(hasTrans) {
                        translateMode = 1;
                    } else if(pageData.getHnmId() != null) {
                        loadTranslate(pageData.getHnmId());
                    }
                    if(data.getHuibenId() != null && data.getHuibenId() > 0){
                        translatWordController.loadTranslate(data.getHuibenId());
                    }
                    // Runs last, because preDownloadBook reads pageData's tasks and bundles.
                    BookViewActivity.this.preDownloadBook();
                });
            }

            @Override
            public void failed(IOException e) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()-> Toast.makeText(BookViewActivity.this, "网络错误，请稍候重试\n"+e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Fetches the whole-book translation for mode 0. The button is shown only if the pager is
     * still on the first page, matching showTranslate(int). A failure leaves the button hidden.
     */
    protected void loadTranslate(Integer hnmId){
        new ServerDataDaoImpl().translate(hnmId, this, new HttpClient.MyCallback(){

            @Override
            public void success(Response response) throws IOException {
                String body= ServerDataDao.checkAndDecode( response.body().string() );
                DuduTranslate trans = JSON.parseObject(body, DuduTranslate.class);
                translateString = trans.getData().getTran();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    if(viewPager.getCurrentItem() == 0){
                        if(translateString != null){
                            tranButton.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void failed(IOException e) {
            }
        });
    }

    protected void preDownloadBook(){
        // Action 2 makes updateProgress build the pages once every file is cached.
        this.downloadNextAction = 2;
        mRingProgressBar.setVisibility(View.VISIBLE);
        mRingProgressBar.setProgress(1);

        List<String> list = this.pageData.getTasks();
        Set<String> set = new HashSet<>();
        for(String s:list){
            String url = baseUrl + s;
            // Each task is joined to the book's base URL, and results that fail HQUtil.isUrl are
            // dropped; the set removes duplicates, so download order follows HashSet order.
            if(HQUtil.isUrl(url)){
                set.add(url);
            }
        }
        uniq = new ArrayList<>();
        int cnt = 0;
        for(String s:set){
            uniq.add(s);
            if(!CacheManager.isUrlCached(this, s)){
                cnt++;
            }
        }

        ArrayList<String> bundleUrls = new ArrayList();
        Boolean isZip = true;
        // Hnf files take precedence over a zip URL, and only a zip download gets the close button
        // that skips ahead to per-file downloads.
        if(pageData.getHnfs() != null && pageData.getHnfs().size() > 0){
            for(HnfFile hnf:pageData.getHnfs()){
                bundleUrls.add(hnf.getFile());
            }
            isZip = false;
        } else if(HQUtil.isUrl(pageData.getZipUrl())){
            bundleUrls.add(pageData.getZipUrl());
        }

        // Bundles are fetched only when at least 5 files are uncached and a bundle exists; with 4
        // uncached files, or no bundle, the per-file download starts at once.
        if(cnt < 5 || bundleUrls.size() == 0){ // 少于5个未缓存的url时不下载zip包
            this.processDownloadTask();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("下载中，请稍候...");
            if(isZip) {
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        processDownloadTask();
                    }
                });
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The counter is a one-element array so the callbacks can change it. Successes count
            // on a worker thread and failures count in the HTTP callback, each under the array's
            // lock. Once every bundle has been counted, the per-file download runs on the main
            // thread either way.
            final int[] status = {0};
            final Boolean isZipFile = isZip;
            for (String url : bundleUrls) {
                HttpClient.getInstance(this).get(url, new HttpClient.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The stream is read on its own thread, and processZip stores its
                                // contents in the cache under the book's base URL. An IOException
                                // is printed and the bundle still counts as done.
                                InputStream inputStream = response.body().byteStream();
                                    try {
                                        CacheManager.processZip(BookViewActivity.this, inputStream, pageData.getBaseUrl(), url, isZipFile);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                synchronized (status) {
                                    status[0]++;
                                    if (status[0] >= bundleUrls.size()) {
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(() -> processDownloadTask());
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void failed(IOException e) {
                        synchronized (status) {
                            status[0]++;
                            if (status[0] >= bundleUrls.size()) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> processDownloadTask());
                            }
                        }
                    }
                });
            }
        }
    }

    final void processDownloadTask(){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // "关闭" starts this while the bundle download carries on; the bundle's own call then
        // finds it started and does not build the book again.
        if(hqDownloader != null) {
            return;
        }
        hqDownloader = new HQDownloader();
        // The per-file pass still runs after bundles, so files a bundle did not fill are fetched
        // one by one; progress comes back through HQDownloadProgressNotify.
        hqDownloader.downloadList(this, uniq, this);
    }

    @Override
    public void HQDownloadProgressNotify(int success, int failed, int total) {
        Log.d("progress", success+" "+failed+" "+total);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()->{this.updateProgress(total, success, failed);});
    }

    /**
     * Each quiz entry needs two files, its image under baseImgUrl and its English voice under
     * baseAudioUrl, so 6 entries give 12 downloads, and 3 done shows 25 on the ring.
     */
    protected void preDownloadQuiz(QuizData qd){
        List<QuizEntry> entries = qd.getData();
        List<String> list = new ArrayList<>();
        for(QuizEntry entry:entries){
            list.add(baseImgUrl+entry.getImage());
            list.add(baseAudioUrl+entry.getVoice().getEn());
        }
        // This replaces the book's downloader; progress still goes to updateProgress, which now
        // follows downloadNextAction 0 or 1.
        hqDownloader = new HQDownloader();
        hqDownloader.downloadList(this, list, this);
    }

    protected Integer getCurrentItem(){
        return this.viewPager.getCurrentItem();
    }

    protected void stopRecording(){
        // Does nothing when no recording is running; a failing stop is shown as a toast.
        if(mRecorder == null){
            return;
        }
        try {
            mRecorder.stop();
        } catch (Exception ex){
            Toast.makeText(this, "错误:"+ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            mRecorder.release();
        }
        // The recorder is released and dropped even when stop fails, so the next long press starts
        // with a fresh one.
        mRecorder = null;
    }

    /**
     * Works as a toggle: while a recording plays, a press stops it and resets the player.
     * Otherwise the newest recording for the page is played from the cache directory, and a
     * missing file is ignored without a message.
     */
    protected void playRecord(){
        if(lastRecord == null){
            return;
        }
        if(mPlayer == null){
            mPlayer = new MediaPlayer();
        }
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some player states; the
            // exception is printed and the code goes on to start playback.
            if(mPlayer.isPlaying()){
                playRecord.setBackgroundResource(R.drawable.play_record);
                mPlayer.stop();
                mPlayer.reset();
                return;
            }
        } catch (IllegalStateException ex){
            ex.printStackTrace();
        }
        String path = this.getCacheDir().getAbsolutePath()+"/"+lastRecord.getFileName();
        File file = new File(path);
        if(!file.exists()){
            return;
        }
        try {
            playRecord.setBackgroundResource(R.drawable.play_pause);
            // The reused player is reset before each new source, because setDataSource is only
            // allowed from the idle state.
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playRecord.setBackgroundResource(R.drawable.play_record);
                    mp.reset();
                }
            });
        } catch (IOException e) {
            Toast.makeText(this, "错误:"+e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("Audio Tag", "播放失败");
        }
    }

    class startRecordListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            clearMediaPlayer();
            isLongClick = 1;
            new RequestPermission().requestPermission(BookViewActivity.this);
            stopRecording();
            FileName = "record_"+System.currentTimeMillis()+".3gp";
            String path = BookViewActivity.this.getCacheDir().getAbsolutePath()+"/"+FileName;
            mRecorder = new MediaRecorder();

            try {
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setOutputFile(path);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.prepare();
                mRecorder.start();
            } catch (Exception ex){
                Toast.makeText(BookViewActivity.this, "录音错误："+ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Returning false lets the click that follows the release reach stopRecordListener.
            return false;
        }
    }
    class stopRecordListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(isLongClick==1){
                isLongClick = 0;
                stopRecording();
                DuduRecord record = new DuduRecord();
                record.setFileName(FileName);
                record.setBook(book);
                record.setEn("");
                record.setPage(getCurrentItem());
                Date date = new Date();
                record.setCtime(date);
                int currentItem = viewPager.getCurrentItem();
                String img = viewData.get(currentItem).getImage();
                if(img != null) {
                    if(!img.startsWith("@")) {
                        img = getBaseUrl() + img;
                    }
                    record.setImg(img);
                }
                record.saveAndUpload(BookViewActivity.this);
                lastRecord = record;
                playRecord.setVisibility(View.VISIBLE);
                playRecord();
            }
        }
    }

    /**
     * The tapped word is read from the TextView's current selection; a negative bound means no
     * selection, and nothing happens. Any word gets a translation, but a sound plays only when the
     * current page maps the word to a file.
     */
    public ClickableSpan getClickableSpan() {
        return new ClickableSpan(){
            @Override
            public void onClick(@NonNull View widget) {
                TextView tv = (TextView) widget;
                int start = tv.getSelectionStart();
                int end = tv.getSelectionEnd();
                if(start <= -1 || end <= -1){
                    return;
                }
                String word = tv.getText().subSequence(start,end).toString();
                Log.d("tapped on:", word+"/"+ wordToMp3.get(word));
                translatWordController.showTranslate(word);
                String file = wordToMp3.get(word);
                if(file == null){
                    return;
                }
                // The book's own player is reused without a completion listener, so the page's
                // sound chain does not resume after the word.
                clearMediaPlayer();
                try {
                    String fileInAssets = HQConst.fileForSound(file);
                    mp = new MediaPlayer();
                    if(fileInAssets == null){
                        String url=baseUrl+file;
                        String localPath = CacheManager.cachePath(BookViewActivity.this,url);

                        File localFile = new File(localPath);
                        if(localFile.isFile()){
                            mp.setDataSource(localPath);
                        } else {
                            Uri uri = Uri.parse(baseUrl+file);
                            mp.setDataSource(BookViewActivity.this, uri);
                        }
                    } else {
                        AssetFileDescriptor afd = BookViewActivity.this.getAssets().openFd(fileInAssets);
                        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                    }
                    mp.prepare();
                    mp.start();

                } catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Tappable words are drawn as plain black text with no underline, so they look
                // like the rest of the page.
                ds.setColor(Color.BLACK); // set text color
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
    }

    /**
     * Shows the stored translation in a centered popup sized to 80% of the screen in each
     * dimension. The window is dimmed to 0.6 alpha while the popup is open, and the dismiss
     * listener restores it; touching outside closes the popup.
     */
    protected void showTranslate(){
        float popWidth = getResources().getDisplayMetrics().widthPixels * 0.8f;
        float popHeight = getResources().getDisplayMetrics().heightPixels * 0.8f;
        View contentView = LayoutInflater.from(BookViewActivity.this).inflate(R.layout.detail_text, null);
        ScrollView scrollView = contentView.findViewById(R.id.scroller);
        TextView textView = contentView.findViewById(R.id.textView7);

        textView.setText(translateString);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams((int)popWidth, (int)popHeight));

        // 创建一个PopuWidow对象
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setOnDismissListener(()->{
            WindowManager.LayoutParams lp = BookViewActivity.this.getWindow().getAttributes();
            lp.alpha = 1f;
            BookViewActivity.this.getWindow().setAttributes(lp);
        });

        // 居中显示
        popupWindow.showAtLocation(viewPager, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //设置背景半透明
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
    }
}
