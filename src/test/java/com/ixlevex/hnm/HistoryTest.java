/*
 * Checks the reading history reached from the index cover at position 3 (BooksHistoryActivity).
 * Books are either read to their last page or saved directly as BookViewLog rows, and sections()
 * reads the grid back as date headers and book names, one per line. The tests check that two reads
 * of one book on one day give one entry under today's date, that several days form newest-first
 * sections, and that tapping an entry, which sits one row after its header, reopens the same book,
 * including one first opened from a levelled-reader list.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.BookViewLog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J6: books read, grouped by date, on the index tile "history"; a tap reopens the book. */
public class HistoryTest extends ServerTestBase {

    @Before
    public void consent() {
        DuduConfig.updateConfirmServiceTrue(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }


    /**
     * Taps the view viewId inside row position of the list listId and returns the activity that
     * tap started.
     */
    private Activity open(Activity from, int listId, int position, int viewId) throws Exception {
        click(item(from.findViewById(listId), position).findViewById(viewId));
        return follow(from);
    }

    /** Pages to the book's last page, which logs it, and closes the book. */
    private void readToEnd(BookViewActivity book) throws Exception {
        assertTrue(waitFor(() -> book.viewData != null));
        // Jumping to the last index, size() - 1, is what logs the book; settle() lets the page
        // change run before finish().
        book.viewPager.setCurrentItem(book.viewData.size() - 1);
        settle();
        book.finish();
    }

    /** The history's date headers and book names, in list order. */
    private String sections(Activity history) throws Exception {
        RecyclerView grid = history.findViewById(R.id.book_list_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View v = item(grid, i);
            // Header rows carry title_text and book rows book_name, so each row yields one line
            // either way.
            TextView t = v.findViewById(R.id.title_text) != null ? v.findViewById(R.id.title_text) : v.findViewById(R.id.book_name);
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void bookReadToTheEndIsListedUnderTodayAndReopens() throws Exception {
        Activity index = launch();
        Activity list = open(index, R.id.recycler_view, 0, R.id.book_image);
        readToEnd((BookViewActivity) open(list, R.id.book_list_view, 0, R.id.book_image));
        // The same book is read twice, yet the history below still lists it once.
        readToEnd((BookViewActivity) open(list, R.id.book_list_view, 0, R.id.book_image));

        Activity history = open(index, R.id.recycler_view, 3, R.id.book_image);
        assertEquals(BooksHistoryActivity.class, history.getClass());
        // The header uses the same yyyy-MM-dd pattern as the stored date, so today's date
        // formatted here must match it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\nThe Cat\n", sections(history));

        // Position 1, because position 0 is the date header.
        BookViewActivity again = (BookViewActivity) open(history, R.id.book_list_view, 1, R.id.book_image);
        assertTrue(waitFor(() -> again.viewData != null));
        assertEquals("The cat sat.", again.viewData.get(0).getTexts().get(0).getText());
    }

    /** Rows as markBookViewed left them on earlier days: newest first, one section per date. */
    @Test
    public void daysAreSectionsNewestFirst() throws Exception {
        // Rows are saved oldest date first, with two sharing a date; the expected list reverses
        // the dates and, within the shared date, puts the later-saved Late before Mid.
        String[][] rows = {{"2026-12-01", "Old"}, {"2026-12-02", "Mid"}, {"2026-12-02", "Late"}, {"2026-12-03", "New"}};
        for (String[] row : rows) {
            BookViewLog log = new BookViewLog();
            log.setMyDate(row[0]);
            log.setBook(row[1]);
            // Each row's JSON names the book under title.en and points its cover at the test
            // server.
            log.setJson("{\"title\":{\"en\":\"" + row[1] + "\"},\"cover\":\"" + server.url() + "/covers/index_list.png\"}");
            log.save();
        }
        Activity history = open(launch(), R.id.recycler_view, 3, R.id.book_image);
        assertEquals("2026-12-03\nNew\n2026-12-02\nLate\nMid\n2026-12-01\nOld\n", sections(history));
    }

    /** A book opened from a levelled-reader list (its entry has no jsonUrl) reopens too. */
    @Test
    public void bookFromReaderListReopens() throws Exception {
        Activity index = launch();
        Activity list = open(index, R.id.recycler_view, 0, R.id.book_image);
        Activity raz = open(list, R.id.book_list_view, 2, R.id.book_image);
        click(item(raz.findViewById(R.id.book_list_view), 0).findViewById(R.id.book_name));
        // Choosing the first book in the reader list and then button_huiben opens it in
        // BookViewActivity.
        click(raz.findViewById(R.id.button_huiben));
        BookViewActivity book = (BookViewActivity) follow(raz);
        readToEnd(book);
        // Captured after reading so that the reopened book's first text can be compared with it.
        String first = book.viewData.get(0).getTexts().get(0).getText();

        Activity history = open(index, R.id.recycler_view, 3, R.id.book_image);
        BookViewActivity again = (BookViewActivity) open(history, R.id.book_list_view, 1, R.id.book_image);
        assertTrue(waitFor(() -> again.viewData != null));
        assertEquals(first, again.viewData.get(0).getTexts().get(0).getText());
    }
}
