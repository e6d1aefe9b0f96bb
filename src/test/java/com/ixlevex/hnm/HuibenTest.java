package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.dao.DuduConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

/** J7: the picture-book hub, reached index -> "绘本" list -> "The Hub Book" (a huiben entry). */
public class HuibenTest extends ServerTestBase {


    /** Consent given (test code); every sound "plays" for 100 ms. */
    static void prepare(ServerTestBase t) {
        DuduConfig.updateConfirmServiceTrue(t.app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** index -> the "绘本" tile -> the list's huiben book: the hub the list opens for it. */
    static HuibenActivity openHub(ServerTestBase t) throws Exception {
        Activity index = t.launch();
        RecyclerView grid = index.findViewById(R.id.recycler_view);
        t.click(grid.getChildAt(0).findViewById(R.id.book_image));
        Activity list = t.follow(index);
        RecyclerView books = list.findViewById(R.id.book_list_view);
        assertTrue(t.waitFor(() -> books.getChildCount() > 1));
        t.click(books.getChildAt(1).findViewById(R.id.book_image));
        return (HuibenActivity) t.follow(list);
    }

    /** Taps a hub tile and waits for the screen it starts (after the downloads it needs). */
    static Intent tap(ServerTestBase t, HuibenActivity hub, int tile) throws Exception {
        t.click(hub.findViewById(tile));
        assertTrue(t.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null));
        return shadowOf(hub).peekNextStartedActivity();
    }

    /** Lets ms of app time pass on the main looper (sound lengths, delays). */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Before
    public void setUp() {
        prepare(this);
    }

    @Test
    public void hubOpensItsTilesBehindTheQuizGate() throws Exception {
        HuibenActivity hub = openHub(this);
        assertEquals("The Hub Book", ((TextView) hub.findViewById(R.id.hnm_title)).getText().toString());
        // the quiz needs pro: cards and quiz tiles locked; the sentence game (no needPro) is free
        assertEquals(View.VISIBLE, hub.findViewById(R.id.lock2).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.lock3).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.lock4).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout04).getVisibility());

        Intent read = tap(this, hub, R.id.layout01);
        assertEquals(BookViewActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(server.url() + "/app/book/books/hub/book.json", read.getStringExtra("jsonUrl"));
        BookViewActivity book = (BookViewActivity) follow(hub);
        assertTrue(waitFor(() -> book.viewPager.getAdapter() != null));
        assertEquals(3, book.viewPager.getAdapter().getCount()); // two pages and "阅读完成"

        // free user: both locked tiles open the membership screen, nothing is fetched
        assertEquals(VipActivity.class.getName(), tap(this, hub, R.id.layout02).getComponent().getClassName());
        shadowOf(hub).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), tap(this, hub, R.id.layout03).getComponent().getClassName());
        shadowOf(hub).getNextStartedActivity();
        assertTrue(server.received("app/book/quiz/id/202").isEmpty());

        // member (test code): the quiz and its files come down with the ring, then the cards open
        makePro();
        click(hub.findViewById(R.id.layout02));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null));
        Intent cards = shadowOf(hub).getNextStartedActivity();
        assertEquals(BookQuizActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals(0, cards.getIntExtra("level", -1));
        assertFalse(cards.getBooleanExtra("isEmbed", true));
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.progress_bar).getVisibility());
        for (String f : new String[]{"bus.png", "bus.mp3", "cup.png", "cup.mp3"}) {
            assertTrue(f, CacheManager.isUrlCached(hub, server.url() + "/app/book/books/hub/" + f));
        }

        Intent quiz = tap(this, hub, R.id.layout03);
        assertEquals(1, quiz.getIntExtra("level", -1));
        assertTrue(quiz.getBooleanExtra("isEmbed", false));
    }
}
