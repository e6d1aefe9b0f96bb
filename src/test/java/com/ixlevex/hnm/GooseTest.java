/*
 * Drives the goose flow under Robolectric: the index cover at position 2 opens GooseActivity,
 * whose cover list opens a GooseViewActivity chapter page. The first test checks the list after
 * the c2_button tap, the cached cover, the page's first text, its visible buttons, the playing
 * sound, the translation, and that no BookViewLog row is written. The second records on one
 * chapter page and checks that only that chapter shows the playback button, also after reopening.
 * Both tests depend on tapCover laying the list out before a holder can be found.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.BookViewLog;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J27: the rhymes from the index tile "goose", chapters from the bundled assets. */
public class GooseTest extends ServerTestBase {

    @Before
    public void consent() {
        DuduConfig.updateConfirmServiceTrue(app);
        // Gives every media source a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare and play any URL a page sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Lays the list out and taps the cover at position. */
    private void tapCover(RecyclerView list, int position) throws Exception {
        // Polls until the adapter holds more than position items, e.g. at least 3 for position 2;
        // tapping earlier would find no holder.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
        // RecyclerView only creates holders in a layout pass, so the list is measured and laid out
        // at 1080x1920; findViewHolderForAdapterPosition returns null for a position not laid out
        // in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.book_image));
    }

    @Test
    public void chapterPageOpensWithSoundTranslationAndRecorder() throws Exception {
        Activity index = launch();
        tapCover(index.findViewById(R.id.recycler_view), 2);
        Activity goose = follow(index);
        assertEquals(GooseActivity.class, goose.getClass());
        click(goose.findViewById(R.id.c2_button));
        RecyclerView covers = goose.findViewById(R.id.recycler_view);
        // After the c2_button tap the cover list holds exactly two chapters, positions 0 and 1.
        assertEquals(2, covers.getAdapter().getItemCount());
        tapCover(covers, 1);
        HQImageView cover = (HQImageView) covers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.book_image);
        assertEquals("https://api.example/goose/c2.png", cover.getUrl());
        // Waits until CacheManager holds the cover URL before the page is followed.
        assertTrue(waitFor(() -> CacheManager.isUrlCached(goose, cover.getUrl())));

        GooseViewActivity page = (GooseViewActivity) follow(goose);
        assertTrue(waitFor(() -> page.viewData != null));
        assertEquals("How I wonder what you are", page.viewData.get(0).getTexts().get(0).getText());
        assertEquals(View.VISIBLE, page.findViewById(R.id.recorder_button).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play_button).getVisibility());
        assertTrue(page.mp.isPlaying());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tran_button).getVisibility());
        assertEquals("我多想知道你是什么", page.translateString);
        // Opening a chapter page leaves the book-view log empty.
        assertEquals(0, LitePal.count(BookViewLog.class));
    }

    /** A recording made on a chapter's page plays back on that page only. */
    @Test
    public void recordingStaysWithItsChapterPage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity index = launch();
        tapCover(index.findViewById(R.id.recycler_view), 2);
        Activity goose = follow(index);
        RecyclerView covers = goose.findViewById(R.id.recycler_view);
        tapCover(covers, 1);
        GooseViewActivity second = (GooseViewActivity) follow(goose);
        assertTrue(waitFor(() -> second.viewData != null));
        Button recorder = second.findViewById(R.id.recorder_button);
        // A long press and then a click on the recorder leave a recording, shown by
        // play_record_button becoming visible.
        recorder.performLongClick();
        click(recorder);
        assertEquals(View.VISIBLE, second.findViewById(R.id.play_record_button).getVisibility());
        second.finish();

        tapCover(covers, 0);
        GooseViewActivity first = (GooseViewActivity) follow(goose);
        assertTrue(waitFor(() -> first.viewData != null));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.play_record_button).getVisibility());
        first.finish();
        tapCover(covers, 1);
        GooseViewActivity again = (GooseViewActivity) follow(goose);
        assertTrue(waitFor(() -> again.viewData != null));
        // Reopening chapter 1 in a new activity shows the button again, so the recording is kept
        // per chapter beyond one page instance.
        assertEquals(View.VISIBLE, again.findViewById(R.id.play_record_button).getVisibility());
    }
}
