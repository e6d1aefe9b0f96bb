package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.SoundControll;
import com.ixlevex.hnm.common.SoundPlayer;
import com.ixlevex.hnm.dao.DuduConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** J11: listening, RAZ list -> "Big and Small" -> 听听. */
public class ReaderTest extends ServerTestBase {


    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        DuduConfig.updateConfirmServiceTrue(app);
        // every sound "plays" for 300 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Player.speed = 0;
    }

    /** Lets app time pass in frames until the condition holds (at most 10 s of real time). */
    private boolean frames(BooleanSupplier condition) throws InterruptedException {
        long begin = System.currentTimeMillis();
        while (System.currentTimeMillis() - begin < 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(5);
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** RAZ list -> "Big and Small" -> 听听, and the first page shown. */
    private ReaderActivity listen(RazListActivity raz) throws Exception {
        RazListTest.choose(this, raz, "Big and Small");
        click(raz.findViewById(R.id.button_ting));
        // The reader re-lays its text out on every layout pass; with frames running on their own
        // Robolectric would run those passes without end, so frames run only as app time passes.
        ShadowChoreographer.setPaused(true);
        ReaderActivity reader = (ReaderActivity) follow(raz);
        assertTrue(frames(() -> text(reader, R.id.indicator).equals("1 / 2")));
        return reader;
    }

    /** Taps a segment of a SegmentControl. */
    private static void segment(View control, int index, int count) {
        float x = control.getWidth() * (index + 0.5f) / count;
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, control.getHeight() / 2f, 0));
    }

    /** Taps a NumberPicker's "-" (0) or "+" (2) times times. */
    private void picker(Activity a, int id, int button, int times) {
        for (int i = 0; i < times; i++) click(((ViewGroup) a.findViewById(id)).getChildAt(button));
    }

    private static String picker(Activity a, int id) {
        return ((TextView) ((ViewGroup) a.findViewById(id)).getChildAt(1)).getText().toString();
    }

    /** App time until the page indicator shows indicator. */
    private long until(Activity reader, String indicator) throws InterruptedException {
        long begin = SystemClock.uptimeMillis();
        assertTrue(frames(() -> text(reader, R.id.indicator).equals(indicator)));
        return SystemClock.uptimeMillis() - begin;
    }

    @Test
    public void pagesShowTheirTextWordsTranslationAndAudio() throws Exception {
        ReaderActivity reader = listen(RazListTest.openRazList(this));
        TextView main = reader.findViewById(R.id.mainTextView);
        assertEquals("The cat is big.\nThe dog is small.", main.getText().toString());
        assertFalse(reader.findViewById(R.id.pagePrev).isEnabled());
        // the page's sound plays from the cache
        String sound = CacheManager.cachePath(reader, server.url() + "/app/book/raz/media/s.mp3");
        MediaPlayer page = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(sound), shadowOf(page).getDataSource());
        assertTrue(page.isPlaying());

        // a word of the second text block, once the word meanings are in: its meaning shows and its sound plays
        frames(() -> System.currentTimeMillis() - server.lastRequest() > 500);
        Spannable spans = (Spannable) main.getText();
        int played = players.size();
        for (ClickableSpan span : spans.getSpans(0, spans.length(), ClickableSpan.class)) {
            int start = spans.getSpanStart(span), end = spans.getSpanEnd(span);
            if (spans.subSequence(start, end).toString().equals("dog")) {
                Selection.setSelection(spans, start, end);
                span.onClick(main);
            }
        }
        assertTrue(frames(() -> reader.findViewById(R.id.dictTextView).getVisibility() == View.VISIBLE));
        assertEquals("dog 狗", text(reader, R.id.dictTextView));
        assertEquals(played + 1, players.size());

        click(reader.findViewById(R.id.tranBtn));
        assertEquals("猫很大。\n狗很小。", main.getText().toString());
        click(reader.findViewById(R.id.tranBtn));
        assertEquals("The cat is big.\nThe dog is small.", main.getText().toString());

        click(reader.findViewById(R.id.pageNext));
        assertEquals("2 / 2", text(reader, R.id.indicator));
        assertEquals("The sun is hot.", main.getText().toString());
        assertFalse(reader.findViewById(R.id.pageNext).isEnabled());
        assertTrue(reader.findViewById(R.id.pagePrev).isEnabled());
    }

    @Test
    public void autoModeKeepsRepeatIntervalsAndSpeedBetweenRuns() throws Exception {
        RazListActivity raz = RazListTest.openRazList(this);
        ReaderActivity first = listen(raz);
        assertEquals(View.GONE, first.findViewById(R.id.setting).getVisibility());
        segment(first.findViewById(R.id.segment_control), 1, 2);
        assertEquals(View.VISIBLE, first.findViewById(R.id.setting).getVisibility());
        click(first.findViewById(R.id.setting));
        assertTrue(frames(() -> first.findViewById(R.id.rate_selector).getWidth() > 0));
        assertEquals("1", picker(first, R.id.number_picker_play));
        assertEquals("2.0秒", text(first, R.id.value_page));
        // twice per page, 1 s between pages, 0.5 s between repeats, 1.5x
        picker(first, R.id.number_picker_play, 2, 1);
        picker(first, R.id.number_picker_page, 0, 2);
        picker(first, R.id.number_picker_repeat, 0, 3);
        segment(first.findViewById(R.id.rate_selector), 4, 5);
        assertEquals("1.0秒", text(first, R.id.value_page));
        assertEquals("0.5秒", text(first, R.id.value_repeat));
        click(first.findViewById(R.id.back_button));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(first);

        ReaderActivity second = listen(raz);
        click(second.findViewById(R.id.setting));
        assertEquals("2", picker(second, R.id.number_picker_play));
        assertEquals("2", picker(second, R.id.number_picker_page));
        assertEquals("1.0秒", text(second, R.id.value_page));
        assertEquals("1", picker(second, R.id.number_picker_repeat));
        assertEquals("0.5秒", text(second, R.id.value_repeat));
        click(second.findViewById(R.id.flow_setting));

        segment(second.findViewById(R.id.segment_control), 1, 2);
        // page 1 was already played once: one more play (0.3 s), then 1 s to the next page
        long toSecond = until(second, "2 / 2");
        assertTrue("" + toSecond, toSecond >= 1300 && toSecond < 1500);
        assertEquals(1.5f, Player.speed, 0.001);
        // page 2: play, 0.5 s, play again, 1 s, then back to page 1
        long toFirst = until(second, "1 / 2");
        assertTrue("" + toFirst, toFirst >= 2100 && toFirst < 2300);
    }

    /** A SoundPlayer callback that notes each start and the end of the list. */
    private static SoundControll record(List<String> events) {
        return new SoundControll() {
            public void soundStarted() { events.add("started"); }
            public void soundStopped(boolean isComplete) { }
            public void soundNoneToPlay() { }
            public void listDone() { events.add("done"); }
        };
    }

    /** A list of two sounds plays each once, then the list is done. */
    @Test
    public void twoSoundsPlayOnceEachThenTheListIsDone() throws Exception {
        List<String> events = new ArrayList<>();
        SoundPlayer.play(app, Arrays.asList("@good.mp3", "@tap_ok.mp3"), record(events));
        assertTrue(frames(() -> events.contains("done")));
        assertEquals(Arrays.asList("started", "started", "done"), events);
        assertEquals(2, players.size());
    }

    /** A sound that can't be downloaded is skipped: the next one plays and the list ends. */
    @Test
    public void aFailedDownloadGoesOnToTheNextSound() throws Exception {
        server.stop();
        List<String> events = new ArrayList<>();
        SoundPlayer.play(app, Arrays.asList(server.url() + "/app/book/raz/media/s.mp3", "@good.mp3"), record(events));
        assertTrue(frames(() -> events.contains("done")));
        assertEquals(Arrays.asList("started", "started", "done"), events);
    }

    /** Stopped while its file downloads, a sound stays silent once the file is in. */
    @Test
    public void aSoundStoppedWhileDownloadingStaysSilent() throws Exception {
        String url = server.url() + "/app/book/raz/media/s.mp3";
        SoundPlayer.play(app, url, null);
        SoundPlayer.stop(app, null);
        assertTrue(waitFor(() -> CacheManager.isUrlCached(app, url)));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SoundPlayer.isPlaying());
        assertEquals(1, players.size());
    }

    @Test
    public void manualModeCallsOffThePendingPageTurn() throws Exception {
        ReaderActivity reader = listen(RazListTest.openRazList(this));
        View modes = reader.findViewById(R.id.segment_control);
        segment(modes, 1, 2);
        // one play (0.3 s), then the turn waits 2 s: manual mode comes in between
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        segment(modes, 0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("1 / 2", text(reader, R.id.indicator));
    }

    /** "关闭" on the archive dialog starts the file downloads; the archive arriving later shows page 1 no more. */
    @Test
    public void closingTheArchiveDialogShowsTheFirstPageOnce() throws Exception {
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(app, ReaderActivity.class)
                .putExtra("json", "{\"json\": \"" + server.url() + "/app/book/books/cat.json\"}");
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        // one task (or one frame) at a time, so the bundle's own reply is still queued when "关闭" is pressed
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()); ) {
            if (main.isIdle()) {
                Thread.sleep(5);
                main.idleFor(Duration.ofMillis(1));
            } else {
                main.runOneTask();
            }
        }
        click(((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(frames(() -> text(reader, R.id.indicator).equals("1 / 3")));
        settle();
        DataSource s1 = DataSource.toDataSource(CacheManager.cachePath(reader, server.url() + "/app/book/books/s1.mp3"));
        assertEquals(1, players.stream().filter(p -> s1.equals(shadowOf(p).getDataSource())).count());
    }
}
