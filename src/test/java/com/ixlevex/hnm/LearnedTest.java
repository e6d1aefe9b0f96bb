/*
 * Exercises LearnedActivity, the review screen, using BookViewLog and EbbinghausLog rows seeded in
 * the database. The first visit imports the quiz words of read books and sets ebhs_imported. A
 * later visit runs a second pass and sets ebhs_imported_v2, after which the index starts the
 * screen itself with start_up "1". The tests pick tabs in left_list and read rows from
 * recycler_view. They check that due words are posted to app/quizForWords before BookQuizActivity
 * starts with the tab's level, and that answers reach app/user/sync_log. The last test shows words
 * missed while the server was down arriving once it is back.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.HQImageView;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.BookViewLog;
import com.ixlevex.hnm.dao.db.EbbinghausLine;
import com.ixlevex.hnm.dao.db.EbbinghausLog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** J14: the review screen, from the index's history button and its start-up jump. */
public class LearnedTest extends ServerTestBase {
    /**
     * One day in milliseconds, 86,400,000; rows dated 3 * DAY back count as due in these tests.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void consent() {
        DuduConfig.updateConfirmServiceTrue(app);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @Test
    public void reviewFromHistoryButtonAndStartUp() throws Exception {
        String words = server.url() + "/words/";
        // a book read three days ago, saved as BookViewActivity.markBookViewed saves it
        String book = "{\"type\":\"book\",\"title\":{\"en\":\"The Cat\"},\"huiben_id\":101,\"book_index\":1,"
                + "\"baseUrl\":\"" + server.url() + "/app/book/books/\",\"json\":\"cat.json\","
                + "\"quiz\":{\"json\":\"" + words + "words.json\",\"soundUrl\":\"" + words + "\",\"baseUrl\":\"" + words + "\"}}";
        BookViewLog read = new BookViewLog();
        read.setBook("The Cat");
        read.setBookIndex(1);
        // Dated three days back so the book is due for review again.
        read.setMyDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * DAY)));
        read.setJson(book);
        read.setViewNum(1);
        read.save();
        // card quiz answers, logged as BookQuizActivity.logEbhs logs them
        quizLog(EbbinghausLine.EbbinghausLineWordCard, "cat", 1);
        quizLog(EbbinghausLine.EbbinghausLineWordCard, "dog", 0);

        Activity index = launch();
        // Nothing has been imported yet, so the index starts no activity by itself.
        assertNull(shadowOf(index).getNextStartedActivity()); // not imported yet: no jump
        click(index.findViewById(R.id.history_button));
        LearnedActivity learned = (LearnedActivity) follow(index);
        // The import runs in the background on the first visit and the flag turns 1 when it is
        // done; settle() then lets the lists refresh.
        assertTrue(waitFor(() -> DuduConfig.getInteger(app, "ebhs_imported", 0) == 1));
        settle();

        // stats: rows per line and stage
        tab(learned, 0);
        // The header_summary texts are joined by newlines, and spacing is collapsed to single
        // spaces before comparing. The listening count of 5 is the book's five quiz words; the
        // recognition count of 2 is the two card answers.
        assertEquals("绘本 1 听力 5 认知 2 拼写 0", texts(learned.findViewById(R.id.header_summary)).replace("\n", " ").replace("  ", " ").trim());
        assertEquals(Arrays.asList("绘本", "1"), row(learned, 0));
        assertEquals(Arrays.asList("听力", "5"), row(learned, 1));
        assertEquals(Arrays.asList("认知", "2"), row(learned, 2));
        // row() drops empty texts, so a line with no rows leaves only its name.
        assertEquals(Arrays.asList("拼写"), row(learned, 3));

        // picture books: the book read is due again and opens in the reader
        tab(learned, 1);
        assertEquals(Arrays.asList("The Cat", "✓", "阅读"), row(learned, 0));
        click(list(learned).getChildAt(0));
        Activity reader = follow(learned);
        assertEquals(BookViewActivity.class, reader.getClass());
        // The reader gets the stored JSON's json and baseUrl fields as its extras.
        assertEquals("cat.json", reader.getIntent().getStringExtra("jsonUrl"));
        assertEquals(server.url() + "/app/book/books/", reader.getIntent().getStringExtra("baseUrl"));
        reader.finish();

        // recognition: the wrong answer is red, nothing due yet
        tab(learned, 3);
        assertEquals("认知复习", ((TextView) learned.findViewById(R.id.header_word_name)).getText());
        assertEquals(Color.BLACK, word(learned, "cat").getCurrentTextColor());
        // The wrong answer is shown in red, the right one in black.
        assertEquals(Color.RED, word(learned, "dog").getCurrentTextColor());
        assertEquals(View.INVISIBLE, learned.findViewById(R.id.header_word_btn).getVisibility());

        // listening: the book's words, due; a tap shows the card with picture and sound
        tab(learned, 2);
        // The five words from the book's words.json, in that order, all due at stage 0.
        assertEquals("cat\ndog\npig\nhen\ncow\n", texts(list(learned)));
        click(word(learned, "pig"));
        assertEquals(View.VISIBLE, learned.findViewById(R.id.card_layer).getVisibility());
        assertEquals("pig", ((TextView) learned.findViewById(R.id.card_text)).getText());
        assertEquals(words + "pig.png", ((HQImageView) learned.findViewById(R.id.card_image)).getUrl());
        // The sound is fetched in the background; this waits until its cache file exists.
        assertTrue(waitFor(() -> new File(CacheManager.cachePath(learned, words + "word.mp3")).isFile()));
        click(learned.findViewById(R.id.card_layer));
        assertEquals(View.INVISIBLE, learned.findViewById(R.id.card_layer).getVisibility());

        // review: the due words go to app/quizForWords; the quiz opens at the listening level
        click(learned.findViewById(R.id.header_word_btn));
        assertTrue(waitFor(() -> shadowOf(learned).peekNextStartedActivity() != null));
        // The words form field, URL-decoded, is a JSON array of the five due words.
        assertEquals(Arrays.asList("cat", "dog", "pig", "hen", "cow"), posted(server.received("app/app/quizForWords").get(0)));
        Activity quiz = follow(learned);
        assertEquals(BookQuizActivity.class, quiz.getClass());
        // Level 1 for the listening tab; the next test shows 2 for recognition and 3 for spelling.
        assertEquals(1, quiz.getIntent().getIntExtra("level", 0));
        assertEquals(5, JSON.parseObject(quiz.getIntent().getStringExtra("jsonBody")).getJSONObject("data").getJSONArray("list").size());
        // a right answer on "cat" (as BookQuizActivity logs it) moves it to stage 1
        quizLog(EbbinghausLine.EbbinghausLineWordSound, "cat", 1);
        quiz.finish();
        tab(learned, 2);
        // After the right answer, cat leaves the stage 0 list, and segment 1 of the mode control
        // lists it instead.
        assertEquals("dog\npig\nhen\ncow\n", texts(list(learned)));
        segment(learned, 1);
        assertEquals("cat\n", texts(list(learned)));
        tab(learned, 0);
        // The listening row now counts 4 at stage 0 and 1 at stage 1.
        assertEquals(Arrays.asList("听力", "4", "1"), row(learned, 1));
        learned.finish();

        // the quiz logs reached the server; the imported ones did not
        List<String> synced = new ArrayList<>();
        for (Map<String, String> f : server.received("app/user/sync_log")) {
            JSONObject log = JSON.parseObject(URLDecoder.decode(f.get("log"), StandardCharsets.UTF_8.name()));
            // Each sync request carries one URL-encoded JSON log, whose line, title, is_right and
            // cur_level fields are joined into one string.
            synced.add(log.getString("line") + " " + log.getString("title") + " " + log.getString("is_right") + " " + log.getString("cur_level"));
        }
        // each log is its own request, so they may arrive in any order
        Collections.sort(synced);
        assertEquals(Arrays.asList("0 cat 1 1", "1 cat 1 0", "1 dog 0 0"), synced);

        // the second visit runs the V2 pass; from then on the index jumps to the review popup
        click(index.findViewById(R.id.history_button));
        follow(index);
        // The second visit sets the V2 flag; after that, a fresh launch starts LearnedActivity at
        // once.
        assertTrue(waitFor(() -> DuduConfig.getInteger(app, "ebhs_imported_v2", 0) == 1));
        settle();
        Activity again = launch();
        Activity popup = follow(again);
        assertEquals(LearnedActivity.class, popup.getClass());
        assertEquals("1", popup.getIntent().getStringExtra("start_up"));
        assertEquals("艾宾浩斯分布", ((TextView) popup.findViewById(R.id.header_ebhs_name)).getText());
        // Only the one read book is listed for the picture-book line.
        assertEquals(1, EbbinghausLog.listForHuiben().size());
    }

    @Test
    public void reviewTakesTheDueWordsAndTheTabsQuizLevel() throws Exception {
        // noSync is set only while the seed rows are written and is cleared before launch.
        EbbinghausLog.noSync = true;
        for (int i = 1; i <= 15; i++) {
            // Fifteen card rows back-dated three days, all due.
            EbbinghausLog.logLine(app, EbbinghausLine.EbbinghausLineWordCard, 0L, "w" + i, "", "{}", 1, new Date(System.currentTimeMillis() - 3 * DAY));
        }
        // Logged without a date, so at the current time, and not yet due.
        EbbinghausLog.logLine(app, EbbinghausLine.EbbinghausLineWordCard, 0L, "later", "", "{}", 1);
        // One due spelling row, followed by fifteen spelling rows logged now and not due.
        EbbinghausLog.logLine(app, EbbinghausLine.EbbinghausLineWordSpell, 0L, "cat", "", "{}", 1, new Date(System.currentTimeMillis() - 3 * DAY));
        for (int i = 1; i <= 15; i++) {
            EbbinghausLog.logLine(app, EbbinghausLine.EbbinghausLineWordSpell, 0L, "s" + i, "", "{}", 1);
        }
        EbbinghausLog.noSync = false;
        Activity index = launch();
        click(index.findViewById(R.id.history_button));
        LearnedActivity learned = (LearnedActivity) follow(index);

        // 15 due on recognition: just those, recognition level
        tab(learned, 3);
        click(learned.findViewById(R.id.header_word_btn));
        assertTrue(waitFor(() -> shadowOf(learned).peekNextStartedActivity() != null));
        List<String> due = new ArrayList<>();
        for (int i = 1; i <= 15; i++) due.add("w" + i);
        // Exactly the 15 due words; later is left out.
        assertEquals(due, posted(server.received("app/app/quizForWords").get(0)));
        assertEquals(2, shadowOf(learned).getNextStartedActivity().getIntExtra("level", 0));

        // one due on spelling: topped up to 15 from the spelling line, soonest due first; spelling level
        tab(learned, 4);
        click(learned.findViewById(R.id.header_word_btn));
        assertTrue(waitFor(() -> shadowOf(learned).peekNextStartedActivity() != null));
        List<String> topped = new ArrayList<>(Arrays.asList("cat"));
        for (int i = 1; i <= 14; i++) topped.add("s" + i);
        // The one due word is topped up to 15 from the not-yet-due spelling rows in logged order:
        // cat, then s1 to s14, leaving s15 out.
        assertEquals(topped, posted(server.received("app/app/quizForWords").get(1)));
        assertEquals(3, shadowOf(learned).getNextStartedActivity().getIntExtra("level", 0));

        // nothing on listening: no button
        tab(learned, 2);
        // With no listening rows, the header shows the empty text and the review button is hidden.
        assertEquals("无数据", ((TextView) learned.findViewById(R.id.header_word_name)).getText());
        assertEquals(View.INVISIBLE, learned.findViewById(R.id.header_word_btn).getVisibility());
    }

    /** As BookQuizActivity.logEbhs logs an answer. */
    private void quizLog(EbbinghausLine line, String word, int isRight) {
        String base = server.url() + "/words/";
        // Builds the data JSON with word, baseUrl, sound and img; every word shares the same sound
        // file.
        String data = "{\"word\":\"" + word + "\",\"baseUrl\":\"" + base + "\",\"sound\":\"" + base + "word.mp3\",\"img\":\"" + base + word + ".png\"}";
        EbbinghausLog.logLine(app, line, 0L, word, base + word + ".png", data, isRight);
    }

    private static List<String> posted(Map<String, String> fields) throws Exception {
        // The form value is URL-decoded, then parsed as a JSON array of strings.
        return JSON.parseArray(URLDecoder.decode(fields.get("words"), StandardCharsets.UTF_8.name()), String.class);
    }

    private void tab(Activity a, int i) {
        // Child i of left_list is tab i, used by the tests as 0 stats, 1 picture books, 2
        // listening, 3 recognition and 4 spelling.
        click(((ViewGroup) a.findViewById(R.id.left_list)).getChildAt(i));
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    /** A list row's non-empty texts. */
    private static List<String> row(Activity a, int i) {
        List<String> texts = new ArrayList<>();
        // Splits the row's texts on newlines and keeps only the non-empty ones.
        for (String s : texts(list(a).getChildAt(i)).split("\n")) if (!s.isEmpty()) texts.add(s);
        return texts;
    }

    private static TextView word(Activity a, String w) {
        RecyclerView list = list(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are searched, matched on the exact book_name text.
            TextView t = list.getChildAt(i).findViewById(R.id.book_name);
            if (t.getText().toString().equals(w)) return t;
        }
        throw new AssertionError("no word " + w);
    }

    /** A tap on segment i of the level control. */
    private static void segment(Activity a, int i) {
        View seg = a.findViewById(R.id.mode_control);
        // Treats the control as 7 equal segments and touches the centre of segment i: with width
        // 700 and i = 1, x = 700 * 1.5 / 7 = 150; y is 5.
        float x = seg.getWidth() * (i + 0.5f) / 7;
        long t = SystemClock.uptimeMillis();
        seg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        seg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        // A down and up at the same time make a tap; idling the main looper runs what the tap
        // posts.
        ShadowLooper.idleMainLooper();
    }

    /** A book's words that could not be fetched while offline come in on a later visit. */
    @Test
    public void wordsMissedOfflineComeOnALaterVisit() throws Exception {
        String words = "https://api.example/words/";
        BookViewLog read = new BookViewLog();
        read.setBook("The Cat");
        read.setMyDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * DAY)));
        read.setJson("{\"type\":\"book\",\"title\":{\"en\":\"The Cat\"},\"huiben_id\":101,"
                + "\"quiz\":{\"json\":\"" + words + "words.json\",\"soundUrl\":\"" + words + "\",\"baseUrl\":\"" + words + "\"}}");
        read.save();
        Activity index = launch();

        // offline: the first visit and the second (the V2 pass) both fail to fetch the words
        server.stop();
        click(index.findViewById(R.id.history_button));
        follow(index);
        assertTrue(waitFor(() -> DuduConfig.getInteger(app, "ebhs_imported", 0) == 1));
        settle();
        click(index.findViewById(R.id.history_button));
        follow(index);
        settle();

        // A new server is started and its URL is set in hnm.server, so the app's next requests
        // reach it.
        server = StubServer.start();
        System.setProperty("hnm.server", server.url());
        click(index.findViewById(R.id.history_button));
        LearnedActivity learned = (LearnedActivity) follow(index);
        // Waits until the five words appear on the sound line at stage 0.
        assertTrue(waitFor(() -> EbbinghausLog.listForLine(EbbinghausLine.EbbinghausLineWordSound, 0).size() == 5));
        tab(learned, 2);
        assertEquals("cat\ndog\npig\nhen\ncow\n", texts(list(learned)));
    }
}
