/*
 * Shows a picture book one page at a time: page text with tappable words, an optional translation,
 * and per-page sounds that play in a manual mode (0) or an auto mode (1). onCreate reads a
 * DuduRazListEntry from the "json" intent extra, and loadBookData fetches the book's PageData from
 * it. preDownloadBook and processDownloadTask then fetch the book's resources, and the
 * HQDownloadProgress callbacks drive updateProgress, which opens page 0 once nothing is pending.
 * showPage lays out the text, builds the word spans and queues that page's sounds. In auto mode
 * listDone chains repeats and page turns through autoHandler, and shouldStop, set in onPause and
 * onStop, breaks the chain.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.DeviceInfo;
import com.ixlevex.hnm.common.HQDownloadProgress;
import com.ixlevex.hnm.common.HQDownloader;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.PageUtil;
import com.ixlevex.hnm.common.SoundControll;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.hnf.HnfFile;
import com.ixlevex.hnm.model.page.PageData;
import com.ixlevex.hnm.model.page.PageItem;
import com.ixlevex.hnm.model.page.PageText;
import com.ixlevex.hnm.model.server.DuduHuiben;
import com.ixlevex.hnm.model.server.DuduRazListEntry;
import com.sevenheaven.segmentcontrol.SegmentControl;
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

public class ReaderActivity extends AppBaseActivity implements HQDownloadProgress, SoundControll {

  /**
   * Base URL from the loaded PageData. It is prefixed to every task path and to the mp3 name of a
   * tapped word.
   */
  String baseUrl;
  /**
   * Resource URLs with duplicates removed, handed to HQDownloader once any archive fetch is done.
   */
  List<String> tasks;

  private ProgressDialog progressDialog;

  private DuduRazListEntry entry;
  /**
   * Index into pageData's pages. The page buttons stay within range because showPage disables them
   * at either end.
   */
  private int curPage;
  /**
   * True while the main text shows the page's translation. showPage sets it back to false.
   */
  private boolean isShowingCN;
  protected PageData pageData;
  protected Button playBtn;
  /**
   * Maps a word's text to its mp3 name for the page on screen; rebuilt by showPage and read by the
   * word spans.
   */
  protected Map<String, String> wordToMp3;
  /**
   * Non-null once downloads have started, so processDownloadTask runs its body at most once.
   */
  private HQDownloader hqDownloader;
  private RingProgressBar mRingProgressBar;
  /**
   * Font bounds in pixels, derived from screen height in onCreate and used by fontChange.
   */
  private int minFontSize;
  private int stepSize;
  private int maxFontSize;
  /**
   * Set in onPause and onStop and cleared in onResume. While it is set, listDone schedules
   * nothing.
   */
  private boolean shouldStop;
  /**
   * Plays of each page in auto mode; listDone compares curRepeatTimes against it.
   */
  private int repeatTimes = 2;
  private int repeatIntervalMs = 2000;
  private int pageIntervalMs = 2000;
  /**
   * Plays started on the current page. playSounds adds one per start and nextPage resets it to
   * zero.
   */
  private int curRepeatTimes;
  TranslatWordController translatWordController;

  /**
   * Index into playRates. The default 2 selects 1x.
   */
  private int playRateIndex = 2;
  private float[] playRates = new float[] {0.5f, 0.75f, 1, 1.25f, 1.5f};
  /**
   * Picker steps of 500 ms each, which become repeatIntervalMs and pageIntervalMs.
   */
  private int numRepeatIndex = 0;
  private int numPageIndex = 0;
  protected SegmentControl mSegmentHorzontal;
  /**
   * 0 is manual mode with page and play buttons; 1 is auto mode, where pages play and turn by
   * themselves.
   */
  private int readerMode;
  /** Runs auto mode's delayed page turns and repeats, so they can be called off. */
  private final Handler autoHandler = new Handler(Looper.getMainLooper());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.reader);
    DisplayMetrics displayMetrics = DeviceInfo.getScreenMetrics(this);
    // With a 1080 px tall screen: min 108, max 540, and step 36, clamped into 2..10, which gives
    // 10.
    minFontSize = displayMetrics.heightPixels / 10;
    maxFontSize = displayMetrics.heightPixels / 2;
    stepSize = displayMetrics.heightPixels / 30;
    stepSize = stepSize >= 2 ? stepSize : 2;
    stepSize = stepSize <= 10 ? stepSize : 10;

    mRingProgressBar = findViewById(R.id.progress_bar);
    mRingProgressBar.setVisibility(View.INVISIBLE);

    playList = new ArrayList<>();
    ReaderActivity activity = this;

    translatWordController = new TranslatWordController(this,findViewById(R.id.dictTextView));

    Button back = findViewById(R.id.back_button);
    back.setOnClickListener(view -> {
      activity.finish();
    });

    TextView textView = findViewById(R.id.mainTextView);
    // Runs on every layout pass, so the text is centered again whenever its size or content
    // changes.
    textView.getViewTreeObserver().addOnGlobalLayoutListener(() -> activity.textViewChanged());

    // A saved size is in pixels. Without one, the start size is a quarter of the screen height,
    // 270 px on a 1080 px screen.
    int textSize = DuduConfig.textSize(this);
    if (textSize > 0) {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
    } else {
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayMetrics.heightPixels / 4);
    }

    Button fontUp = findViewById(R.id.fontUp);
    fontUp.setOnClickListener(view -> activity.fontChange(true));

    Button fontDown = findViewById(R.id.fontDown);
    fontDown.setOnClickListener(view -> activity.fontChange(false));

    Button tranBtn = findViewById(R.id.tranBtn);
    tranBtn.setOnClickListener(view -> activity.switchTranslate());
    // Translate and page buttons start dimmed and disabled; showPage enables them once a page can
    // be shown.
    tranBtn.setAlpha(0.2f);
    tranBtn.setEnabled(false);

    Button nextPage = findViewById(R.id.pageNext);
    nextPage.setOnClickListener(view -> activity.nextPage());

    Button setting = findViewById(R.id.setting);
    setting.setOnClickListener(view -> activity.showSetting());
    // Settings apply only to auto mode, so the button appears only when switchReaderMode(1) runs.
    setting.setVisibility(View.GONE);
    View settingFlow = findViewById(R.id.flow_setting);
    settingFlow.setVisibility(View.GONE);

    Button prePage = findViewById(R.id.pagePrev);
    prePage.setOnClickListener(view -> activity.prevPage());
    prePage.setAlpha(0.2f);
    prePage.setEnabled(false);

    nextPage.setAlpha(0.2f);
    nextPage.setEnabled(false);

    initAutoPlaySetting();

    playBtn = findViewById(R.id.playBtn);
    playBtn.setOnClickListener(view -> activity.playSounds());
    // Stays hidden until a page actually has sounds to play.
    playBtn.setVisibility(View.INVISIBLE);

    String json = getIntent().getStringExtra("json");

    // The entry's getJson supplies the address that loadBookData fetches the page data from.
    entry = JSON.parseObject(json, DuduRazListEntry.class);
    loadBookData();
  }

  private void initAutoPlaySetting() {
    mSegmentHorzontal = findViewById(R.id.segment_control);
    mSegmentHorzontal.setOnSegmentControlClickListener(
        mode -> {
          switchReaderMode(mode);
        });

    // -1 marks a rate that was never saved, which falls back to index 2, normal speed.
    playRateIndex = DuduConfig.getInteger(this, "playRateIndex",-1);
    if (playRateIndex < 0) {
      playRateIndex = 2;
    }
    repeatTimes = DuduConfig.getInteger(this, "repeatTimes",1);
    // Saved picker steps are 500 ms each; never saved, they match the 2000 ms defaults.
    numPageIndex = DuduConfig.getInteger(this, "numPageIndex", pageIntervalMs / 500);
    numRepeatIndex = DuduConfig.getInteger(this, "numRepeatIndex", repeatIntervalMs / 500);
    // Steps to milliseconds: 6 steps give 3000 ms.
    pageIntervalMs = numPageIndex * 500;
    repeatIntervalMs = numRepeatIndex * 500;

    // Playback starts at normal speed, since readerMode starts at 0, manual mode.
    SoundPlayer.setRate(1);
  }

  private void switchReaderMode(int mode) {
    this.readerMode = mode;
    Button nextPage = findViewById(R.id.pageNext);
    Button prePage = findViewById(R.id.pagePrev);
    Button setting = findViewById(R.id.setting);

    // Manual mode: pending auto page turns and repeats are cancelled so they can't fire after the
    // switch.
    if (mode == 0) {
      autoHandler.removeCallbacksAndMessages(null);
      nextPage.setVisibility(View.VISIBLE);
      prePage.setVisibility(View.VISIBLE);
      setting.setVisibility(View.GONE);
      // The play button shows only if the current page has sounds queued.
      if (playList.size() > 0) {
        playBtn.setVisibility(View.VISIBLE);
      }
      SoundPlayer.setRate(1);
    } else if (mode == 1) {
      setting.setVisibility(View.VISIBLE);
      nextPage.setVisibility(View.GONE);
      prePage.setVisibility(View.GONE);
      playBtn.setVisibility(View.GONE);
      // Any playing sound stops before the auto rate applies. With index 3, for example, the rate
      // is 1.25 from here on.
      SoundPlayer.stop(this, null);

      float rate = playRates[playRateIndex];

      SoundPlayer.setRate(rate);

      // Starts the first play; listDone then carries on with repeats and page turns.
      playSounds();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // listDone reads this flag, so auto mode stops chaining pages and repeats while the screen is
    // not in front. Auto mode, called off in onPause, starts again on the current page.
    shouldStop = false;
    if (readerMode == 1) {
      switchReaderMode(1);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    shouldStop = true;
    autoHandler.removeCallbacksAndMessages(null);
    SoundPlayer.stop(this, null);
    SoundPlayer.setRate(1);
  }

  @Override
  protected void onStop() {
    super.onStop();
    shouldStop = true;
    SoundPlayer.stop(this, null);
    SoundPlayer.setRate(1);
  }

  private void showSetting() {
    View settingFlow = findViewById(R.id.flow_setting);
    settingFlow.setVisibility(View.VISIBLE);
    // Tapping the overlay hides it again.
    settingFlow.setOnClickListener(view -> view.setVisibility(View.GONE));

    SegmentControl rateSelect = findViewById(R.id.rate_selector);
    rateSelect.setSelectedIndex(this.playRateIndex);
    // Each listener saves its value at once, so initAutoPlaySetting restores it on the next
    // create.
    rateSelect.setOnSegmentControlClickListener(
        newIndex -> {
          playRateIndex = newIndex;
          DuduConfig.putInteger(this,"playRateIndex",newIndex);
          // The new rate applies right away, even to sound already playing.
          SoundPlayer.setRate(playRates[playRateIndex]);
        });

    NumberPicker pickerPlay = findViewById(R.id.number_picker_play);
    pickerPlay.setValue(repeatTimes);
    pickerPlay.setValueChangedListener(
        new ValueChangedListener() {
          public void valueChanged(int value, ActionEnum actionEnum) {
            repeatTimes = value;
            DuduConfig.putInteger(ReaderActivity.this,"repeatTimes",value);
          }
        });

    NumberPicker pickerPage = findViewById(R.id.number_picker_page);
    pickerPage.setValue(numPageIndex);
    pickerPage.setValueChangedListener(
        new ValueChangedListener() {
          public void valueChanged(int value, ActionEnum actionEnum) {
            numPageIndex = value;
            // Same 500 ms steps as initAutoPlaySetting. 4 steps are 2000 ms.
            pageIntervalMs = value * 500;
            DuduConfig.putInteger(ReaderActivity.this,"numPageIndex",value);
            updateShowTextPage();
          }
        });
    updateShowTextPage();

    TextView valueRepeat = findViewById(R.id.value_repeat);
    // Cleared here, then filled straight away by updateShowTextRepeat below.
    valueRepeat.setText("");

    NumberPicker pickerRepeat = findViewById(R.id.number_picker_repeat);
    pickerRepeat.setValue(numRepeatIndex);

    pickerRepeat.setValueChangedListener(
        new ValueChangedListener() {
          public void valueChanged(int value, ActionEnum actionEnum) {
            numRepeatIndex = value;
            repeatIntervalMs = value * 500;
            DuduConfig.putInteger(ReaderActivity.this,"numRepeatIndex",value);
            updateShowTextRepeat();
          }
        });
    updateShowTextRepeat();
  }

  private void updateShowTextPage() {
    TextView valuePage = findViewById(R.id.value_page);
    // Steps to seconds with one decimal: 5 steps are 2500 ms, shown as "2.5秒".
    valuePage.setText(String.format("%.1f秒", 1.0f * (numPageIndex * 500) / 1000));
  }

  private void updateShowTextRepeat() {
    TextView valueRepeat = findViewById(R.id.value_repeat);
    valueRepeat.setText(String.format("%.1f秒", 1.0f * (numRepeatIndex * 500) / 1000));
  }

  // center the text vertically when it is shorter than the scroller
  private void textViewChanged() {
    ScrollView scroller = findViewById(R.id.textScroller);
    TextView mainTextView = findViewById(R.id.mainTextView);

    // The available height leaves out the scroller's padding. With 1000 px available and a 600 px
    // tall text, the top margin is 200.
    int scrollerHeight = scroller.getHeight();
    int mainTextViewHeight = mainTextView.getHeight();
    int oHeight =
        scrollerHeight - scroller.getPaddingBottom() - scroller.getPaddingTop();
    ViewGroup.MarginLayoutParams p =
        (ViewGroup.MarginLayoutParams) mainTextView.getLayoutParams();
    if (mainTextViewHeight < oHeight) {
      float diffTop = oHeight - mainTextViewHeight;
      p.topMargin = (int) diffTop / 2;
    } else {
      p.topMargin = 0;
    }
    mainTextView.setLayoutParams(p);
  }

  private void fontChange(boolean bigger) {
    // Does nothing until the book has loaded.
    if (pageData == null) {
      return;
    }
    Button fontUp = findViewById(R.id.fontUp);
    Button fontDown = findViewById(R.id.fontDown);
    // Both buttons are enabled first, then dimmed again below if the new size reaches a bound.
    fontUp.setEnabled(true);
    fontDown.setEnabled(true);
    fontUp.setAlpha(1);
    fontDown.setAlpha(1);
    TextView textView = findViewById(R.id.mainTextView);

    float newSize = 0;
    float orgSize = textView.getTextSize();
    // Above twice the minimum the size moves by 10%, otherwise by 2 px. With min 108: 270 goes up
    // to 297, and 200 goes down to 198.
    if (orgSize > minFontSize * 2) {
      newSize = (float) (orgSize + orgSize * 0.1 * (bigger ? 1 : -1));
    } else {
      newSize = orgSize + 2 * (bigger ? 1 : -1);
    }
    if (newSize <= minFontSize) {
      fontDown.setAlpha(0.2f);
      fontDown.setEnabled(false);
    } if (newSize >= maxFontSize) {
      fontUp.setAlpha(0.2f);
      fontUp.setEnabled(false);
    }
    // The size is saved in whole pixels and reused by onCreate on the next open.
    DuduConfig.updateTextSize(this,(int)newSize);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
  }

  private void switchTranslate() {
    // Only reachable when the page has a non-empty translation, since showPage disables the button
    // otherwise.
    PageItem item = pageData.getPages().get(curPage);
    TextView mainTextView = findViewById(R.id.mainTextView);
    if (isShowingCN) {
      // Going back to the original text rebuilds the word spans. The translation is shown as plain
      // text without them.
      layoutPageText(item);
    } else {

      mainTextView.setText(item.getTranslate());
    }
    isShowingCN = !isShowingCN;
  }

  private void nextPage() {
    curPage++;
    // A new page gets its full count of repeats.
    curRepeatTimes = 0;
    if (curPage >= pageData.getPages().size()) {
      // Only auto mode wraps from the last page back to the first. In manual mode the next button
      // is already disabled on the last page.
      if (readerMode == 1) {
        curPage = 0;
        showPage(curPage);
      }
      return;
    }
    showPage(curPage);
  }

  private void prevPage() {
    // Page 0 can't go lower, because showPage disables the previous button there.
    curPage--;
    showPage(curPage);
  }

  private void showPage(int pageIndex) {
    // layoutPageText below shows the original text, so the translation flag must match.
    isShowingCN = false;
    Button nextPage = findViewById(R.id.pageNext);
    Button prePage = findViewById(R.id.pagePrev);
    nextPage.setEnabled(true);
    nextPage.setAlpha(1);
    prePage.setEnabled(true);
    prePage.setAlpha(1);
    // A single-page book has both page buttons disabled.
    if (pageIndex == 0) {
      prePage.setAlpha(0.2f);
      prePage.setEnabled(false);
    }
    if (pageIndex >= pageData.getPages().size() - 1) {
      nextPage.setAlpha(0.2f);
      nextPage.setEnabled(false);
    }

    PageItem item = pageData.getPages().get(pageIndex);
    Button tranBtn = findViewById(R.id.tranBtn);
    if (item.getTranslate() != null && item.getTranslate().length() > 0) {
      tranBtn.setAlpha(1);
      tranBtn.setEnabled(true);
    } else {
      tranBtn.setAlpha(0.2f);
      tranBtn.setEnabled(false);
    }
    layoutPageText(item);
    // Rebuilt for this page so that tapped words find their own sounds.
    wordToMp3 = PageUtil.wordsToMp3(item.getTexts());
    // Stops the previous page's sound before this page's list is queued.
    SoundPlayer.stop(this, null);
    playSoundLists(item);

    TextView indicator = findViewById(R.id.indicator);
    // One-based for display: the third of twelve pages shows "3 / 12".
    indicator.setText((pageIndex + 1) + " / " + pageData.getPages().size());

    // Hides any word translation left over from the previous page.
    translatWordController.hideTranslate();
  }

  private void textSpanSetting(PageItem item) {
    TextView mainTextView = findViewById(R.id.mainTextView);
    // Span offsets are a running sum of word-key lengths from the block's start in the joined
    // text layoutPageText set (blocks joined by "\n"), which assumes the keys, taken in order,
    // spell out the block exactly. Keys "I", " ", "am" give spans 0-1, 1-2 and 2-4.
    int newCount = 0;
    int newCountInner = 0;
    int blockStart = 0;
    // Setting the text again as SPANNABLE is what makes the Spannable cast below work.
    mainTextView.setText(mainTextView.getText(), TextView.BufferType.SPANNABLE);
    for (PageText t : item.getTexts()) {
      newCount = blockStart;
      // The +1 skips the "\n" that layoutPageText puts between blocks.
      blockStart += t.getText().length() + 1;
      if (t.getWords() != null) {
        Spannable spans = (Spannable) mainTextView.getText();

        for (Map<String, String> w : t.getWords()) {
          for (String k : w.keySet()) {
            newCountInner = newCount + k.length();
            // A word mapped to "0" gets no span but still moves the offset on, so later spans stay
            // aligned.
            if (!"0".equalsIgnoreCase(w.get(k))) {
              spans.setSpan(getClickableSpan(), newCount, newCountInner,
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            newCount = newCountInner;
          }
        }
        // tell the textview it is clickable
        mainTextView.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }

  /**
   * Full URLs of the current page's sounds, in page order. Relative file names get the page data's
   * base URL in front.
   */
  protected List<String> playList;

  private void playSoundLists(PageItem item) {
    playList.clear();
    for (Map<String, String> mp : item.getAutoSounds()) {
      // Entries with no file or an empty file are skipped.
      if (mp.get("file") != null && mp.get("file").length() > 0) {
        String file = mp.get("file");
        if (HQUtil.isUrl(file)) {
          playList.add(file);
        } else {
          playList.add(pageData.getBaseUrl() + file);
        }
      }
    }
    // A page without sounds leaves the play button as it was and starts nothing.
    if (playList.size() > 0) {
      // Auto mode keeps the play button hidden and plays on its own.
      if (readerMode == 0) {
        playBtn.setVisibility(View.VISIBLE);
      }
      playSounds();
    }
  }

  private void layoutPageText(PageItem item) {
    List<PageText> txts = item.getTexts();
    StringBuilder sb = new StringBuilder();
    for (PageText t : txts) {
      // Blocks are joined with "\n" and no separator leads, which is the layout textSpanSetting's
      // offsets expect.
      if (sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(t.getText());
    }
    String all = sb.toString();
    TextView mainTextView = findViewById(R.id.mainTextView);
    mainTextView.setText(all);
    // Spans can only be set once the text is in place.
    textSpanSetting(item);
    ScrollView scroller = findViewById(R.id.textScroller);
  }

  protected void loadBookData() {
    new ServerDataDaoImpl().getUrl(
        this,
        entry.getJson(),
        new HttpClient.MyCallback() {
          @Override
          public void success(Response response) throws IOException {
            // The body is checked and decoded inside the callback; only the finished result is
            // posted to the main looper, where pageData and the views are touched.
            final String body = ServerDataDao.checkAndDecode(response.body().string());
            PageData result = JSON.parseObject(body, PageData.class);
            baseUrl = result.getBaseUrl();
            // No baseUrl at the top level means the body is the wrapped form, whose getData holds
            // the page data.
            if (baseUrl == null) {
              // fall back to the wrapped book format
              DuduHuiben hb = JSON.parseObject(body, DuduHuiben.class);
              result = hb.getData();
              baseUrl = result.getBaseUrl();
            }
            Handler mHandler = new Handler(Looper.getMainLooper());

            PageData finalResult = result;
            mHandler.post(
                () -> {
                  pageData = finalResult;
                  preDownloadBook();
                  // Word translations load only for a positive book id.
                  if (finalResult.getHuibenId() != null && finalResult.getHuibenId() > 0) {
                    translatWordController.loadTranslate(finalResult.getHuibenId());
                  }
                });
          }

          @Override
          public void failed(IOException e) {
            ReaderActivity activity = ReaderActivity.this;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(
                () -> {
                  // The message is Chinese for a network error, please retry later, followed by
                  // the exception text.
                  Toast.makeText(activity, "网络错误，请稍候重试\n" + e.getMessage(), Toast.LENGTH_LONG)
                      .show();
                });
          }
        });
  }

  protected void preDownloadBook() {
    mRingProgressBar.setVisibility(View.VISIBLE);
    // A progress of 1 shows the ring as started before any file finishes.
    mRingProgressBar.setProgress(1);

    // Every URL goes into tasks; downloadCount counts the uncached ones. The HashSet removes
    // duplicates but does not keep order.
    List<String> data = pageData.getTasks();
    Set<String> urls = new HashSet<>();
    int downloadCount = 0;
    for (String url : data) {
      String finalUrl = baseUrl + url;
      // Paths that don't form a URL once the base is added are dropped and never downloaded.
      if (!HQUtil.isUrl(finalUrl)) {
        continue;
      }
      urls.add(finalUrl);
      if (!CacheManager.isUrlCached(this, finalUrl)) {
        downloadCount++;
      }
    }

    tasks = new ArrayList<>();
    tasks.addAll(urls);

    Boolean isZipFile = Boolean.TRUE;
    List<String> downloadFiles = new ArrayList<>();
    // HNF files take priority over the zip URL, and zipFlag tells CacheManager.processZip which
    // kind it gets.
    if (pageData.getHnfs() != null && pageData.getHnfs().size() > 0) {
      isZipFile = Boolean.FALSE;
      for (HnfFile file : pageData.getHnfs()) {
        downloadFiles.add(file.getFile());
      }
    } else if (HQUtil.isUrl(pageData.getZipUrl())) {
      downloadFiles.add(pageData.getZipUrl());
    }

    // fetch the archives first only when at least five files are missing from the cache
    if (downloadCount >= 5 && downloadFiles.size() > 0) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage("下载中，请稍候...");
      if (isZipFile) {
        // Only zip downloads get a close button ("关闭"). It starts the per-file downloads without
        // waiting for the archive.
        progressDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "关闭",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                processDownloadTask();
              }
            });
      }
      // Not cancelable, so only the close button or processDownloadTask removes the dialog.
      progressDialog.setCancelable(false);
      progressDialog.show();

      // A one-element array lets the callbacks share one count, changed under its lock. Successes
      // and failures both count, and whichever finishes last posts processDownloadTask.
      final int[] counter = {0};
      final Boolean zipFlag = isZipFile;

      for (final String downloadFile : downloadFiles) {
        HttpClient.getInstance(this)
            .get(
                downloadFile,
                new HttpClient.MyCallback() {
                  @Override
                  public void success(Response response) throws IOException {
                    // processZip runs on its own thread instead of the callback's thread.
                    Thread thread =
                        new Thread(
                            new Runnable() {
                              @Override
                              public void run() {
                                InputStream is = response.body().byteStream();
                                try {
                                  CacheManager.processZip(
                                      ReaderActivity.this,
                                      is,
                                      pageData.getBaseUrl(),
                                      downloadFile,
                                      zipFlag);
                                } catch (IOException e) {
                                  e.printStackTrace();
                                }

                                synchronized (counter) {
                                  counter[0]++;

                                  // Every finish but the last returns here; only the last one goes
                                  // on to post processDownloadTask.
                                  if (counter[0] < downloadFiles.size()) {
                                    return;
                                  }
                                }
                                // everything done
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                // process download after zip unpacking
                                mainHandler.post(() -> processDownloadTask());
                              }
                            });

                    thread.start();
                  }

                  @Override
                  public void failed(IOException e) {
                    synchronized (counter) {
                      counter[0]++;
                      if (counter[0] >= downloadFiles.size()) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(() -> processDownloadTask());
                      }
                    }
                  }
                });
      }
    } else {
      // no archive to fetch first
      processDownloadTask();
    }
  }

  final void processDownloadTask() {
    // Dismissing here covers both the close button and a finished archive fetch.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // "关闭" starts this while the archive fetch runs on; the fetch's own call then finds it
    // started and leaves the reader where it is.
    if (hqDownloader != null) {
      return;
    }
    hqDownloader =
        new HQDownloader();
    // The activity listens for progress, so HQDownloadProgressNotify receives each update.
    hqDownloader.downloadList(this, tasks, this);
  }

  @Override
  public void HQDownloadProgressNotify(int downloadedCount, int failCount, int taskCount) {
    Log.d("progress", downloadedCount + " " + failCount + " " + taskCount);
    ReaderActivity activity = this;
    // Posted to the main looper because updateProgress changes views. The arguments are reordered
    // to put taskCount first.
    new Handler(Looper.getMainLooper()).post(() -> activity.updateProgress(taskCount, downloadedCount, failCount));
  }

  public void updateProgress(int taskCount, int count,int failCount) {
    // Zero tasks means nothing to download, so the first page opens at once.
    if (taskCount == 0) {
      mRingProgressBar.setVisibility(View.INVISIBLE);
      showPage(0);
    } else {
      // Integer percent: 7 of 20 done gives 35.
      int per = 100 * count / taskCount;
      mRingProgressBar.setProgress(per);
      if (count == taskCount) {
        // stop
        mRingProgressBar.setVisibility(View.INVISIBLE);
        showPage(0);
      } else if(failCount + count == taskCount){
        mRingProgressBar.setVisibility(View.INVISIBLE);
        Toast.makeText(this,"下载异常 "+failCount,Toast.LENGTH_SHORT).show();
         showPage(0);
      }
       else{
        mRingProgressBar.setVisibility(View.VISIBLE);
      }
    }
  }

  protected void playSounds() {
    // Acts as a toggle: a tap during playback stops it, otherwise the page's list plays from the
    // start.
    if (SoundPlayer.isPlaying()) {
      SoundPlayer.stop(this, null);
    } else {
      // Counts starts, not finishes. With repeatTimes 2, the first start makes it 1 and listDone
      // schedules a replay; the second makes it 2 and listDone schedules the next page.
      curRepeatTimes++;
      SoundPlayer.play(this, playList, this);
    }
  }

  @Override
  public void soundStopped(boolean isManuel) {
    // The button shows the play image whenever playback stops.
    playBtn.setBackgroundResource(R.drawable.play_btn);
  }

  @Override
  public void listDone() {
    playBtn.setBackgroundResource(R.drawable.play_btn);
    // Nothing is scheduled while the activity is paused or stopped.
    if (shouldStop) {
      return;
    }
    if (readerMode == 1) {
      if (curRepeatTimes >= repeatTimes) {
        // Posted through autoHandler so that a switch to manual mode or onPause can cancel it.
        autoHandler.postDelayed(() -> ReaderActivity.this.nextPage(), pageIntervalMs);
      } else {
        autoHandler.postDelayed(() -> ReaderActivity.this.playSounds(), repeatIntervalMs);
      }
    }
  }

  @Override
  public void soundStarted() {
    playBtn.setBackgroundResource(R.drawable.pause_btn);
  }

  @Override
  public void soundNoneToPlay() {
    playBtn.setBackgroundResource(R.drawable.play_btn);
  }

  // for word click
  public ClickableSpan getClickableSpan() {
    return new ClickableSpan() {

      @Override
      public void onClick(View widget) {
        TextView tv = (TextView) widget;
        // LinkMovementMethod selects the clicked span's range, so the selection is exactly the
        // tapped word.
        int start = tv.getSelectionStart();
        int end = tv.getSelectionEnd();
        if (start > -1 && end > -1) {
          String word = tv.getText().subSequence(start, end).toString();
          Log.d("tapped on:", word + "/" + wordToMp3.get(word));
          // The translation shows for any tapped word, whether or not it has a sound.
          translatWordController.showTranslate(word);
          String mp3 = wordToMp3.get(word);
          if (mp3 == null) {
            return;
          }
          // Auto mode shows the translation but keeps its own playback running.
          if (1 ==  readerMode) {
            return;
          }

          // Passing the activity here lets soundStopped reset the button before the word plays.
          SoundPlayer.stop(ReaderActivity.this, ReaderActivity.this);
          String theUrl = baseUrl + mp3;
          SoundPlayer.play(ReaderActivity.this, theUrl, ReaderActivity.this);
        }
      }

      @Override
      public void updateDrawState(TextPaint ds) {
        // Black and without an underline, so clickable words look like the rest of the text.
        ds.setColor(Color.BLACK);
        ds.setUnderlineText(false); // set to false to remove underline
      }
    };
  }
}
