/*
 * Runs a word-learning page built from a JSON extra: it plays the whole sentence, then plays and
 * highlights one word at a time, then runs a fill-in exercise, a grid search for each target word,
 * and a second fill-in with blanks before closing. Control passes by callbacks: SoundPlayer calls
 * listDone or soundStopped, which use stopNext to decide whether to go on with stage2, and taps go
 * to check_fill_right and check_tap_right, which post the next stage on a Handler. Shared fields
 * such as curIndex, curPage, fillLevel and stage2Index carry progress between these steps.
 * Sentence spans rely on the sentence text matching the sound keys joined in order.
 */
package com.ixlevex.hnm;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.common.HQConst;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.PageUtil;
import com.ixlevex.hnm.common.SoundControll;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.common.TapTextView;
import com.ixlevex.hnm.model.page.PageGpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Also acts as its own SoundControll, so each SoundPlayer.play call here passes this activity to
 * get the playback callbacks.
 */
public class GaopinActivity extends AppBaseActivity implements SoundControll {

    /**
     * Page data parsed in onCreate; the sentence, audio, base URL, word lists and sounds used by
     * every later stage come from here.
     */
    private PageGpc entry;
    /**
     * Set by onPause and onStop and cleared by onResume; only playStage2 reads it, so a running
     * stage2 chain ends while the activity is not in front, and onResume does not start it again.
     */
    private Boolean shouldStop;

    /**
     * Target words in their given order; curIndex and curPage index into it, and its order sets
     * the order in which words must be filled or found.
     */
    protected List<String> gpcList;
    /**
     * Other words used only as distractors in the stage4 grid.
     */
    protected List<String> wordList;
    /**
     * The target words in shuffled order, shown as the choices in chooseTextView during the
     * fill-in stages.
     */
    protected List<String> findList;
    protected List<String> playList;
    /**
     * Tells listDone and soundStopped what to do next: 1 after the sentence (stage2 after 1000
     * ms), 2 after a single word (stage2 after 500 ms), 0 for nothing.
     */
    private int stopNext;
    /**
     * Index into entry.getSounds() of the next entry for playStage2 to look at.
     */
    private int stage2Index;


    /**
     * Word to full audio URL, built by prepareSounds and used by playWord and playStage2.
     */
    protected Map<String,String> wordToMp3;
    private int stepSize;
    private int minFontSize;
    private int maxFontSize;
    /**
     * In the fill stages this is the index of the next target word to pick; in stage4 it counts
     * the copies found on the current grid.
     */
    private int curIndex;
    private Button buttonNext;
    /**
     * 0 in stage3, where words stay visible and finishing leads to stage4; 1 in stage5, where the
     * target words become underscores and finishing calls allDone.
     */
    private int fillLevel;
    /**
     * Index into gpcList of the word searched for on the current stage4 grid.
     */
    private int curPage;
    /**
     * How many copies of the target word the stage4 grid holds and how many must be tapped to move
     * on.
     */
    private int findNum = 3;
    /**
     * The 12 words of the 4 by 3 grid, filled row by row.
     */
    protected List<String> testList;
    private View greatView;


    /**
     * Sets up the views and the lists, then starts stage1 after a 1000 ms delay. The step size is
     * height/30 clamped to 2..10, so a 1920 px tall screen gives 64, clamped to 10, and a 45 px
     * one gives 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpc_view);
        shouldStop = false;

        DisplayMetrics metrics = DeviceInfo.getScreenMetrics(this);
        minFontSize = metrics.heightPixels / 10;
        maxFontSize = metrics.heightPixels / 2;
        stepSize = metrics.heightPixels / 30;
        stepSize = stepSize >= 2 ? stepSize: 2;
        stepSize = stepSize <= 10 ? stepSize: 10;

        playList = new ArrayList<>();
        wordList = new ArrayList<>();
        gpcList = new ArrayList<>();

        final GaopinActivity activity = this;
        final Button button = findViewById(R.id.back_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        buttonNext = findViewById(R.id.buttonNext);
        buttonNext.setVisibility(View.GONE);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.stage3();
            }
        });

        TextView clickTextView  = findViewById(R.id.chooseTextView);
        clickTextView.setVisibility(View.GONE);
        TextView textView  = findViewById(R.id.mainTextView);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 8);
        clickTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels / 8);
        greatView = findViewById(R.id.all_done);
        greatView.setVisibility(View.GONE);

        // The page arrives as JSON in the "json" intent extra and is parsed into PageGpc with
        // fastjson.
        String json = getIntent().getStringExtra("json");
        entry = JSON.parseObject(json, PageGpc.class);
        // Splitting on single spaces gives empty strings for doubled or leading spaces; the length
        // check drops them, so "a  b" gives the list [a, b].
        String[] gaopins = entry.getGaopin().split(" ");
        for( int i = 0; i < gaopins.length; i ++ )
        {
            if( gaopins[i].length() > 0 )
                gpcList.add(gaopins[i]);
        }

        String[] words = entry.getWords().split(" ");
        for( int i = 0; i < words.length; i ++ )
        {
            if( words[i].length() > 0 )
                wordList.add(words[i]);
        }

        // Must run before stage1 starts, because playWord and playStage2 look words up in
        // wordToMp3.
        prepareSounds();
        textView.setText(entry.getSentence());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stage1();
            }
        }, 1000);
    }

    @Override
    protected void onResume(){
        super.onResume();
        shouldStop = false;
    }

    @Override
    protected void onPause(){
        super.onPause();
        shouldStop = true;
    }

    @Override
    protected void onStop(){
        super.onStop();
        shouldStop = true;
    }


    /**
     * Builds wordToMp3 from the sounds list, where each entry is a map of word to audio path.
     * Paths of 4 characters or fewer are skipped, and those words then have no audio; paths that
     * HQUtil.isUrl rejects are put after the base URL. A word that appears again replaces its
     * earlier path.
     */
    private void prepareSounds()
    {
        List<Map<String, String>> sounds = entry.getSounds();
        wordToMp3 = new HashMap<>();
        String word;
        String url;
        Iterator it;
        for( Map<String, String> item: sounds ) {
            it = item.keySet().iterator();
            while (it.hasNext()) {
                word = (String) it.next();
                url = item.get(word);
                if( url.length() > 4 )
                {
                    if( HQUtil.isUrl(url) )
                        wordToMp3.put(word, url);
                    else
                        wordToMp3.put(word, entry.getBaseUrl() + url);
                }
            }
        }
    }


    //play the whole scentence
    private void stage1()
    {
        playList.clear();
        // The sentence audio is used as is when it is a URL, else it is taken relative to the
        // page's base URL.
        if( HQUtil.isUrl(entry.getAudio()))
            playList.add(entry.getAudio());
        else
            playList.add(entry.getBaseUrl() + entry.getAudio());
        // With stopNext 1, the end of the sentence (or an interrupted stop) leads to stage2 after
        // 1000 ms.
        stopNext = 1;
        playSounds();
    }

    /**
     * Called repeatedly from listDone and soundStopped; once stage2Index passes the last sound
     * entry it stops the chain, shows the Next button and makes each word of the sentence
     * tappable.
     */
    private void stage2()
    {
        List<Map<String, String>> sounds = entry.getSounds();
        if( stage2Index >= sounds.size() )
        {
            buttonNext.setVisibility(View.VISIBLE);
            textTapSetting();
            return;
        }
        playStage2(stage2Index);
    }

    /**
     * curIndex is not reset here; textTapSetting set it to 0 just before the Next button that
     * calls this method was shown.
     */
    private void stage3()
    {
        // stopNext 0 makes listDone and soundStopped do nothing, so sounds played while filling or
        // finding do not restart stage2.
        stopNext = 0;
        fillLevel = 0;
        buttonNext.setVisibility(View.GONE);
        TextView clickTextView  = findViewById(R.id.chooseTextView);
        clickTextView.setVisibility(View.VISIBLE);
        clickTextView.setText(entry.getSentence());

        findList = new ArrayList<>();
        findList.addAll(gpcList);
        Collections.shuffle(findList);
        doStage3();

    }

    private void doStage3()
    {
        textFillSetting();
        textChooseSetting();
    }


    /**
     * Starts the grid search with the first target word and no copies found.
     */
    private void stage4()
    {
        curPage = 0;
        curIndex = 0;
        doStage4();
    }

    /**
     * Builds the 4 by 3 grid for gpcList[curPage] in the find_area layout and plays the word; once
     * curPage passes the last target word it goes to stage5 instead. Cells take a third of the
     * area's width and a quarter of its height, so a 900 by 1200 area gives 300 by 300 cells with
     * 180 px text.
     */
    private void doStage4()
    {
        curIndex = 0;
        if( curPage >= gpcList.size() )
        {
            stage5();
            return;
        }
        TextView textView  = findViewById(R.id.mainTextView);
        textView.setVisibility(View.GONE);
        RelativeLayout rl = findViewById(R.id.find_area);
        rl.setVisibility(View.VISIBLE);
        rl.removeAllViews();


        int width = rl.getWidth();
        int height = rl.getHeight();
        TextView clickTextView  = findViewById(R.id.chooseTextView);
        clickTextView.setVisibility(View.INVISIBLE);

        int w = width / 3;
        int h = height / 4;

        testList = new ArrayList<>();

        // The target word fills the first findNum slots before the distractors are added.
        String playWord = gpcList.get(curPage);
        for( int i = 0; i < findNum; i ++ )
        {
            testList.add(playWord);
        }
        List<String> ranList = new ArrayList<>();
        ranList.addAll(gpcList);
        ranList.addAll(wordList);

        // Distractors cycle through the shuffled gpc and other words using modulo, so they repeat
        // when there are fewer than nine distinct ones. Words equal to the target ignoring case
        // are left out, so exactly findNum cells are correct. When a whole pass finds no other
        // word, a blank one is added, so the remaining cells stay empty.
        Collections.shuffle(ranList);
        int idx = 0;
        while( testList.size() < 12 )
        {
            String wd = ranList.get(idx++ % ranList.size());
            if( wd.equalsIgnoreCase(playWord) == false )
                testList.add(wd);
            else if( idx == ranList.size() && testList.size() == findNum )
                ranList.add("");
        }

        Collections.shuffle(testList);
        TapTextView tt;
        // Cell (x, y) shows testList[y * 3 + x] at left x * w and top y * h.
        for( int y = 0; y < 4; y ++ ) {
            for( int x = 0; x < 3; x ++ ) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = w * x;
                params.topMargin = h * y;
                params.width = w;
                params.height = h;
                tt = new TapTextView(this);
                tt.setLayoutParams(params);
                tt.setSingleLine(true);
                tt.setText(testList.get(y * 3 + x));
                tt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(h * 0.6));
                tt.setMaxHeight(h);
                tt.setMaxLines(1);
                tt.setGravity(Gravity.CENTER_VERTICAL);
                tt.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        check_tap_right((TapTextView)v);
                    }
                });
                rl.addView(tt);
            }
        }
        // Plays the target word so the child knows what to look for; check_tap_right replays it
        // after each tap that does not finish the grid.
        playWord(playWord);
    }

    /**
     * Runs the fill-in exercise again with fillLevel 1, so the target words from the current one
     * onward are shown as underscores, and hides the grid.
     */
    private void stage5()
    {
        curIndex = 0;
        fillLevel = 1;
        findList = new ArrayList<>();
        findList.addAll(gpcList);
        Collections.shuffle(findList);

        TextView textView  = findViewById(R.id.mainTextView);
        textView.setVisibility(View.VISIBLE);
        RelativeLayout rl = findViewById(R.id.find_area);
        rl.setVisibility(View.GONE);
        TextView clickTextView  = findViewById(R.id.chooseTextView);
        clickTextView.setVisibility(View.VISIBLE);
        clickTextView.setText(entry.getSentence());
        textFillSetting();
        textChooseSetting();
    }


    /**
     * Finds the first sound entry at or after index whose word has a path longer than one
     * character, highlights it and plays it. lastEnd adds up the lengths of every key passed, so
     * it ends at the chosen word's end offset in the sentence. Example: sounds [{I: i.mp3}, {" ":
     * ""}, {am: am.mp3}] with index 1 skips I (lastEnd 1) and the space (lastEnd 2), picks am at
     * entry 2 (lastEnd 4) and highlights 2..4.
     */
    private void playStage2(int index)
    {
        if( shouldStop )return;
        playList.clear();
        List<Map<String, String>> list = entry.getSounds();
        String word = null;
        Integer lastEnd = 0, rectPos = 0;
        Iterator it;
        for( Map<String, String> item: list )
        {
            it = item.keySet().iterator();
            while( it.hasNext() )
            {
                word = (String)it.next();
                // A key whose path is empty or one character long is passed over but its length
                // still counts towards lastEnd.
                if( item.get(word).length() > 1)
                {
                    if( rectPos >= index ) {
                        stage2Index = rectPos;
                        lastEnd += word.length();
                        break;
                    }
                }
                lastEnd = lastEnd + word.length();
                word = null;
            }
            // word stays non-null only when the inner loop broke on a chosen word, so this ends
            // the outer loop there.
            if( word != null )break;
            rectPos ++;
        }
        // When no entry matched, word is null, the HashMap lookup gives null, and the chain skips
        // ahead and lets stage2 stop it; a word whose path prepareSounds dropped is skipped the
        // same way.
        String path = wordToMp3.get(word);
        if (path == null) {
            stage2Index++;
            stage2();
            return;
        }
        playList.add(path);
        // With stopNext 2, the end of this word leads to the next stage2 call after 500 ms.
        stopNext = 2;
        textSpanSetting(word, lastEnd - word.length(), lastEnd);
        playSounds();
        // This is incremented after playSounds, so the next stage2 call from listDone or
        // soundStopped starts past this word.
        stage2Index++;
    }


    /**
     * Resets the sentence so the earlier highlight goes, then puts one red underlined span on
     * pos..last; tapping it replays that word.
     */
    private void textSpanSetting(String word, int pos, int last)
    {
        TextView textView  = findViewById(R.id.mainTextView);
        textView.setText(entry.getSentence(), TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) textView.getText();
        ClickableSpan myClickableSpan = getClickableSpan();
        mySpannable.setSpan(myClickableSpan, pos, last,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void textTapSetting()
    {
        curIndex = 0;
        TextView textView  = findViewById(R.id.mainTextView);
        String[] sent = entry.getSentence().split(" ");

        textView.setText(entry.getSentence(), TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) textView.getText();
        int idx = 0;
        for( int i= 0; i < sent.length; i ++ )
        {
            ClickableSpan myClickableSpan = getTapableSpan();
            mySpannable.setSpan(myClickableSpan, idx, idx + sent[i].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            idx += sent[i].length() + 1;
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Draws the sentence from the sound keys in two passes over the same list: the first builds
     * the text, the second adds spans at the same offsets. sectIdx counts sound entries that do
     * not hold an empty key and is compared with curIndex. Does nothing once curIndex passes the
     * last target word.
     */
    private void textFillSetting()
    {

        TextView textView = findViewById(R.id.mainTextView);
        List<Map<String, String>> list = entry.getSounds();

        StringBuilder sb = new StringBuilder();
        Boolean isSymbol;
        if( curIndex >= gpcList.size() )return;
        String compareStr =  gpcList.get(curIndex);
        Boolean flag = false;
        int pos;
        Iterator it;
        int sectIdx = 0;
        for( Map<String, String> item: list )
        {
            isSymbol = false;
            it = item.keySet().iterator();
            while( it.hasNext() )
            {
                String word = (String)it.next();
                // An empty key marks a symbol entry: the rest of that map is skipped and sectIdx
                // does not advance; the second pass does the same, so offsets match.
                if( word.length() == 0 )
                {
                    isSymbol = true;
                    break;
                }
                // At level 1, from the first target word equal to gpcList[curIndex] onward, every
                // target word in the entries still counted from curIndex is replaced by
                // underscores of the same length, so spans set by length in the second pass stay
                // aligned; "cat" becomes "___".
                if( gpcList.contains(word) && (fillLevel == 1) && (sectIdx > curIndex - 1 ) ) {
                    if( word.equalsIgnoreCase(compareStr) )
                        flag = true;
                    if (flag == false)
                        sb.append(word);
                    else {
                        for( int k = 0; k < word.length(); k ++ )
                            sb.append("_");
                    }
                }else
                    sb.append(word);
            }
            if( isSymbol == false )
                sectIdx ++;
        }

        textView.setText(sb.toString(), TextView.BufferType.SPANNABLE);

        Spannable ss =  (Spannable) textView.getText();
        flag = false;
        pos = 0;
        sectIdx = 0;
        for( Map<String, String> item: list )
        {
            isSymbol = false;
            it = item.keySet().iterator();
            while( it.hasNext() )
            {
                String word = (String)it.next();
                int last = pos + word.length();
                //symbol do nothing
                if( word.length() == 0 )
                {
                    isSymbol = true;
                    break;
                }
                // Target words from the current one onward get the fillable colour, earlier target
                // words before the current one get red; other words after the current target get
                // black tappable spans, and the rest get red.
                if( gpcList.contains(word) && sectIdx >= curIndex )
                {
                    if( word.equalsIgnoreCase(compareStr) )
                        flag = true;
                    if( flag )
                    {
                        ClickableSpan myClickableSpan = getFillableSpan();
                        ss.setSpan(myClickableSpan, pos, last,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else
                    {
                        ClickableSpan myClickableSpan = getFilledSpan();
                        ss.setSpan(myClickableSpan, pos, last,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }else if( sectIdx >= curIndex && flag )
                {
                    ClickableSpan myClickableSpan = getTapableSpan();
                    ss.setSpan(myClickableSpan, pos, last,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else
                {
                    ClickableSpan myClickableSpan = getFilledSpan();
                    ss.setSpan(myClickableSpan, pos, last,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                pos += word.length();
            }
            if( isSymbol == false )
                sectIdx ++;
        }

        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Shows the shuffled choices joined by two spaces. Words already picked, the first curIndex
     * entries of gpcList, get a span that ignores taps and is drawn with a colour parsed by
     * PageUtil; the others check the pick when tapped. Example: [cat, dog] gives "cat  dog" with
     * spans 0..3 and 5..8, which is why pos moves by the word length plus 2.
     */
    private void textChooseSetting()
    {
        TextView textView  = findViewById(R.id.chooseTextView);

        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < findList.size(); i ++ )
        {
            if (i > 0)
                sb.append("  ");
            sb.append(findList.get(i));
        }
        String word;
        Set<String> hasWords = new HashSet<>();
        for( int i = 0; i < curIndex; i ++ )
        {
            hasWords.add(gpcList.get(i));
        }

        textView.setText(sb.toString(), TextView.BufferType.SPANNABLE);

        Spannable ss =  (Spannable) textView.getText();
        int last;
        int pos = 0;

        for( int i = 0; i < findList.size(); i ++ )
        {
            word = findList.get(i);
            last = pos + word.length();
            if( hasWords.contains(word) )
            {
                ClickableSpan myClickableSpan = getChoosedSpan();
                ss.setSpan(myClickableSpan, pos, last,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else
            {
                ClickableSpan myClickableSpan = getChooseableSpan();
                ss.setSpan(myClickableSpan, pos, last,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            pos = last + 2;
        }

        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    //play the play list, or stop if something is playing
    protected void playSounds()
    {
        // In that case this call starts nothing from playList.
        if( SoundPlayer.isPlaying() )
        {
            SoundPlayer.stop(this, null);
            return;
        }
        SoundPlayer.play(this, playList, this);
    }

    @Override
    public void soundStarted() {

    }

    /**
     * Only an interrupted stop moves the stage2 chain on, with the same delays as listDone; with
     * stopNext 0 nothing happens.
     */
    @Override
    public void soundStopped(boolean interrupted) {
        if( stopNext == 1 && interrupted ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stage2();
                }
            }, 1000);
        }
        if( stopNext == 2 && interrupted ) {            //play word
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stage2();
                }
            }, 500);
        }
    }

    @Override
    public void soundNoneToPlay() {


    }

    /**
     * Moves the stage2 chain on after the sentence (1000 ms) or after a single word (500 ms); with
     * stopNext 0, as in the exercises, nothing happens.
     */
    @Override
    public void listDone() {
        if( stopNext == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stage2();
                }
            }, 1000);
        }
        if( stopNext == 2 )
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stage2();
                }
            }, 500);
        }
    }


    /**
     * Red underlined span used for the word being played in stage2. Like the other spans here,
     * onClick reads the tapped text from the view's selection, does nothing when there is no
     * selection (-1), and plays that text through playWord.
     */
    public ClickableSpan getClickableSpan(){

        return new ClickableSpan(){
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                int selStart = tv.getSelectionStart();
                int selEnd = tv.getSelectionEnd();

                if (selStart > -1 && selEnd > -1) {
                    String str = tv.getText().subSequence(selStart, selEnd).toString();
                    Log.d("tapped on:", str + "/" + wordToMp3.get(str));
                    playWord(str);
                }
            }
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(Color.RED);
                ds.setUnderlineText(true);
            }
        };
    }

    public ClickableSpan getTapableSpan(){

        return new ClickableSpan(){
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                int selStart = tv.getSelectionStart();
                int selEnd = tv.getSelectionEnd();

                if (selStart > -1 && selEnd > -1) {
                    String str = tv.getText().subSequence(selStart, selEnd).toString();
                    Log.d("tapped on:", str + "/" + wordToMp3.get(str));
                    playWord(str);
                }
            }
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
    }

    /**
     * Choice span for the fill-in stages: after playing the tapped word it passes it to
     * check_fill_right.
     */
    public ClickableSpan getChooseableSpan(){

        return new ClickableSpan(){
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                int selStart = tv.getSelectionStart();
                int selEnd = tv.getSelectionEnd();


                if (selStart > -1 && selEnd > -1) {
                    String str = tv.getText().subSequence(selStart, selEnd).toString();
                    Log.d("tapped on:", str + "/" + wordToMp3.get(str));
                    playWord(str);
                    check_fill_right(str);
                }
            }
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(Color.BLACK);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
    }

    /**
     * Used for the target words still to be filled; drawn with a colour parsed by PageUtil from a
     * comma-separated string.
     */
    public ClickableSpan getFillableSpan(){

        return new ClickableSpan(){
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                int selStart = tv.getSelectionStart();
                int selEnd = tv.getSelectionEnd();

                if (selStart > -1 && selEnd > -1) {
                    String str = tv.getText().subSequence(selStart, selEnd).toString();
                    Log.d("tapped on:", str + "/" + wordToMp3.get(str));
                    playWord(str);
                }
            }
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(PageUtil.colorFromString("0,0,0,0.2"));
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
    }

    /**
     * Used for choices already picked; its onClick is empty, so tapping them again does nothing.
     */
    public ClickableSpan getChoosedSpan(){

        return new ClickableSpan(){
            @Override
            public void onClick(View view) {

            }
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(PageUtil.colorFromString("0,0,0,0"));
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
    }

    public ClickableSpan getFilledSpan(){

        return new ClickableSpan(){
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                int selStart = tv.getSelectionStart();
                int selEnd = tv.getSelectionEnd();

                if (selStart > -1 && selEnd > -1) {
                    String str = tv.getText().subSequence(selStart, selEnd).toString();
                    Log.d("tapped on:", str + "/" + wordToMp3.get(str));
                    playWord(str);
                }
            }
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setColor(Color.RED);
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
    }

    /**
     * Stops whatever is playing and plays one word; a word with no entry in wordToMp3 plays
     * nothing and does not stop the current sound.
     */
    private void playWord(String word)
    {
        String path = wordToMp3.get(word);
        if( path == null )return;
        SoundPlayer.stop(this, null);
        SoundPlayer.play(this, path, this);
    }

    /**
     * Compares the picked word with gpcList[curIndex], ignoring case. A right pick plays the word
     * and redraws both views after 500 ms; on the last word, level 0 goes to stage4 after 1500 ms
     * and level 1 calls allDone. A wrong pick plays the tap-wrong sound and changes nothing.
     */
    private void check_fill_right(String str) {
        if( curIndex >= gpcList.size() )return;
        String compareStr =  gpcList.get(curIndex);
        if( str.equalsIgnoreCase(compareStr) )
        {
            curIndex++;
            if( curIndex >= gpcList.size() )
            {
                if( fillLevel == 0 ) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stage4();
                        }
                    }, 1500);
                }else {
                    allDone();
                }
                return;
            }
            playWord(compareStr);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doStage3();
                }
            }, 500);

        }else
        {
            SoundPlayer.play(GaopinActivity.this, HQConst.TAP_WRONG, GaopinActivity.this);
        }
    }

    /**
     * Shows the done view, plays the great sound and closes the activity 1200 ms later.
     */
    private void allDone(){
        greatView.setVisibility(View.VISIBLE);
        SoundPlayer.play(GaopinActivity.this, HQConst.GREAT, GaopinActivity.this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GaopinActivity.this.finish();
            }
        }, 1200);
    }

    /**
     * Handles a grid tap: a cell already marked is ignored, so a word cannot be counted twice. A
     * right cell turns green and counts; at findNum the next grid is built after 1000 ms, else the
     * word is replayed after 300 ms. A wrong cell plays the tap-wrong sound and replays the word
     * after 800 ms.
     */
    private void check_tap_right(TapTextView tv) {
        if( tv.isTapped() ) return;
        if( curPage >= gpcList.size() )return;
        String compareStr =  gpcList.get(curPage);
        if( tv.getText().toString().equalsIgnoreCase(compareStr) )
        {
            tv.setTapped(true);
            tv.setTextColor(Color.GREEN);
            curIndex++;
            if( curIndex >= findNum )
            {
                curPage ++;
                curIndex = 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doStage4();
                    }
                }, 1000);
                //play next
            }else
            {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playCurWord();
                    }
                }, 300);
                //replay
            }

        }else
        {
            SoundPlayer.play(GaopinActivity.this, HQConst.TAP_WRONG, GaopinActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playCurWord();
                }
            }, 800);
        }
    }

    /**
     * Replays the word being searched for; does nothing once curPage has passed the last target
     * word.
     */
    private void playCurWord() {
        if( curPage >= gpcList.size() )return;
        String compareStr =  gpcList.get(curPage);
        playWord(compareStr);
    }
}
