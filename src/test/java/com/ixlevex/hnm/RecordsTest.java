/*
 * Robolectric tests for recording on a book page and for the recordings screen. record starts
 * recording with a long press and copies a bundled sound file to where the recorder writes. It
 * then ends recording with a click. The first test follows that recording into the database row,
 * the server upload, the recordings grid, playback and deletion. The second test drives a raw held
 * touch to check that a long press asks to delete without playing. Every MediaPlayer the app
 * creates is collected in created, so the tests can count the players an action starts.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.DuduRecord;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J5: hold to record on a book page, play it back; my recordings listed, played, deleted. */
public class RecordsTest extends ServerTestBase {
    /**
     * Filled in creation order. It is cleared before an action, so its size counts only that
     * action's players.
     */
    private final List<MediaPlayer> created = new ArrayList<>();

    @Before
    public void consent() {
        DuduConfig.updateConfirmServiceTrue(app);
        // Recording needs the microphone permission granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        // Each sound lasts 1000 ms of looper time, so a playback ends once that much app time has
        // passed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }


    /**
     * Taps the cover image of the item at position and returns the screen that tap started.
     */
    private Activity open(Activity from, int listId, int position) throws Exception {
        click(item(from.findViewById(listId), position).findViewById(R.id.book_image));
        return follow(from);
    }

    /** Holds the record button on the book's page; the file stands in for the microphone. */
    private File record(BookViewActivity book) throws Exception {
        Button recorder = book.findViewById(R.id.recorder_button);
        recorder.performLongClick();
        // Robolectric's MediaRecorder writes nothing: put bytes where the recorder writes.
        File file = new File(book.getCacheDir(), book.FileName);
        try (InputStream in = book.getAssets().open("sound/good.mp3")) {
            Files.copy(in, file.toPath());
        }
        // A plain click ends the recording. After that the book plays the recording back and
        // uploads it.
        click(recorder);
        return file;
    }

    @Test
    public void recordedPageIsUploadedPlayedListedAndDeleted() throws Exception {
        Activity index = launch();
        Activity list = open(index, R.id.recycler_view, 0);
        BookViewActivity book = (BookViewActivity) open(list, R.id.book_list_view, 0);
        // The page data loads asynchronously, and the recorder button is checked only after it
        // arrives.
        assertTrue(waitFor(() -> book.viewData != null));
        assertEquals(View.VISIBLE, book.findViewById(R.id.recorder_button).getVisibility());

        File file = record(book);
        assertTrue(book.mPlayer.isPlaying());
        View playBack = book.findViewById(R.id.play_record_button);
        assertEquals(View.VISIBLE, playBack.getVisibility());
        // Each tap on the playback button toggles the player, first stopping and then restarting
        // it.
        click(playBack);
        assertFalse(book.mPlayer.isPlaying());
        click(playBack);
        assertTrue(book.mPlayer.isPlaying());
        // The stored row names the recorded file and carries the page's image url.
        DuduRecord row = DuduRecord.lastRecord("The Cat", 0);
        assertEquals(file.getName(), row.getFileName());
        assertEquals(server.url() + "/app/book/books/p1.png", row.getImg());
        assertTrue(waitFor(() -> !server.received("app/app/upload").isEmpty()));
        // The upload request's file field carries the recorded file's name.
        assertEquals(file.getName(), server.received("app/app/upload").get(0).get("file"));
        // The server serves stored uploads under /uploads/1/, and the bytes must match the
        // recorded file exactly.
        try (InputStream kept = new URL(server.url() + "/uploads/1/" + file.getName()).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), kept.readAllBytes());
        }
        book.finish();

        // Index item 4 opens the recordings screen.
        Activity records = open(index, R.id.recycler_view, 4);
        assertEquals(RecordsActivity.class, records.getClass());
        RecyclerView grid = records.findViewById(R.id.records_list_view);
        View cell = item(grid, 0);
        assertEquals(1, grid.getAdapter().getItemCount());
        // The cell's label is the record's creation time, formatted as month and day, a newline,
        // then hours and minutes.
        assertEquals(new SimpleDateFormat("MM月dd日\nHH:mm").format(row.getCtime()),
                ((TextView) cell.findViewById(R.id.book_name)).getText().toString());
        created.clear();
        click(cell.findViewById(R.id.book_image));
        assertEquals(1, created.size());
        assertTrue(created.get(0).isPlaying());
        // 1100 ms passes the 1000 ms sound, so the player reaches END, meaning it has been
        // released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(0)).getState());

        assertTrue(cell.findViewById(R.id.book_image).performLongClick());
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes the record from both the grid and the database.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, LitePal.count(DuduRecord.class));
    }

    /** A long press (touch held past the long-press timeout) asks to delete and plays nothing. */
    @Test
    public void longPressAsksToDeleteWithoutPlaying() throws Exception {
        Activity index = launch();
        BookViewActivity book = (BookViewActivity) open(open(index, R.id.recycler_view, 0), R.id.book_list_view, 0);
        assertTrue(waitFor(() -> book.viewData != null));
        record(book);
        book.finish();
        Activity records = open(index, R.id.recycler_view, 4);
        View image = item(records.findViewById(R.id.records_list_view), 0).findViewById(R.id.book_image);
        created.clear();
        long down = SystemClock.uptimeMillis();
        // A DOWN event is dispatched, then app time is idled past the long-press timeout, so the
        // long-press callback fires before the UP event. That UP event must then not count as a
        // tap.
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No player is created, so the held touch played nothing.
        assertEquals(0, created.size());
    }
}
