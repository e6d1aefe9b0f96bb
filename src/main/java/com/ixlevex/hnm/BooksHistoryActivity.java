/*
 * Shows the locally stored book-view log as a four-column grid split into date sections, newest
 * first. onCreate fills a fixed DuduIndexEntry that supplies the header texts and the analytics
 * key. loadBooks then reads every BookViewLog row, groups the rows into DuduHistory sections and
 * hands those sections to BookHistoryAdapter, with SectionedSpanSizeLookup attached to the grid.
 */
package com.ixlevex.hnm;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.db.BookViewLog;
import com.ixlevex.hnm.model.BookHistoryAdapter;
import com.ixlevex.hnm.model.SectionedSpanSizeLookup;
import com.ixlevex.hnm.model.server.DuduHistory;
import com.ixlevex.hnm.model.server.DuduIndexEntry;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class BooksHistoryActivity extends AppBaseActivity {
    private DuduIndexEntry entry;
    private RecyclerView mControlsView;
    private List<DuduHistory> bookItemList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.books_list);
        this.entry = new DuduIndexEntry();
        this.entry.setBook("history");
        this.entry.setTitle("浏览记录");
        this.entry.setSubTitle("");
        this.entry.setShowIndex(false);

        ((TextView)findViewById(R.id.hnm_title)).setText(this.entry.getTitle());
        ((TextView)findViewById(R.id.hnm_sub_title)).setText(this.entry.getSubTitle());
        final BooksHistoryActivity activity = this;
        Button b = findViewById(R.id.back_button);
        b.setOnClickListener(view -> activity.finish());
        HQUtil.initImg(this);

        this.loadBooks();

        MobclickAgent.onEvent(this,"booksList", this.entry.getBook());
    }
    private void loadBooks() {

        mControlsView = findViewById(R.id.book_list_view);
        List<BookViewLog> list;
        // Descending id puts the most recently inserted logs first, and that is the order in which
        // sections and items appear on screen.
        List<BookViewLog> dbList = LitePal.order("id desc").find(BookViewLog.class);
        String lastDate = null;
        List<DuduHistory> dList = new ArrayList<>();
        list = new ArrayList<>();
        // group consecutive log entries by date into sections
        for(BookViewLog viewLog: dbList){
            // A new section starts only when the date differs from the previous row's, compared
            // case-insensitively, so equal dates that are not adjacent in id order form separate
            // sections: dates A, A, B, A give sections A(2), B(1), A(1).
            if( lastDate==null || !viewLog.getMyDate().equalsIgnoreCase(lastDate)){
                DuduHistory duduHistory = new DuduHistory();
                // Each section gets its own list, and later rows are appended to it through the
                // shared list variable until the date changes.
                list = new ArrayList<>();
                duduHistory.setList(list);
                lastDate = viewLog.getMyDate();
                duduHistory.setMyDate(lastDate);
                dList.add(duduHistory);
            }
            list.add(viewLog);
        }

        bookItemList = dList;

        GridLayoutManager gManager = new GridLayoutManager(this,4);
        gManager.setOrientation(RecyclerView.VERTICAL);
        mControlsView.setLayoutManager(gManager);
        BookHistoryAdapter bListAdapter = new BookHistoryAdapter(bookItemList, this);
        // The lookup receives the same adapter instance that is set on the view below; with no
        // logs, the adapter gets an empty section list.
        gManager.setSpanSizeLookup(new SectionedSpanSizeLookup(bListAdapter,gManager));
        mControlsView.setAdapter(bListAdapter);
    }
}
