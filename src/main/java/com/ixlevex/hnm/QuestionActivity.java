/*
 * Runs a paged multiple-choice quiz: the launch intent picks one of three server requests, and
 * each response is decoded and parsed. On the main thread the parsed model goes to initBookView,
 * which sets answerOnce, baseUrl and viewData, then gathers every question and answer sound for
 * HQDownloader. When the downloads finish (or nothing needs downloading), showQuestion inflates
 * one page per question plus an end page. Each question page is filled with absolutely positioned
 * text and buttons the first time the ViewPager instantiates it. Answer taps play feedback and
 * write logs, and the soundCompleteAutoNext flag lets the next listDone callback advance the
 * pager, finishing the activity from the end page.
 */
package com.ixlevex.hnm;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.common.HQConst;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.PageUtil;
import com.ixlevex.hnm.common.SoundControll;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.common.StrokeTextView;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.db.CommonWordAnswerLog;
import com.ixlevex.hnm.dao.db.QuestionAnswerLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.ket.TrainingConvert;
import com.ixlevex.hnm.model.ket.TrainingQuizExplainResponse;
import com.ixlevex.hnm.model.ket.TrainingQuizSentenceResponse;
import com.ixlevex.hnm.model.page.PageData;
import com.ixlevex.hnm.model.question.QuizAnswer;
import com.ixlevex.hnm.model.question.QuizQuestionEntry;
import com.ixlevex.hnm.model.question.QuizQuestionModel;
import com.ixlevex.hnm.model.question.QuizQuestionOption;
import com.ixlevex.hnm.model.question.QuizQuickCheck;
import com.ixlevex.hnm.model.server.DuduQuestion;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class QuestionActivity extends AppBaseActivity implements SoundControll, HQDownloadProgress {
    /**
     * Quick-check id from the intent; loadBookData requests questions with it and selectIndex logs
     * answers under it.
     */
    private int qcid;

    private Button playBtn;
    private ViewPager viewPager;
    private String json;
    private PageData pageData;
    private List<Map<String, String>> playList;
    private int playListPosition;
    /**
     * Screen pixel size, captured in initBookView; all page geometry in instantiateItem is divided
     * out of these two values.
     */
    private int height;
    private int width;
    /**
     * One inflated view per question followed by one end page, so index viewData.size() is always
     * the end page.
     */
    private List<View> viewList;
    private MediaPlayer mp;
    private String bgColor;
    private int qcgid;
    private TextView recordingView;
    private MediaPlayer mPlayer;
    private RingProgressBar mRingProgressBar;
    private String jsonUrl;
    private View.OnClickListener btnClicked;
    private String book = null;
    /**
     * When true, the next listDone callback consumes it and moves to the next page; set by a
     * correct or single-attempt answer and by reaching the end page.
     */
    protected boolean soundCompleteAutoNext = false;
    /**
     * Only ever set to true, from the quick-check's answer_once; makes any tap (right or wrong)
     * advance the quiz.
     */
    protected boolean answerOnce = false;
    private String quizBody;
    /**
     * Questions in page order; showQuestion replaces each entry's answers with a shuffled copy,
     * and button ids index into that shuffled list.
     */
    private List<QuizQuestionEntry> viewData;
    /**
     * Letter labels looked up by answer position, filled in initBookView.
     */
    private List<String> answerIndex;
    /**
     * Prefix added to any sound path that HQUtil.isUrl rejects, both when collecting downloads and
     * when playing.
     */
    private String baseUrl;
    /**
     * Parallel to viewList; true once instantiateItem has placed a page's widgets, so a page the
     * ViewPager destroys and re-creates is not populated twice.
     */
    private List<Boolean> viewInitedList;
    private HQDownloader hqDownloader;
    /**
     * Defaults to true; the two quiz loaders overwrite it from the server response before
     * showQuestion reads it, while the book path keeps the default.
     */
    Boolean autoPlayQuestion = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_view);

        // 播放按钮控制
        playBtn = findViewById(R.id.play_button);
        playBtn.setOnClickListener(v -> playListPosition = 0);
        playBtn.setVisibility(View.INVISIBLE);

        viewPager =  findViewById(R.id.viewpager);

        mRingProgressBar = findViewById(R.id.progress_bar);
        mRingProgressBar.setVisibility(View.INVISIBLE);

        HQUtil.initImg(this);

        // answerKey, answerType and answerId are only carried through to the answer logs written
        // in selectIndex.
        qcid = getIntent().getIntExtra("quick_check_id", 0);
        String jsonUrl = getIntent().getStringExtra("url");
        String questionType = getIntent().getStringExtra("question_type");
        answerKey = getIntent().getStringExtra("answerKey");
        answerType = getIntent().getStringExtra("answerType");
        answerId = getIntent().getIntExtra("answerId", 0);
        // A real URL with question_type "quiz2" (any letter case) uses the explain format, any
        // other URL uses the sentence format, and anything that is not a URL falls back to loading
        // by qcid.
        if (HQUtil.isUrl(jsonUrl)) {
            if ("quiz2".equalsIgnoreCase(questionType)) {
                loadQuiz2Data(jsonUrl);
            } else {
                loadQuizData(jsonUrl);
            }
        } else {
            loadBookData();
        }

        Button backBtn = findViewById(R.id.back_button);
        backBtn.setOnClickListener(view -> this.finish());
    }

    /**
     * Fetches questions by qcid; the body is read, decoded and parsed inside the callback, and
     * only the view work is posted to the main looper because Toasts and views must be touched on
     * the UI thread.
     */
    private void loadBookData() {
        ServerDataDaoImpl dao = new ServerDataDaoImpl();
        dao.question(this, qcid, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                json = ServerDataDao.checkAndDecode(json);
                DuduQuestion duduQuestion = JSON.parseObject(json, DuduQuestion.class);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // At least one question is required; an empty or null list shows the
                    // data-error Toast and no pages are built.
                    if (duduQuestion.getData().getQuestions() != null && duduQuestion.getData().getQuestions().size() >= 1) {
                        initBookView(duduQuestion.getData());
                    }else{
                        Toast.makeText(QuestionActivity.this, "数据异常，请浏览其他内容", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void failed(IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(QuestionActivity.this, "网络错误，请稍候重试\n"+ e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Posts to the given URL and converts a sentence-format response into the shared
     * QuizQuestionModel; an empty sentence list is treated as bad data.
     */
    private void loadQuizData(String jsonUrl) {
        ServerDataDaoImpl dao = new ServerDataDaoImpl();
        dao.post(this, jsonUrl, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                json = ServerDataDao.checkAndDecode(json);
                TrainingQuizSentenceResponse respose = JSON.parseObject(json, TrainingQuizSentenceResponse.class);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (respose.getData() != null && !respose.getData().getSentences().isEmpty()) {
                        // Must be assigned before initBookView, since showQuestion decides from it
                        // whether page 0's sound starts on its own.
                        autoPlayQuestion = respose.getData().getAuto_play_question();
                        QuizQuestionModel quizQuestionModel = TrainingConvert.dataFromSentence(respose.getData());
                        initBookView(quizQuestionModel);
                    }else{
                        Toast.makeText(QuestionActivity.this, "数据异常，请浏览其他内容", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void failed(IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(QuestionActivity.this, "网络错误，请稍候重试\n"+ e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Same flow as loadQuizData, but parses the explain-format response and converts it with
     * TrainingConvert.dataFromExplain.
     */
    private void loadQuiz2Data(String jsonUrl) {
        ServerDataDaoImpl dao = new ServerDataDaoImpl();
        dao.post(this, jsonUrl, new HttpClient.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String json = response.body().string();
                json = ServerDataDao.checkAndDecode(json);
                TrainingQuizExplainResponse respose = JSON.parseObject(json, TrainingQuizExplainResponse.class);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (respose.getData() != null && !respose.getData().getSentences().isEmpty()) {
                        autoPlayQuestion = respose.getData().getAuto_play_question();
                        QuizQuestionModel quizQuestionModel = TrainingConvert.dataFromExplain(respose.getData());
                        initBookView(quizQuestionModel);
                    }else{
                        Toast.makeText(QuestionActivity.this, "数据异常，请浏览其他内容", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void failed(IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(QuestionActivity.this, "网络错误，请稍候重试\n"+ e.getMessage(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Call order matters here: answerOnce, baseUrl and viewData are all set before
     * downloadResources, because the download URLs and the later page building read them.
     */
    final void initBookView(QuizQuestionModel quizQuestionModel) {
        DisplayMetrics dm = DeviceInfo.getScreenMetrics(this);
        width = dm.widthPixels;
        height = dm.heightPixels;
        QuizQuickCheck quickCheck = quizQuestionModel.getQuick_check();
        if(quickCheck.isAnswer_once()){
            answerOnce = true;
        }

        // Hides the loading ring and text; updateProgress shows the ring again only while
        // downloads are still pending.
        View pbView = findViewById(R.id.progress_bar);
        View textView = findViewById(R.id.loading_textView);
        pbView.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.INVISIBLE);

        answerIndex = new ArrayList<String>();
        answerIndex.add("A");
        answerIndex.add("B");
        answerIndex.add("C");
        answerIndex.add("D");
        answerIndex.add("E");
        answerIndex.add("F");

        // The quick-check's own base_url wins whenever it is non-empty; otherwise the model's base
        // URL is used.
        baseUrl = quizQuestionModel.getBaseUrl();
        if(HQUtil.isNotEmpty(quickCheck.getBase_url())){
            baseUrl = quickCheck.getBase_url();
        }
        viewData = quizQuestionModel.getQuestions();

        downloadResources(quizQuestionModel);


    }

    private void downloadResources(QuizQuestionModel quizQuestionModel) {
        // 准备要下载的资源
        Set<String> downloadSet = new HashSet<String>();
        List<String> hqUrlList = new ArrayList<String>();
        for(QuizQuestionEntry quizEntity : quizQuestionModel.getQuestions()){
            String sound = quizEntity.getQuestion().getSound();
            if(HQUtil.isNotEmpty(sound)) {
                if (!HQUtil.isUrl(sound)) {
                    sound = baseUrl + sound;
                }
                downloadSet.add(sound);
            }

            List<QuizAnswer> list = quizEntity.getAnswers();
            // A question without answers still contributes its own sound, collected above; only
            // the answer loop is skipped.
            if(list == null){
                continue;
            }
            for(QuizAnswer answerEntity : list){
                sound = answerEntity.getSound();
                if(HQUtil.isNotEmpty(sound)) {
                    if (!HQUtil.isUrl(sound)) {
                        sound = baseUrl + sound;
                    }
                    downloadSet.add(sound);
                }
            }
        }
        hqUrlList.addAll(downloadSet);

        // With nothing to fetch, pages are built at once and no progress callback will ever
        // arrive.
        if(hqUrlList.size() == 0){
            showQuestion();
            return;
        }
        hqDownloader = new HQDownloader();
        // This activity acts as both the context and the progress listener, so results come back
        // through HQDownloadProgressNotify.
        hqDownloader.downloadList(this, hqUrlList, this);
    }

    @Override
    public void HQDownloadProgressNotify(int ok, int fail, int total) {
        Log.d("progress", "" + ok + " " + fail + " " +total);
        new Handler(Looper.getMainLooper()).post(() -> updateProgress(total, ok, fail));// 在这里执行你的 UI 操作
    }

    /**
     * Percentage from the count ok, e.g. ok=3 of total=4 gives 75. The questions are shown once ok
     * reaches total, or once ok plus fail does.
     */
    public void updateProgress(int total,int ok,int fail){
        int progress = ok * 100 / total;
        mRingProgressBar.setProgress(progress);
        // Failed downloads do not block the quiz: with total 4, ok 3 and fail 1 the ring reads 75
        // and the second branch still shows the questions.
        if (ok == total) {
            mRingProgressBar.setVisibility(View.INVISIBLE);
            showQuestion();
        }else if(ok + fail == total){
            mRingProgressBar.setVisibility(View.INVISIBLE);
            showQuestion();
        }else {
            mRingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showQuestion() {
        LayoutInflater inflater = getLayoutInflater();
        viewList = new ArrayList<View>();
        viewInitedList = new ArrayList<Boolean>();

        // Only inflates pages here; their widgets are created lazily in instantiateItem, once per
        // page.
        for(int i = 0; i < viewData.size(); i++){
            View view  = inflater.inflate(R.layout.question_view_page, null);
            viewList.add(view);
            viewInitedList.add(false);
            List<QuizAnswer> answerList = viewData.get(i).getAnswers();
            if(answerList == null){
                continue;
            }
            // Shuffles each question's answers once and stores the result back, so the shown
            // order, the button ids and later lookups in selectIndex and playIndex all refer to
            // the same list.
            List<QuizAnswer> list = HQUtil.randomList(answerList,
                    answerList.size());
            viewData.get(i).setAnswers(list);
        }
        View view  = inflater.inflate(R.layout.book_quiz_end, null);
        viewList.add(view);
        // Marked as already initialized so instantiateItem returns the end page unchanged and
        // never looks it up in viewData.
        viewInitedList.add(true);

        // The page-change listener is registered further down and only reacts to page changes, so
        // the first page's sound is started here.
        if(autoPlayQuestion){
            playQuestion(0);
        }

        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(viewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is attached on every instantiation, but widgets are added only on the
                // first one, as viewInitedList records.
                container.addView(viewList.get(position));
                View v = viewList.get(position);
                Boolean inited = viewInitedList.get(position);
                if(inited != null && inited == true){
                    return v;
                }
                viewInitedList.set(position, true);

                QuizQuestionEntry curData = viewData.get(position);
                RelativeLayout layout = v.findViewById(R.id.book_layout);

                // 生成显示
                if(curData.getQuestion().isDisplay_type()){
                    int oneRowH = 0;
                    int lineCount = curData.getAnswers().size() + 2;
                    int halfWidth = width / 2;
                    int questionWidth = width / 2;
                    oneRowH = height / lineCount;
                    placeImage(layout, curData.getQuestion().getImage(), height - oneRowH * 0, 0, questionWidth, 0);

                    int i = 0;
                    for(QuizAnswer answer : curData.getAnswers()){
                        i++;
                        placeText(layout, answerIndex.get(i-1) + ". ", i, oneRowH, oneRowH * i, oneRowH, halfWidth, 1);
                        placeText(layout, answer.getText(), i, oneRowH, oneRowH * i, questionWidth-oneRowH*2, oneRowH + halfWidth, 1);
                        placeButton(layout, i-1, oneRowH, oneRowH * i, questionWidth-oneRowH*2, oneRowH + halfWidth, 0);
                        if(HQUtil.isNotEmpty(answer.getSound())){
                            placeButton(layout, i-1, oneRowH, oneRowH * i, oneRowH, halfWidth+questionWidth-oneRowH, 1);
                        }
                    }

                } else {
                    if(curData.getAnswers() != null){
                        // Text layout: the question takes two rows starting half a row down, and
                        // answers start at row 3. Example: height 1400 and 3 answers give
                        // lineCount 7 and oneRowH 200, so the question box spans y 100–500 and the
                        // answers start at y 600, 800 and 1000.
                        int questionHeightFactor = 4;
                        int answerstartFactor = 3;
                        int oneRowH = 0;
                        // 70 dp converted to pixels, e.g. 140 px at density 2; it is used as the
                        // left inset, and questionWidth leaves that much on each side.
                        int MARGIN = (int) (70 * container.getResources().getDisplayMetrics().density);
                        int questionWidth = (width - MARGIN*2);
                        int lineCount = curData.getAnswers().size() + questionHeightFactor;
                        oneRowH = height / lineCount;
                        placeText(layout, curData.getQuestion().getText(), 1, oneRowH * 2, oneRowH/2,questionWidth + MARGIN / 2, MARGIN, 3);

                        int i = 0;
                        for(QuizAnswer answer : curData.getAnswers()){
                            i++;
                            placeText(layout, answerIndex.get(i-1) + ". ", i+answerstartFactor-1, oneRowH, oneRowH * (i+answerstartFactor-1), oneRowH, MARGIN, 1);
                            placeText(layout, answer.getText(), i+answerstartFactor-1, oneRowH, oneRowH * (i+answerstartFactor-1), questionWidth-oneRowH, MARGIN + oneRowH, 1);
                            placeButton(layout, i-1, oneRowH, oneRowH * (i+answerstartFactor-1), questionWidth-oneRowH, MARGIN + oneRowH, 0);
                            if(HQUtil.isNotEmpty(answer.getSound())){
                                placeButton(layout, i-1, oneRowH, oneRowH * (i+answerstartFactor-1), oneRowH, MARGIN + questionWidth, 1);
                            }
                        }
                    }else{
                        // A page without answers uses five fixed rows: the question text, then an
                        // optional button labelled from the display option's "title" entry that
                        // moves to the next page instead of recording an answer.
                        int MARGIN = (int) (70 * container.getResources().getDisplayMetrics().density);
                        int questionWidth = (width - MARGIN*2);
                        int questionHeightFactor = 2;

                        int buttonStartFactor = 3;
                        int oneRowH = 0;
                        int lineCount = 5;
                        oneRowH = height / lineCount;
                        placeText(layout, curData.getQuestion().getText(), 1, oneRowH * questionHeightFactor, oneRowH/2,questionWidth + MARGIN / 2, MARGIN, 3);

                        QuizQuestionOption displayOption = curData.getQuestion().getDisplay_option();
                        if(displayOption != null){
                            Button btn = placeButton(layout, 1, oneRowH, oneRowH * buttonStartFactor, oneRowH * questionHeightFactor, (width - oneRowH) / 2 ,2);
                            btn.setText(displayOption.getBtn().get("title"));
                            btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }

                }

                return v;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page views themselves serve as the adapter's key objects, which is why
                // instantiateItem returns v.
                return view == object;
            }
        };

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                View v = viewList.get(position);
                // The end page plays the success sound and sets the flag, so when that sound's
                // listDone arrives goToNextPage runs on the last index and finishes the activity.
                if(position >= viewData.size()){
                    SoundPlayer.play(QuestionActivity.this, HQConst.SUCCESS, QuestionActivity.this);
                    soundCompleteAutoNext = true;
                    return;
                }
                playList = new ArrayList<Map<String, String>>();
                updatePlayRecord(position);
                Log.d("test", "onPageSelected position:" + position);

                if(autoPlayQuestion){
                    playQuestion(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @SuppressLint("RestrictedApi")
    private StrokeTextView placeText(RelativeLayout layout, String txt, int id, int h, int t, int w, int l, int lines) {
        StrokeTextView tv = new StrokeTextView(this);
        tv.setStrokeWidth(6);
        tv.setAutoSizeTextTypeUniformWithConfiguration(12, h, 1, 1);
        tv.setLines(lines);
        tv.setText(txt);
        tv.setTextColor(Color.BLACK);
        tv.setOnClickListener(view -> playCurQuestion());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = l;
        lp.topMargin = t;
        lp.width = w;
        lp.height = h;
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLayoutParams(lp);
        layout.addView(tv);
        return tv;
    }

    /**
     * The type chooses the behaviour: 0 is a transparent answer-select area, 2 moves to the next
     * page, and any other value is a sound-icon button that plays an answer. The id holds the
     * answer index that the click handlers read back through getId.
     */
    private Button placeButton(RelativeLayout layout, int id, int h, int t, int w, int l,int type) {
        Button btn = new Button(this);
        if(type == 0){
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setOnClickListener(view -> selectIndex(view));
        }else if(type == 2){
            btn.setOnClickListener(view -> goToNextPage());
        }else {
            btn.setBackground(getDrawable(R.drawable.sound_icon));
            btn.setOnClickListener(view -> playIndex(view));
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Insets the button by 2 px on every side, so the box passed in shrinks by 4 px in each
        // dimension.
        lp.leftMargin = l + 2;
        lp.topMargin = t + 2;
        lp.width = w - 4;
        lp.height = h - 4;
        btn.setGravity(Gravity.CENTER_VERTICAL);
        btn.setLayoutParams(lp);
        btn.setId(id);
        layout.addView(btn);
        return btn;
    }

    /**
     * The size argument becomes the image height; the width comes from w.
     */
    private HQImageView placeImage(RelativeLayout layout, String image, int size, int t, int w, int l) {
        HQImageView view = new HQImageView(this);
        view.setUrl(image, this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = l;
        lp.topMargin = t;
        lp.width = w;
        lp.height = size;
        view.setLayoutParams(lp);
        layout.addView(view);
        return view;
    }

    private void selectIndex(View view){
        // Any sound still playing is stopped before the feedback sound starts.
        SoundPlayer.stop(this, null);
        int idx = view.getId();
        int qIdx = viewPager.getCurrentItem();
        QuizQuestionEntry quizEntry = viewData.get(qIdx);
        // The button id is the position in the shuffled answer list of the page currently shown in
        // the pager.
        QuizAnswer answer = quizEntry.getAnswers().get(idx);
        boolean isAnswer = answer.isIs_answer();
        System.out.println("selectIndex isAnswer=" + isAnswer);
        // Wrong answers on a multi-attempt quiz leave the flag unchanged, so the page stays and
        // the user can tap again; otherwise the page advances once the feedback sound's list is
        // done.
        if(isAnswer || answerOnce){
            soundCompleteAutoNext = true;
        }
        Integer wordId = quizEntry.getQuestion().getWordId();
        String word = quizEntry.getQuestion().getWord();
        // A correct tap tints the tapped area with one color and logs 1 to both the answer log and
        // the word log; a wrong tap uses a different color, logs 0 and picks its sound from
        // answerOnce.
        if(isAnswer){
            SoundPlayer.play(this, HQConst.GOOD, this);
            view.setBackgroundColor(PageUtil.colorFromString("0,1,0,0.1"));
            CommonAnswerLog.logAnswer(answerKey, answerId,answerType,idx,1);
            CommonWordAnswerLog.logAnswer(answerKey, answerId,answerType,wordId, word,1);
        }else{
            if(answerOnce){
                SoundPlayer.play(this, HQConst.TAP_WRONG, this);
            }else {
                SoundPlayer.play(this, HQConst.TRY_AGAIN, this);
            }
            view.setBackgroundColor(PageUtil.colorFromString("1,0,0,0.1"));
            CommonAnswerLog.logAnswer(answerKey, answerId,answerType,idx,0);
            CommonWordAnswerLog.logAnswer(answerKey, answerId,answerType,wordId, word,0);
        }
        // Per-quick-check log entry keyed by page index, with 1 for correct and 0 for wrong.
        QuestionAnswerLog.logAnswer(qcid, qIdx, 0, isAnswer ? 1 : 0);
    }

    private void playQuestion(int idx) {
        QuizQuestionEntry quizEntry = viewData.get(idx);

        String url = quizEntry.getQuestion().getSound();
        if (HQUtil.isNotEmpty(url)) {
            // Uses the same prefix rule as downloadResources, so the URL played matches the one
            // collected for download.
            if(!HQUtil.isUrl(url)){
                url = baseUrl + url;
            }
            SoundPlayer.play(this, url, this);
        }
    }

    private void playCurQuestion() {
        int idx = viewPager.getCurrentItem();
        playQuestion(idx);
    }

    private void playIndex(View view){
        int idx = view.getId();
        int qIdx = viewPager.getCurrentItem();
        QuizQuestionEntry quizEntry = viewData.get(qIdx);
        String url = quizEntry.getAnswers().get(idx).getSound();
        // Sound buttons are placed only for answers with a non-empty sound, so this path normally
        // receives a value.
        if (url != null) {
            if(!HQUtil.isUrl(url)){
                url = baseUrl + url;
            }
            SoundPlayer.play(this, url, this);
        }


    }

    protected void goToNextPage() {
        // The last index is the end page; advancing from it finishes the activity, and any other
        // call moves forward one page, which triggers onPageSelected.
        int cnt = viewList.size();
        if(viewPager.getCurrentItem() == cnt - 1){
            System.out.println("goToNextPage finish");
            finish();
            return;
        }
        System.out.println("goToNextPage next");
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

    }

    @Override
    public void soundNoneToPlay() {
    }

    @Override
    public void soundStarted() {

    }

    @Override
    public void soundStopped(boolean b) {
    }

    @Override
    public void listDone() {
        if(soundCompleteAutoNext){
            System.out.println("soundStopped soundCompleteAutoNext");
            soundCompleteAutoNext = false;
            goToNextPage();
        }
    }

    private void updatePlayRecord(int pagePosition){
    }

}
