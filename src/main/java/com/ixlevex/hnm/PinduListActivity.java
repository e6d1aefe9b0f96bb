/*
 * Shows a book's levels as up to five section tabs and lists the items of the chosen section,
 * which open as picture books, cards, practice or quizzes. initData starts loading the section
 * list from the entry's book URL; when it arrives, levelListOK selects section 0, and each tab tap
 * fetches that section's JSON so pinduOK can fill the recycler view. The section's answer key
 * selects stats from the local answer log, and onResume reads them again so results made in opened
 * screens show on return. setupLayout scales a fixed 1720 by 971 design to the screen and places
 * the frame, its decorations and the list inside it.
 */
package com.ixlevex.hnm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.common.PageUtil;
import com.ixlevex.hnm.common.SpaceItemDecoration;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.HttpClient;
import com.ixlevex.hnm.dao.ServerDataDao;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.implement.ServerDataDaoImpl;
import com.ixlevex.hnm.model.PinduListAdapter;
import com.ixlevex.hnm.model.server.DuduList;
import com.ixlevex.hnm.model.server.DuduListEntry;
import com.ixlevex.hnm.model.server.DuduPinduList;
import com.ixlevex.hnm.model.server.DuduRazListEntry;
import com.ixlevex.hnm.model.server.DuduRazQuiz;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class PinduListActivity extends RazListActivity {

    /**
     * Sections from the book's list response; index i belongs to tab i+1, and taps on tabs past
     * its size are ignored.
     */
    private List<DuduListEntry> sectionList;

    /**
     * Rebuilt from CommonAnswerLog each time the answer key changes or the screen resumes, and
     * handed to the adapter through getStats.
     */
    private Map<Integer, Map<String, Integer>> stats;

    /**
     * Holds -1 until a section is chosen, so the first btnTapped(0) is not dropped by the
     * same-section guard.
     */
    private int sectionCur = -1;

    @Override
    protected void initData() {
        setContentView(R.layout.pindu_layout);

        mRingProgressBar = findViewById(R.id.progress_bar);//进度条
        mRingProgressBar.setVisibility(View.INVISIBLE);

        mControlsView = findViewById(R.id.book_list_view);

        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration( 1);
        mControlsView.addItemDecoration(spaceItemDecoration);

        singleQuizView = true;
        notAppendSound = true;

        PinduListActivity activity = this;
        findViewById(R.id.back_button).setOnClickListener(v->activity.finish());

        HQUtil.initImg(this);
        // loadLevels only starts the request, so the layout below is set up while it runs.
        loadLevels();

        setupLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // answerKey stays null until the first section loads, so a resume before that changes
        // nothing.
        if(answerKey != null) {
            stats = CommonAnswerLog.statsForKey(answerKey);
            if(mControlsView.getAdapter() != null) {
                mControlsView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public Map<Integer, Map<String, Integer>> getStats() {
        return stats;
    }

    private void loadLevels() {
        progressDialog = ProgressDialog.show(PinduListActivity.this, "", "正在加载...");
        new ServerDataDaoImpl().post(this, entry.getBook(), new HttpClient.MyCallback() {
            @Override
            public void success(Response r) throws IOException {
                final String responseStr = ServerDataDao.checkAndDecode(r.body().string());
                // Decoding and parsing run on the callback thread; only the UI update is posted to
                // the main looper.
                final DuduList duduList = JSON.parseObject(responseStr, DuduList.class);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    levelListOK(duduList);
                });
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    Toast.makeText(PinduListActivity.this, "网络错误，请稍候重试\n"+e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Closes the dialog opened by loadLevels and opens the first section. If the list is null or
     * empty, btnTapped(0) fails its size check and no section loads.
     */
    final void levelListOK(DuduList list) {
        progressDialog.dismiss();
        sectionList = list.getData();

        btnTapped(0);   //第一组事评上来
    }


    /**
     * Rebinds the five tabs and gives the tab equal to sectionCur its "_c" drawable and the others
     * their "_n" drawable; it runs after each change of section so the highlight follows
     * sectionCur.
     */
    private void showSections()  {
        Button b1 = findViewById(R.id.button4);
        Button b2 = findViewById(R.id.button5);
        Button b3 = findViewById(R.id.button6);
        Button b4 = findViewById(R.id.button7);
        Button b5 = findViewById(R.id.button8);
        b1.setOnClickListener(v-> {
            btnTapped(0);
        });
        b2.setOnClickListener(v-> {
            btnTapped(1);
        });
        b3.setOnClickListener(v-> {
            btnTapped(2);
        });
        b4.setOnClickListener(v-> {
            btnTapped(3);
        });
        b5.setOnClickListener(v-> {
            btnTapped(4);
        });

        b1.setForeground(getDrawable(sectionCur == 0 ?  R.drawable.ce_1_c : R.drawable.ce_1_n));
        b2.setForeground(getDrawable(sectionCur == 1 ?  R.drawable.ce_2_c : R.drawable.ce_2_n));
        b3.setForeground(getDrawable(sectionCur == 2 ?  R.drawable.ce_3_c : R.drawable.ce_3_n));
        b4.setForeground(getDrawable(sectionCur == 3 ?  R.drawable.ce_4_c : R.drawable.ce_4_n));
        b5.setForeground(getDrawable(sectionCur == 4 ?  R.drawable.ce_5_c : R.drawable.ce_5_n));
    }

    /**
     * sectionCur is set before the load starts, so a second tap on the same tab while it loads is
     * dropped. Example: with three sections, tapping the fifth tab (i=4) fails 3 > 4 and nothing
     * changes.
     */
    private void btnTapped(int i) {
        if(i == sectionCur)
            return;

        if (sectionList != null && sectionList.size() > i) {
            sectionCur = i;
            showSections();
            loadPindu(sectionList.get(sectionCur).getJson());
        }
    }


    /**
     * When the reply has no data or the request fails, the dialog closes and sectionCur goes back
     * to -1, while the tab highlight set by showSections stays as it was.
     */
    protected void loadPindu(String jsonUrl) {
        progressDialog = ProgressDialog.show(this, "", "正在加载...");
        new ServerDataDaoImpl().post(this, jsonUrl, new HttpClient.MyCallback() {
            @Override
            public void success(Response r) throws IOException {
                final String responseStr = ServerDataDao.checkAndDecode(r.body().string());
                final DuduPinduList duduPinduList = JSON.parseObject(responseStr, DuduPinduList.class);
                final Handler handler = new Handler(Looper.getMainLooper());

                // Checked on the callback thread, so a reply without data never reaches pinduOK.
                if (duduPinduList.getData() != null) {
                    handler.post(()->{
                        pinduOK(duduPinduList);
                    });
                } else {
                    handler.post(()->{
                        progressDialog.dismiss();
                        // No section is loaded now, so a tap on the same tab tries it again.
                        sectionCur = -1;
                    });
                }
            }

            @Override
            public void failed(IOException e) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(()->{
                    Toast.makeText(PinduListActivity.this, "网络错误，请稍候重试\n"+e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    // No section is loaded now, so a tap on the same tab tries it again.
                    sectionCur = -1;
                });
                Log.d("test", "" + e.getMessage());
            }
        });
    }

    /**
     * Replaces the item list, answer key and stats together, then installs a new adapter on a
     * one-column vertical grid, so the stats always match the shown section.
     */
    protected void pinduOK(DuduPinduList duduPinduList) {
        Log.d("test", duduPinduList.toString());
        progressDialog.dismiss();

        // setupLayout makes the list white at first; it takes this color once a section has
        // loaded.
        mControlsView.setBackgroundColor(PageUtil.colorFromString("A96FEA"));

        bookItemList = duduPinduList.getData().getList();
        answerKey = duduPinduList.getData().getAnswer_key();
        stats = CommonAnswerLog.statsForKey(answerKey);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mControlsView.setLayoutManager(layoutManager);
        PinduListAdapter adapter = new PinduListAdapter(this, bookItemList, entry.getShowIndex());
        mControlsView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupLayout() {
        View mainBox = findViewById(R.id.main_box);
        View foot1 = findViewById(R.id.foot1);
        View foot2 = findViewById(R.id.foot2);
        View hand1 = findViewById(R.id.hand1);
        View hand2 = findViewById(R.id.hand2);
        View xunduBox = findViewById(R.id.pindu_box);

        float screenW = this.getResources().getDisplayMetrics().widthPixels; //拿到宽度
        float screenH = this.getResources().getDisplayMetrics().heightPixels; //拿到高度

        float boxPadding = 10;
        // The box starts at 10% of the screen width and is 80% wide; its height leaves 10 px of
        // padding at the top and 30 px more below.
        float boxLeft = screenW * 0.1f;
        float boxTop = boxPadding;

        float boxW = screenW * 0.8f;
        float boxH = screenH - boxPadding - 30; //减去状态条和下面一条 余下的空间拿来布局了

        // The four values returned are used as x offset, y offset, width and height of the 1720 by
        // 971 design inside the box, and k is the scale from design units to pixels. Example: a
        // returned width of 860 gives k = 0.5, so the hands below become 110 by 191 px.
        float[] boxRect  = PageUtil.rectFromBox( boxW, boxH, 1720, 971);
        int box_x = (int)(boxLeft+boxRect[0]);
        int box_y = (int)(boxTop+boxRect[1]);
        int box_w = (int)(boxRect[2]);
        int box_h = (int)(boxRect[3]);
        float k = boxRect[2]/1720;

        RelativeLayout.LayoutParams xunduParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        xunduParams.leftMargin = box_x;
        xunduParams.topMargin = box_y;
        xunduParams.width = box_w;
        xunduParams.height = box_h;
        xunduBox.setLayoutParams(xunduParams);


        // The hands sit one third of the way down the box, just outside its left and right edges
        // with a 10 px overlap.
        int hand_y = box_y + box_h/3;


        int hh =(int)(382*k);
        int hw = (int)(221*k);

        RelativeLayout.LayoutParams h1p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        h1p.leftMargin = box_x - hw + 10;
        h1p.topMargin = hand_y;
        h1p.width = hw;
        h1p.height = hh;
        hand1.setLayoutParams(h1p);

        RelativeLayout.LayoutParams h2p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        h2p.leftMargin = box_x + box_w - 10;
        h2p.topMargin = hand_y;
        h2p.width = hw;
        h2p.height = hh;
        hand2.setLayoutParams(h2p);

        // The feet start 20 px above the box's bottom edge and are centred at one third and two
        // thirds of its width.
        int foot_y = box_y + box_h - 20;

        hh =(int)(162*k);
        hw = (int)(156*k);

        RelativeLayout.LayoutParams f1p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        f1p.leftMargin = box_x + box_w/3 - hw/2;
        f1p.topMargin = foot_y;
        f1p.width = hw;
        f1p.height = hh;
        foot1.setLayoutParams(f1p);

        RelativeLayout.LayoutParams f2p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        f2p.leftMargin = box_x + box_w*2/3 - hw/2;
        f2p.topMargin = foot_y;
        f2p.width = hw;
        f2p.height = hh;
        foot2.setLayoutParams(f2p);


        RelativeLayout.LayoutParams mbox = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The list area is inset 76 by 169 design units and sized 1566 by 738 units, scaled by k,
        // with an extra pixel on the left and the box padding added on top.
        mbox.leftMargin = (int)(box_x + 76*k) + 1;

        mbox.topMargin = (int)(box_y + 169*k + boxPadding);

        mbox.width = (int)(1566*k);
        mbox.height =(int)(738*k);

        mainBox.setLayoutParams(mbox);

        mControlsView.setBackgroundColor(PageUtil.colorFromString("FFFFFF"));


    }


    public void openHuiben(DuduRazListEntry bookItem) {
        // Items marked as needing pro open only when DuduConfig.canUseNJPD allows it; otherwise
        // control goes to buyPro instead.
        if(bookItem.getNeedPro() && !DuduConfig.canUseNJPD(this)) {
            buyPro();
            return;
        }

        // The opened screen gets the item as JSON, its URLs and the same answerKey that this
        // screen uses to read stats, with answer type "huiben".
        Intent intent = new Intent(this, BookViewActivity.class);
        intent.putExtra("json", JSON.toJSONString(bookItem));
        intent.putExtra("jsonUrl", bookItem.getJson());
        intent.putExtra("baseUrl", bookItem.getBaseUrl());
        intent.putExtra("answerKey", answerKey);
        intent.putExtra("answerId", bookItem.getHuibenId());
        intent.putExtra("answerType", "huiben");
        startActivity(intent);
    }


    /**
     * Stores the item and its quiz URLs on this activity and then starts preDownload; it differs
     * from openPractice only in downloadNextAction 0 and answer type "card".
     */
    public void openCard(DuduRazListEntry bookItem) {
        if(bookItem.getNeedPro() && !DuduConfig.canUseNJPD(this)) {
            buyPro();
            return;
        }

        DuduRazQuiz quiz = bookItem.getQuiz();
        this.bookItem = bookItem;
        baseAudioUrl = quiz.getSoundUrl();
        baseImgUrl = quiz.getBaseUrl();

        downloadNextAction = 0;

        answerId = bookItem.getHuibenId();
        answerType = "card";

        preDownload(quiz);
    }

    public void openPractice(DuduRazListEntry bookItem) {
        if(bookItem.getNeedPro() && !DuduConfig.canUseNJPD(this)) {
            buyPro();
            return;
        }

        this.bookItem = bookItem;

        DuduRazQuiz quiz = bookItem.getQuiz();

        baseAudioUrl = quiz.getSoundUrl();
        baseImgUrl = quiz.getBaseUrl();

        // Value 1 marks practice, where openCard uses 0.
        downloadNextAction = 1;

        answerId = bookItem.getHuibenId();
        answerType = "practice";
        preDownload(quiz);
    }

    private void buyPro() {
    }

    /**
     * The answer type carries the level, so level 2 is recorded as "pindu2".
     */
    public void openPinduQuiz(DuduRazListEntry bookItem, int level) {
        if(bookItem.getNeedPro() && !DuduConfig.canUseNJPD(this)) {
            buyPro();
            return;
        }

        Intent intent = new Intent(this, PinduQuizActivity.class);
        intent.putExtra("json", JSON.toJSONString(bookItem));
        intent.putExtra("level", level);
        intent.putExtra("answerKey", answerKey);
        intent.putExtra("answerId", bookItem.getHuibenId());
        intent.putExtra("answerType", "pindu"+level);
        startActivity(intent);
    }
}
