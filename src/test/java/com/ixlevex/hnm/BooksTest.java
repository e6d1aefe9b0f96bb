/*
 * Drives the book screens under Robolectric: from the launcher's index grid into book lists, level
 * tabs and the picture-book reader, checking screens, intents, cache files, sounds and the
 * requests the server recorded. Before each test, consentAndMedia sets the confirm-service flag
 * and installs a media info provider that appends every data source to played. The helpers chain
 * together: launch opens the index, tapCover clicks a cover once enough items are laid out, and
 * follow turns the next started intent into a running activity. openCatBook goes from the index to
 * the first list and then to its first book. Sound checks compare data sources with
 * CacheManager.cachePath of a book URL, so they rely on files being played from the cache rather
 * than from the URL.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.BookViewLog;
import com.ixlevex.hnm.dao.db.EbbinghausLog;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J2-J4: book lists, levels and the picture-book reader, from the launcher against the stand-in server. */
public class BooksTest extends ServerTestBase {
    /** The data sources the app's MediaPlayers were given, in order. */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void consentAndMedia() {
        // Sets the confirm-service flag before anything launches, so each test starts with that
        // config already in place.
        DuduConfig.updateConfirmServiceTrue(app);
        // Robolectric calls this provider each time any player gets a data source, so played keeps
        // the order across all players, including released ones. MediaInfo(100, 0) gives a 100 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /** Taps the cover at position in the index grid or a book list. */
    private void tapCover(Activity from, int position) throws Exception {
        // The index screen's grid is recycler_view; any other activity is treated as a list screen
        // using book_list_view.
        RecyclerView list = from.findViewById(from instanceof IndexActivity ? R.id.recycler_view : R.id.book_list_view);
        // The lookup below needs a bound holder at position, so this waits for at least position +
        // 1 children; for example, position 4 needs five laid out.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getChildCount() > position));
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.book_image));
    }

    private Intent started(Activity from) {
        // getNextStartedActivity consumes the intent, so a second call after a single tap returns
        // null.
        return shadowOf(from).getNextStartedActivity();
    }

    private String book(String file) {
        // Books and their files are served under this path; URLs built here are compared with what
        // views and intents hold.
        return server.url() + "/app/book/books/" + file;
    }

    private BookViewActivity openCatBook() throws Exception {
        Activity list = launchList();
        tapCover(list, 0);
        BookViewActivity book = (BookViewActivity) follow(list);
        // The pager adapter is set only once the book's JSON and files are ready, so its presence
        // marks the book as built.
        assertTrue(waitFor(() -> book.viewPager.getAdapter() != null));
        return book;
    }

    private Activity launchList() throws Exception {
        Activity index = launch();
        tapCover(index, 0);
        return follow(index);
    }

    @Test
    public void bookListOpensEachKindAndGatesProBook() throws Exception {
        Activity list = launchList();
        // All text in the list is gathered into one string and also used as the failure message,
        // so a missing title shows what was there.
        String shown = texts(list.findViewById(R.id.book_list_view));
        for (String t : new String[]{"The Cat", "The Hub Book", "RAZ Level A", "More Books", "The Dog"}) {
            assertTrue(shown, shown.contains(t));
        }
        RecyclerView grid = list.findViewById(R.id.book_list_view);
        // Only the pro book at position 4 shows the badge; position 0 hides it with INVISIBLE,
        // which keeps its space, rather than GONE.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.book_pro).getVisibility());
        assertEquals(View.INVISIBLE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.book_pro).getVisibility());

        // Each kind of cover starts a different screen: position 1 opens the hub, and position 2
        // opens the level list with its id URL in the "book" extra.
        tapCover(list, 1);
        assertEquals(HuibenActivity.class.getName(), started(list).getComponent().getClassName());
        tapCover(list, 2);
        Intent raz = started(list);
        assertEquals(RazListActivity.class.getName(), raz.getComponent().getClassName());
        assertEquals(server.url() + "/app/book/raz/id/1", raz.getStringExtra("book"));

        // The same cover first leads to VipActivity; after makePro it opens the reader, with the
        // book's JSON URL in "jsonUrl".
        tapCover(list, 4);
        assertEquals(VipActivity.class.getName(), started(list).getComponent().getClassName());
        makePro();
        tapCover(list, 4);
        Intent dog = started(list);
        assertEquals(BookViewActivity.class.getName(), dog.getComponent().getClassName());
        assertEquals(book("dog.json"), dog.getStringExtra("jsonUrl"));

        // Position 3 is a nested list: it opens another BooksListActivity showing its own books
        // and the entry's title.
        tapCover(list, 3);
        Activity nested = follow(list);
        assertEquals(BooksListActivity.class, nested.getClass());
        assertTrue(waitFor(() -> texts(nested.findViewById(R.id.book_list_view)).contains("The Dog")));
        assertTrue(texts(nested.getWindow().getDecorView()).contains("More Books"));
    }

    /** Lays the levels screen out and taps the second of its two level tabs. */
    private static void tapSecondLevel(Activity levels) {
        View tabs = levels.findViewById(R.id.mode_control);
        View screen = levels.getWindow().getDecorView();
        // The decor view is given a fixed 960 by 540 layout so the tab control gets a real width;
        // without it getWidth is 0 and the tap would land at x 0.
        screen.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 960, 540);
        long now = SystemClock.uptimeMillis();
        // Three quarters of the width lies in the right half, that is, the second of two equal
        // tabs; a width of 400 gives x 300, with y 5 just inside the top edge.
        float x = tabs.getWidth() * 0.75f;
        // A DOWN followed by an UP at the same point and time forms a single tap.
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void levelTabsLoadTheBooksOfEachLevel() throws Exception {
        Activity index = launch();
        tapCover(index, 1);
        Activity levels = follow(index);
        RecyclerView grid = levels.findViewById(R.id.book_list_view);
        // The first level loads when the screen opens and lists only its own books.
        assertTrue(waitFor(() -> texts(grid).contains("The Cat")));
        assertFalse(texts(grid).contains("The Dog"));

        tapSecondLevel(levels);
        assertTrue(waitFor(() -> texts(grid).contains("The Dog")));
        assertFalse(texts(grid).contains("The Cat"));
        // Exactly one request for level B shows the tab loads its books once, not twice.
        assertEquals(1, server.received("app/book/level/name/B").size());
    }

    @Test
    public void levelsFailureShowsToastAndLeavesNoBlockingDialog() throws Exception {
        Activity index = launch();
        // With the server stopped, the levels request made when the screen opens fails.
        server.stop();
        tapCover(index, 1);
        Activity levels = follow(index);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络错误"));
        // The loading dialog must be dismissed after the failure, and the activity followed is
        // still the level list.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LevelBooksListActivity.class, levels.getClass());
    }

    @Test
    public void readBookFromTheList() throws Exception {
        BookViewActivity book = openCatBook();
        // 10 files missing: one zip bundle, then nothing left to fetch one by one
        assertEquals(1, server.received("app/book/books/cat.zip").size());
        // The adapter count includes a closing page after the book's three pages.
        assertEquals(4, book.viewPager.getAdapter().getCount()); // 3 pages + "阅读完成"

        // page 1: picture from the cache, text, sound
        ViewGroup page = book.viewList.get(0).findViewById(R.id.book_layout);
        // The picture is the page's first child; a BitmapDrawable shows the image was decoded from
        // the cached file.
        HQImageView picture = (HQImageView) page.getChildAt(0);
        assertEquals(book("p1.png"), picture.getUrl());
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        TextView text = null;
        // The text view is found by its content, because its index among the page's children is
        // not fixed.
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            if (v instanceof TextView && "The cat sat.".equals(((TextView) v).getText().toString())) text = (TextView) v;
        }
        assertNotNull(text);
        // The first sound played is the page sound, opened from its cache file rather than from
        // the URL.
        assertEquals(DataSource.toDataSource(CacheManager.cachePath(book, book("s1.mp3"))), played.get(0));

        // a tapped word: its sound and its meaning (LinkMovementMethod selects the span, then clicks it)
        waitFor(() -> !book.translatWordController.wordToTranslate.isEmpty());
        // The wait above lets the word list fill, since the text only gets word spans afterwards;
        // offsets 4 to 5 fall inside "cat" in "The cat sat.", so the span found there is the
        // word's.
        Spannable spans = (Spannable) text.getText();
        ClickableSpan cat = spans.getSpans(4, 5, ClickableSpan.class)[0];
        // The selection is set to the span before onClick, as a real tap through
        // LinkMovementMethod leaves it.
        Selection.setSelection(spans, spans.getSpanStart(cat), spans.getSpanEnd(cat));
        cat.onClick(text);
        TextView dict = book.findViewById(R.id.dictTextView);
        assertEquals(View.VISIBLE, dict.getVisibility());
        // The dict view shows the word with its meaning, and the last source played is the word's
        // own cached sound.
        assertEquals("cat 猫", dict.getText().toString());
        assertEquals(DataSource.toDataSource(CacheManager.cachePath(book, book("cat.mp3"))), played.get(played.size() - 1));

        // the book's translation
        View tran = book.findViewById(R.id.tran_button);
        // The translation button becomes visible only after the book has loaded, hence the wait
        // before clicking it.
        assertTrue(waitFor(() -> tran.getVisibility() == View.VISIBLE));
        click(tran);
        // The translation opens in a PopupWindow; it is dismissed so it does not cover the button
        // taps that follow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals("小猫坐着。小猫跑了。完。",
                ((TextView) popup.getContentView().findViewById(R.id.textView7)).getText().toString());
        popup.dismiss();

        // card and quiz buttons
        click(page.findViewById(100));
        // The page's buttons with ids 100 and 101 start BookQuizActivity asynchronously;
        // peekNextStartedActivity waits without consuming the intent that started() then takes.
        assertTrue(waitFor(() -> shadowOf(book).peekNextStartedActivity() != null));
        Intent card = started(book);
        assertEquals(BookQuizActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(0, card.getIntExtra("level", -1));
        // The card intent's quiz body carries the page's words as JSON strings, such as "sat".
        assertTrue(card.getStringExtra("quizBody").contains("\"sat\""));
        click(page.findViewById(101));
        assertTrue(waitFor(() -> shadowOf(book).peekNextStartedActivity() != null));
        // The second button's intent is followed, so the quiz activity itself is checked to see
        // level 1.
        Activity quiz = follow(book);
        assertEquals(BookQuizActivity.class, quiz.getClass());
        assertEquals(1, quiz.getIntent().getIntExtra("level", -1));

        // the last page logs the book once, and the review log reaches the server
        book.viewPager.setCurrentItem(3);
        // Reaching the last page, leaving it and returning must log the book only once: one
        // BookViewLog row with view count 1 and one review entry.
        book.viewPager.setCurrentItem(2);
        book.viewPager.setCurrentItem(3);
        // settle lets queued work, including the sync request, finish before the database and the
        // server are checked.
        settle();
        List<BookViewLog> logs = LitePal.order("id").find(BookViewLog.class);
        assertEquals(1, logs.size());
        assertEquals("The Cat", logs.get(0).getBook());
        assertEquals(Integer.valueOf(1), logs.get(0).getViewNum());
        assertEquals(1, EbbinghausLog.listForHuiben().size());
        assertFalse(server.received("app/user/sync_log").isEmpty());
    }

    @Test
    public void pageSoundsPlayInTurnAndButtonSoundsReplaceThem() throws Exception {
        BookViewActivity book = openCatBook();
        // book.mp is the reader's current player; its first source is the first page sound.
        book.viewPager.setCurrentItem(2);
        ShadowMediaPlayer first = shadowOf(book.mp);
        assertEquals(DataSource.toDataSource(CacheManager.cachePath(book, book("s1.mp3"))), first.getDataSource());
        // Finishing the first sound makes the reader move the player to the next page sound,
        // s2.mp3.
        first.invokeCompletionListener();
        assertEquals(DataSource.toDataSource(CacheManager.cachePath(book, book("s2.mp3"))), shadowOf(book.mp).getDataSource());

        book.viewPager.setCurrentItem(1);
        ViewGroup page = book.viewList.get(1).findViewById(R.id.book_layout);
        // The card button's word sound replaces the page queue, so the current player now holds
        // cat.mp3.
        click(page.findViewById(100));
        assertEquals(DataSource.toDataSource(CacheManager.cachePath(book, book("cat.mp3"))), shadowOf(book.mp).getDataSource());
    }

    @Test
    public void historyThumbnailOfABookWithAnAbsoluteCoverInAListWithCoverUrl() throws Exception {
        // The book is opened from the nested list, entry 1, then viewed to its last page so it is
        // logged for the history screen.
        Activity list = launchList();
        tapCover(list, 3);
        Activity nested = follow(list);
        tapCover(nested, 1);
        BookViewActivity book = (BookViewActivity) follow(nested);
        assertTrue(waitFor(() -> book.viewPager.getAdapter() != null));
        book.viewPager.setCurrentItem(3);
        // A fresh index is launched; its tile 3 opens the history list.
        Activity index = launch();
        tapCover(index, 3);
        Activity history = follow(index);
        RecyclerView grid = history.findViewById(R.id.book_list_view);
        assertTrue(waitFor(() -> grid.getChildCount() > 1));
        HQImageView thumbnail = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.book_image);
        // The expected thumbnail URL sits at the server root under /covers, not under the books
        // path.
        assertEquals(server.url() + "/covers/book_cat.png", thumbnail.getUrl());
    }

    @Test
    public void bundleIsFetchedOnlyWhenFiveOrMoreFilesAreMissing() throws Exception {
        // 6 of the cat book's 10 files already cached: 4 missing, fetched one by one
        for (String f : new String[]{"p1.png", "p2.png", "p3.png", "star.png", "s1.mp3", "s2.mp3"}) {
            // A one-byte file under each cache path counts as cached, leaving four of the ten
            // files missing, which is fewer than the five that trigger the bundle.
            try (FileOutputStream o = new FileOutputStream(CacheManager.cachePath(app, book(f)))) {
                o.write(new byte[]{1});
            }
        }
        BookViewActivity book = openCatBook();
        // No zip request was made, yet each of the four missing files ended up cached, so they
        // were fetched one by one.
        assertTrue(server.received("app/book/books/cat.zip").isEmpty());
        for (String f : new String[]{"the.mp3", "cat.mp3", "sat.mp3", "ran.mp3"}) {
            assertTrue(f, CacheManager.isUrlCached(book, book(f)));
        }
    }

    @Test
    public void zipBundleEntriesAreCachedUnderBaseUrlPlusName() throws Exception {
        // Builds in memory a zip with a single entry, a.mp3, holding the bytes of "sound".
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("a.mp3"));
            z.write("sound".getBytes());
            z.closeEntry();
        }
        String base = "https://cdn.example/b/";
        // processZip gets the zip stream, the bundle's base URL and the bundle's own URL; each
        // entry is cached under the path for base plus its name, here base + "a.mp3".
        CacheManager.processZip(app, new ByteArrayInputStream(zip.toByteArray()), base, base + "b.zip", true);
        File entry = new File(CacheManager.cachePath(app, base + "a.mp3"));
        assertEquals("sound", new String(java.nio.file.Files.readAllBytes(entry.toPath())));
        // Cache files sit directly in the app's cache dir, and their names start with
        // CACHE_PREFIX.
        assertEquals(app.getCacheDir(), entry.getParentFile());
        assertTrue(entry.getName().startsWith(CacheManager.CACHE_PREFIX));
        assertFalse(CacheManager.isUrlCached(app, base + "b.zip")); // the bundle itself is removed
    }

    @Test
    public void levelTabFailureLeavesNoBlockingDialog() throws Exception {
        Activity index = launch();
        tapCover(index, 1);
        Activity levels = follow(index);
        assertTrue(waitFor(() -> texts(levels.findViewById(R.id.book_list_view)).contains("The Cat")));
        // The server stops only after the first level has loaded, so only the second tab's request
        // fails.
        server.stop();
        tapSecondLevel(levels);
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** "关闭" on the bundle dialog starts the file downloads; the bundle arriving later builds nothing more. */
    @Test
    public void closingTheBundleDialogBuildsTheBookOnce() throws Exception {
        Activity list = launchList();
        tapCover(list, 0);
        // The reader is built from the started intent instead of follow, so the test can step the
        // main looper by hand.
        BookViewActivity book = Robolectric.buildActivity(BookViewActivity.class, started(list)).setup().get();
        // one task at a time, so the bundle's own reply is still queued when "关闭" is pressed
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, for at most 30 seconds, until the bundle's
        // ProgressDialog is showing; sleeping while idle gives background downloads time to post
        // their replies.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()); ) {
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        // The negative button closes the dialog and starts the single-file downloads while the
        // bundle's reply is still queued.
        click(((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(waitFor(() -> book.viewPager.getAdapter() != null));
        settle();
        DataSource s1 = DataSource.toDataSource(CacheManager.cachePath(book, book("s1.mp3")));
        // If both the downloads and the late bundle had built the book, s1.mp3 would have been
        // played twice; a count of one shows it was built once.
        assertEquals(1, played.stream().filter(s1::equals).count());
    }

    @Test
    public void tappedWordSoundIsReleasedWhenThePageChanges() throws Exception {
        List<MediaPlayer> made = new ArrayList<>();
        // Every MediaPlayer the app creates is recorded, so the last one made after the word tap
        // is the word's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        BookViewActivity book = openCatBook();
        ViewGroup page = book.viewList.get(0).findViewById(R.id.book_layout);
        TextView text = null;
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof TextView && ((TextView) page.getChildAt(i)).getText().toString().equals("The cat sat.")) {
                text = (TextView) page.getChildAt(i);
            }
        }
        Spannable spans = (Spannable) text.getText();
        ClickableSpan cat = spans.getSpans(4, 5, ClickableSpan.class)[0];
        Selection.setSelection(spans, spans.getSpanStart(cat), spans.getSpanEnd(cat));
        // The word is tapped the same way as in readBookFromTheList: select the span, then click
        // it.
        cat.onClick(text);
        MediaPlayer word = made.get(made.size() - 1);
        assertTrue(word.isPlaying());
        book.viewPager.setCurrentItem(1);
        // Changing page must release the word's player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(word).getState());
    }
}
