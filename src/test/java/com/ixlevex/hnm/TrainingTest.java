/*
 * Drives the KET training screens end to end under Robolectric. Each test walks index, class
 * button, product grid and training list through product(), then taps rows and chooser buttons and
 * follows the activities they start, checking intents, shown texts and row marks against the
 * StubServer's content files. The @Before step grants consent and the KET and NJPD products, and
 * gives every media source fake media info so playback can start. Three tests set a content file
 * aside, or overwrite it, to check that replies without data close the loading dialog. own,
 * product and row are static and take the test instance, so any ServerTestBase subclass can call
 * them.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.CommonWordAnswerLog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J22, J23: the KET training list, its practice chooser and the words list, against the stand-in server. */
public class TrainingTest extends ServerTestBase {

    @Before
    public void owned() {
        own(this);
    }

    /** Consent given and products KET and NJPD held (test code only: the app's licence check stays as it is). */
    static void own(ServerTestBase t) {
        DuduConfig.updateConfirmServiceTrue(t.app);
        // The expiry is in Unix seconds, one day (86400 s) ahead, computed the same way as
        // makePro's tryProExpire.
        DuduConfig.saveProduct(t.app, "KET,NJPD", (int) (System.currentTimeMillis() / 1000) + 86400);
        // Robolectric's MediaPlayer plays only sources it has media info for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
    }

    /** Index -> class button -> my products -> the product named name. */
    static Activity product(ServerTestBase t, String name) throws Exception {
        Activity index = t.launch();
        t.click(index.findViewById(R.id.class_button));
        Activity join = t.follow(index);
        RecyclerView grid = join.findViewById(R.id.recycler_view);
        // The result of waitFor is ignored: if the grid never fills, the loop finds no child and
        // the AssertionError below lists the grid's texts.
        t.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // Only children already attached to the grid are searched, and each is matched by
        // substring of all its visible texts, so the first card whose texts contain name is the
        // one tapped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (texts(item).contains(name)) {
                t.click(item);
                return t.follow(join);
            }
        }
        throw new AssertionError("no product " + name + " in " + texts(grid));
    }

    /**
     * Unlike ServerTestBase.item, this measures with spec 0 (UNSPECIFIED, size 0) and does not
     * wait for the adapter, so callers wait first. A position with no view holder gives null here,
     * and the .itemView access then throws NullPointerException.
     */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private TrainingActivity training() throws Exception {
        // The cast throws ClassCastException if the product card opens any activity other than
        // TrainingActivity.
        TrainingActivity training = (TrainingActivity) product(this, "KET 词汇训练");
        RecyclerView list = training.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        return training;
    }

    /** Taps a row and waits for the chooser (do_pratice, then ket/entry). */
    private void choose(TrainingActivity training, int position) throws Exception {
        click(row(training.findViewById(R.id.recycler_view), position));
        // The waitFor result is ignored; callers check the chooser's visibility or texts
        // themselves.
        waitFor(() -> training.findViewById(R.id.options_layout).getVisibility() == View.VISIBLE);
    }

    /** Taps a chooser button and waits for the screen it starts (after any media download). */
    private Intent practice(TrainingActivity training, int button) throws Exception {
        click(training.findViewById(button));
        // peekNextStartedActivity leaves the intent queued, so a later follow(training) can still
        // take it with getNextStartedActivity.
        waitFor(() -> shadowOf(training).peekNextStartedActivity() != null);
        return shadowOf(training).peekNextStartedActivity();
    }

    @Test
    public void trainingListOpensEveryPractice() throws Exception {
        TrainingActivity training = training();
        RecyclerView list = training.findViewById(R.id.recycler_view);
        String shown = texts(training.getWindow().getDecorView());
        assertTrue(shown, shown.contains("KET 词汇训练") && shown.contains("1. Food and drink") && shown.contains("2. Animals"));
        // Before any practice, row 0's card mark is hidden; the end of the test checks it again
        // after resume.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.item_card).getVisibility());

        choose(training, 0);
        // The expected string is the chooser's title, then each button label in layout order, then
        // the close label, so adding, removing or reordering a button changes it.
        assertEquals("Food and drink\n卡片\n选图\n选词\n讲解\n测试\n拼写\n关闭\n", texts(training.findViewById(R.id.options_layout)));

        Intent card = practice(training, R.id.ket01);
        assertEquals(KetCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("https://service.example/app/ket/card?usqid=401", card.getStringExtra("url"));
        Activity cards = follow(training);
        assertTrue(texts(cards.getWindow().getDecorView()).startsWith("apple\nDefinition:"));

        // word0, word1, alpha: media first, then the quiz at level 1, 2, 3
        int[] buttons = {R.id.ket02, R.id.ket03, R.id.ket06};
        // level 1..3 picks buttons[0..2], that is ket02, ket03 and ket06. Each pass must follow()
        // its intent: otherwise the next practice() would peek the earlier, still queued intent
        // and check the wrong level.
        for (int level = 1; level <= 3; level++) {
            Intent quiz = practice(training, buttons[level - 1]);
            assertEquals(BookQuizActivity.class.getName(), quiz.getComponent().getClassName());
            assertEquals(level, quiz.getIntExtra("level", 0));
            // 301 is the answerId every quiz intent carries; wordsListIsSortedWithMarks logs its
            // answers under the same id.
            assertEquals(301, quiz.getIntExtra("answerId", 0));
            assertTrue(quiz.getStringExtra("quizBody").contains("\"title\":{\"en\":\"milk\"}"));
            follow(training);
        }
        // Checked after all three quizzes: the images and sounds the word and alpha lists name are
        // expected in CacheManager under the local server's /ket/media/ path.
        for (String m : new String[]{"c1.png", "c4.png", "apple.mp3", "milk.mp3"}) {
            assertTrue(m, CacheManager.isUrlCached(training, server.url() + "/ket/media/" + m));
        }

        // quiz2: explanations, quiz: sentences with the word blanked (TrainingConvert)
        Intent quiz2 = practice(training, R.id.ket04);
        assertEquals("quiz2", quiz2.getStringExtra("question_type"));
        assertTrue(texts(follow(training).getWindow().getDecorView()).contains("a round fruit with red or green skin"));
        Intent quiz = practice(training, R.id.ket05);
        assertEquals(QuestionActivity.class.getName(), quiz.getComponent().getClassName());
        assertTrue(texts(follow(training).getWindow().getDecorView()).contains("I eat an ___ and some bread."));

        // back on the list: the card was seen, so its mark shows
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(training);
        ImageView mark = row(list, 0).findViewById(R.id.item_card);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // getCreatedFromResId names the resource the drawable came from, so this tells the right
        // mark from the wrong one.
        assertEquals(R.drawable.qa_right, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // Row 1 was never practised, so its card mark stays hidden.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.item_card).getVisibility());
    }

    @Test
    public void wordsListIsSortedWithMarks() throws Exception {
        // answers from earlier practice (test code): apple seen on its card, bread missed in word0
        CommonWordAnswerLog.logAnswer("ket_vocab", 301, "card", 1101, "apple", 1);
        CommonWordAnswerLog.logAnswer("ket_vocab", 301, "word0", 1102, "bread", 0);
        TrainingActivity training = training();
        // The row's own button opens the words list, not the chooser a tap on the row opens.
        click(row(training.findViewById(R.id.recycler_view), 0).findViewById(R.id.button));
        waitFor(() -> shadowOf(training).peekNextStartedActivity() != null);
        Activity words = follow(training);
        RecyclerView list = words.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Food and drink\n", texts(words.findViewById(R.id.traning_title)));
        // Four words, each followed by its label, in alphabetical order: apple, bread, cake, milk.
        assertEquals("apple\n单词\nbread\n单词\ncake\n单词\nmilk\n单词\n", texts(list));
        assertEquals(R.drawable.qa_right, mark(row(list, 0), R.id.item_card));
        // Only word0 was logged for bread, so its word0 mark shows wrong and its card mark stays
        // hidden.
        assertEquals(R.drawable.qa_wrong, mark(row(list, 1), R.id.item_word0));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.item_card).getVisibility());
    }

    /**
     * Asserting visibility first makes a hidden mark fail here, rather than yielding the resource
     * id of a drawable that is not shown.
     */
    private static int mark(View row, int id) {
        ImageView v = row.findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The KET gate: an entry marked needPro opens only while the KET product is held. */
    @Test
    public void lockedEntryNeedsKetProduct() throws Exception {
        TrainingActivity training = training();
        RecyclerView list = training.findViewById(R.id.recycler_view);
        // The product list (test code) now lacks KET, as for a user who reached the list without it.
        DuduConfig.putString(app, "products", "{\"NJPD\":0}");
        // Row 1 is the needPro entry: neither a tap on the row nor one on its words button may
        // send do_pratice, start an activity or show the chooser.
        click(row(list, 1));
        click(row(list, 1).findViewById(R.id.button));
        settle();
        assertTrue(server.received("app/ket/do_pratice").isEmpty());
        assertNull(shadowOf(training).peekNextStartedActivity());
        assertEquals(View.INVISIBLE, training.findViewById(R.id.options_layout).getVisibility());
        // Row 0 still opens the chooser while KET is missing, so only the needPro entry is gated.
        choose(training, 0);
        assertEquals(View.VISIBLE, training.findViewById(R.id.options_layout).getVisibility());
        // The chooser is closed before row 1 is tried again.
        click(training.findViewById(R.id.button_close));

        // With KET saved again, even with expiry 0, row 1 is expected to open.
        DuduConfig.saveProduct(app, "KET", 0);
        choose(training, 1);
        // Row 1's chooser shows three practice buttons, fewer than row 0's six.
        assertEquals("Animals\n卡片\n选图\n测试\n关闭\n", texts(training.findViewById(R.id.options_layout)));
    }

    /** Taps v with the stand-in's content file set aside (that call then replies without data); whether the loading dialog stays. */
    private boolean loadingStaysAfter(View v, String content) throws Exception {
        // without() renames the file back in its finally block, so the content survives even a
        // failing click.
        without(content, () -> {
            click(v);
            settle();
            return null;
        });
        // The loading dialog is the latest dialog shown; if no dialog was ever shown,
        // getLatestDialog gives null and this line throws.
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void wordsReplyWithoutDataClosesTheLoadingDialog() throws Exception {
        TrainingActivity training = training();
        View words = row(training.findViewById(R.id.recycler_view), 0).findViewById(R.id.button);
        // With the do_pratice reply empty, the dialog must close and nothing may be started.
        assertFalse(loadingStaysAfter(words, "app/ket/do_pratice/sqid/301.json"));
        assertNull(shadowOf(training).peekNextStartedActivity());
    }

    @Test
    public void practiceTypesReplyWithoutDataClosesTheLoadingDialog() throws Exception {
        TrainingActivity training = training();
        // The tap on the row itself sends the entry request; with its file set aside, the chooser
        // must stay hidden.
        assertFalse(loadingStaysAfter(row(training.findViewById(R.id.recycler_view), 0), "app/ket/entry/usqid/401.json"));
        assertEquals(View.INVISIBLE, training.findViewById(R.id.options_layout).getVisibility());
    }

    /** Practice types whose data has no list, then word and alpha media lists without data: the dialog goes, the ring hides. */
    @Test
    public void repliesWithoutDataHideTheLoading() throws Exception {
        TrainingActivity training = training();
        // Relative to the working directory, the same base as without() uses.
        File entry = new File("stubs/server/content/app/ket/entry/usqid/401.json");
        byte[] kept = Files.readAllBytes(entry.toPath());
        // Writing "{}" gives a reply that has data but no list, which differs from a set-aside
        // file that gives no data; the finally block restores the bytes.
        Files.write(entry.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        try {
            click(row(training.findViewById(R.id.recycler_view), 0));
            settle();
        } finally {
            Files.write(entry.toPath(), kept);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, training.findViewById(R.id.options_layout).getVisibility());

        // With the entry file restored, the chooser now opens normally.
        choose(training, 0);
        View ring = training.findViewById(R.id.progress_bar);
        // ket02 needs the word list before its quiz; with that reply empty, both the dialog and
        // the progress ring must go.
        assertFalse(loadingStaysAfter(training.findViewById(R.id.ket02), "ket/words/401.json"));
        assertEquals(View.INVISIBLE, ring.getVisibility());
        assertFalse(loadingStaysAfter(training.findViewById(R.id.ket06), "ket/alpha/401.json"));
        assertEquals(View.INVISIBLE, ring.getVisibility());
        // Neither media list loaded, so no quiz was started.
        assertNull(shadowOf(training).peekNextStartedActivity());
    }
}
