/*
 * Robolectric tests that walk from the index screen through the picture-book list to the RAZ level
 * list and check which options each book offers and which screen each option opens, against the
 * local test server. openRazList chains launch, row and follow. The static helpers row,
 * openRazList and choose are shared with ReaderTest. Each option tap is read through option, which
 * waits for the started intent and leaves it queued. That intent must then be consumed by follow
 * or by drop before the next option is tapped.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.dao.DuduConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J10: the levelled-reader list, reached index -> "绘本" list -> "RAZ Level A" (a raz_level_book). */
public class RazListTest extends ServerTestBase {

    @Before
    public void setUp() {
        // Sets the service-confirmation flag in the app's config before any screen is launched.
        DuduConfig.updateConfirmServiceTrue(app);
        // Every media source reports a 100 ms duration and no preparation delay, so any sound a
        // screen plays prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The row of a list whose texts contain text (the list laid out first). */
    static View row(Activity a, int listId, String text) {
        // A RecyclerView creates its row views only after measure and layout, so the list is laid
        // out here at a fixed 1920x1080. Only rows that fit in that area exist as children and can
        // be found.
        RecyclerView list = a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1920, 1080);
        // Matches on a substring of all texts in the row, so the first row that contains text
        // wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The message lists every text of the list, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Index -> the "绘本" tile -> the list's RAZ entry. */
    static RazListActivity openRazList(ServerTestBase t) throws Exception {
        Activity index = t.launch();
        // follow is always called on the activity that started the next screen, taking the intent
        // that activity queued.
        t.click(row(index, R.id.recycler_view, "绘本").findViewById(R.id.book_image));
        Activity books = t.follow(index);
        t.click(row(books, R.id.book_list_view, "RAZ Level A").findViewById(R.id.book_image));
        // The cast fails if the RAZ entry opens any other screen.
        return (RazListActivity) t.follow(books);
    }

    /** Taps a book's title: the options panel opens for it. */
    static void choose(ServerTestBase t, RazListActivity raz, String title) {
        // The title is tapped rather than the cover image; this is what opens the options panel.
        t.click(row(raz, R.id.book_list_view, title).findViewById(R.id.book_name));
    }

    /** Taps an option and waits for the screen it starts (after the downloads it needs); follow or drop it next. */
    private Intent option(RazListActivity raz, int button) throws Exception {
        click(raz.findViewById(button));
        // The intent is only peeked, so it stays queued for follow or drop. Without drop, the next
        // option's wait would pass at once on the stale intent.
        assertTrue(waitFor(() -> shadowOf(raz).peekNextStartedActivity() != null));
        return shadowOf(raz).peekNextStartedActivity();
    }

    private void drop(RazListActivity raz) {
        // Consumes the queued intent without building its activity.
        shadowOf(raz).getNextStartedActivity();
    }

    @Test
    public void listShowsTitlesAndEveryOptionOpensItsJob() throws Exception {
        RazListActivity raz = openRazList(this);
        String shown = texts(raz.getWindow().getDecorView());
        assertTrue(shown, shown.contains("RAZ A\nLevel A\n1. Big and Small\n2. My Hat\n3. The Sun\n"));

        choose(this, raz, "Big and Small");
        // The panel's texts are the title, the label of each visible option button, and the close
        // button, in layout order.
        assertEquals("Big and Small\n绘本\n听听\n卡片\n测试\n阅读测验\n高频场景\n关闭\n", texts(raz.findViewById(R.id.options_layout)));

        // cards and quiz: the quiz and its files come down first
        Intent cards = option(raz, R.id.button_card);
        assertEquals(BookQuizActivity.class.getName(), cards.getComponent().getClassName());
        // The cards option starts the quiz screen at level 0.
        assertEquals(0, cards.getIntExtra("level", -1));
        assertTrue(cards.getStringExtra("quizBody").contains("\"hat.png\""));
        String media = server.url() + "/app/book/raz/media/";
        assertEquals(media, cards.getStringExtra("baseImgUrl"));
        for (String f : new String[]{"cat.png", "dog.png", "sun.png", "hat.png", "s.mp3"}) {
            // Each listed media file must already be cached by the time the quiz screen is
            // started.
            assertTrue(f, CacheManager.isUrlCached(raz, media + f));
        }
        drop(raz);
        Intent quiz = option(raz, R.id.button_quiz);
        // The quiz option differs from cards by level 1, the isEmbed flag and a maxLevel of 3.
        assertEquals(1, quiz.getIntExtra("level", -1));
        assertTrue(quiz.getBooleanExtra("isEmbed", false));
        assertEquals(3, quiz.getIntExtra("maxLevel", 0));
        // This screen is built for real, to check that the question text renders.
        Activity quizScreen = follow(raz);
        assertTrue(texts(quizScreen.getWindow().getDecorView()).contains("Which one is"));

        Intent check = option(raz, R.id.button_read);
        assertEquals(QuestionActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(1, check.getIntExtra("quick_check_id", 0));
        drop(raz);

        Intent ting = option(raz, R.id.button_ting);
        assertEquals(ReaderActivity.class.getName(), ting.getComponent().getClassName());
        assertTrue(ting.getStringExtra("json").contains("\"huiben_id\":301"));
        drop(raz);

        // sentence game: its page and sounds come down first
        Intent gpc = option(raz, R.id.button_gpc);
        assertEquals(GaopinActivity.class.getName(), gpc.getComponent().getClassName());
        assertTrue(texts(follow(raz).getWindow().getDecorView()).contains("The cat is big"));

        Intent book = option(raz, R.id.button_huiben);
        assertEquals(BookViewActivity.class.getName(), book.getComponent().getClassName());
        // The book's json url is derived from the test server's address.
        assertEquals(server.url() + "/app/book/raz/books/a1/book.json", book.getStringExtra("jsonUrl"));
        BookViewActivity reading = (BookViewActivity) follow(raz);
        // The pager's adapter is set only after the book json has loaded, so the test waits for
        // it.
        assertTrue(waitFor(() -> reading.viewPager.getAdapter() != null));
        assertEquals(3, reading.viewPager.getAdapter().getCount()); // two pages and "阅读完成"

        click(raz.findViewById(R.id.button_close));
        // Closing hides the panel as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, raz.findViewById(R.id.options_layout).getVisibility());
    }

    @Test
    public void bookAndPracticeFollowTheirProductNeeds() throws Exception {
        RazListActivity raz = openRazList(this);

        // free user without RAZA: no practice; the book asks for a free code
        choose(this, raz, "My Hat");
        // Without RAZA, this book shows no practice options.
        assertEquals("My Hat\n绘本\n听听\n关闭\n", texts(raz.findViewById(R.id.options_layout)));
        Intent free = option(raz, R.id.button_huiben);
        assertEquals(FreeCodeActivity.class.getName(), free.getComponent().getClassName());
        assertEquals("RAZA", free.getStringExtra("need_product"));
        drop(raz);

        // a PRO book (no listening) opens the membership screen
        choose(this, raz, "The Sun");
        // With no listening entry, the panel offers only the book and close.
        assertEquals("The Sun\n绘本\n关闭\n", texts(raz.findViewById(R.id.options_layout)));
        assertEquals(VipActivity.class.getName(), option(raz, R.id.button_huiben).getComponent().getClassName());
        drop(raz);

        // RAZA owned and member (test code): both books open, the practice shows
        DuduConfig.saveProduct(app, "RAZA", (int) (System.currentTimeMillis() / 1000) + 86400);
        makePro();
        // The panel still belongs to "The Sun", so this reopens it, now as a book.
        assertEquals(BookViewActivity.class.getName(), option(raz, R.id.button_huiben).getComponent().getClassName());
        drop(raz);
        choose(this, raz, "My Hat");
        // Owning RAZA adds the card and test options for "My Hat", but not reading quiz or
        // sentence game.
        assertEquals("My Hat\n绘本\n听听\n卡片\n测试\n关闭\n", texts(raz.findViewById(R.id.options_layout)));
        assertEquals(BookViewActivity.class.getName(), option(raz, R.id.button_huiben).getComponent().getClassName());
    }

    @Test
    public void quizWithAMissingFileOpensNothingAndCountsTheFailure() throws Exception {
        // The product is saved before the list opens, so "My Hat" shows the card button.
        DuduConfig.saveProduct(app, "RAZA", (int) (System.currentTimeMillis() / 1000) + 86400);
        RazListActivity raz = openRazList(this);
        choose(this, raz, "My Hat");
        // A plain click is used here, since no screen is expected to start.
        click(raz.findViewById(R.id.button_card));
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        // 8 files listed (cap.png missing): one failed
        assertEquals("下载异常 1", ShadowToast.getTextOfLatestToast());
        settle();
        // After the failed download, no screen is started and the progress bar is hidden again.
        assertNull(shadowOf(raz).getNextStartedActivity());
        assertEquals(View.INVISIBLE, raz.findViewById(R.id.progress_bar).getVisibility());
    }
}
