package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixlevex.hnm.dao.db.CommonAnswerLog;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J25, J26: the phonics list and its spelling quiz, against the stand-in server. */
public class PinduTest extends ServerTestBase {

    private static final int[] TILES = {R.id.a_button1, R.id.a_button2, R.id.a_button3, R.id.a_button4,
            R.id.a_button5, R.id.a_button6, R.id.a_button7, R.id.a_button8, R.id.a_button9, R.id.a_button10};

    @Before
    public void owned() {
        TrainingTest.own(this);
    }

    private PinduListActivity phonics() throws Exception {
        PinduListActivity list = (PinduListActivity) TrainingTest.product(this, "自然拼读");
        RecyclerView rows = list.findViewById(R.id.book_list_view);
        waitFor(() -> rows.getAdapter() != null);
        return list;
    }

    private View button(PinduListActivity list, int row, int id) {
        return TrainingTest.row(list.findViewById(R.id.book_list_view), row).findViewById(id);
    }

    private String title(PinduListActivity list, int row) {
        return ((TextView) button(list, row, R.id.book_name)).getText().toString();
    }

    /** Taps a row button and returns what it started, once started (cards and practice download first). */
    private Intent open(PinduListActivity list, int row, int id) throws Exception {
        click(button(list, row, id));
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).peekNextStartedActivity();
    }

    /** Spelling at level from the first row, its media downloaded. */
    private PinduQuizActivity spelling(PinduListActivity list, int level) throws Exception {
        int[] buttons = {R.id.btn3, R.id.btn4, R.id.btn5};
        open(list, 0, buttons[level]);
        PinduQuizActivity quiz = (PinduQuizActivity) follow(list);
        waitFor(() -> quiz.viewPager.getAdapter() != null);
        return quiz;
    }

    private static List<Button> tiles(PinduQuizActivity quiz, int page) {
        List<Button> tiles = new ArrayList<>();
        for (int id : TILES) {
            Button b = quiz.viewList.get(page).findViewById(id);
            if (b.getVisibility() == View.VISIBLE) tiles.add(b);
        }
        return tiles;
    }

    private static Button tile(PinduQuizActivity quiz, int page, String text) {
        for (Button b : tiles(quiz, page)) {
            if (b.getText().toString().equals(text)) return b;
        }
        throw new AssertionError("no tile " + text);
    }

    private static String word(PinduQuizActivity quiz, int page) {
        return ((TextView) quiz.viewList.get(page).findViewById(R.id.quiz_text_view)).getText().toString();
    }

    /** Lets the sounds end and the delayed steps (next page) run. */
    private static void later() {
        for (int i = 0; i < 4; i++) ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void phonicsListOpensBookCardsPracticeAndSpelling() throws Exception {
        PinduListActivity list = phonics();
        RecyclerView rows = list.findViewById(R.id.book_list_view);
        assertEquals("The cat and the hat", title(list, 0));
        assertEquals("A fan for the man", title(list, 1));

        Intent book = open(list, 0, R.id.btn0);
        assertEquals(BookViewActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("cat.json", book.getStringExtra("jsonUrl"));
        assertEquals("huiben", book.getStringExtra("answerType"));
        // not followed: BookViewActivity fails on the missing "book" extra (reported, not this screen's code)
        shadowOf(list).getNextStartedActivity();

        Intent cards = open(list, 0, R.id.btn1);
        assertEquals(BookQuizActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals(0, cards.getIntExtra("level", -1));
        assertTrue(texts(follow(list).getWindow().getDecorView()).contains("cat"));
        Intent practice = open(list, 1, R.id.btn2);
        assertEquals(1, practice.getIntExtra("level", -1));
        assertEquals(602, practice.getIntExtra("answerId", 0));
        assertTrue(texts(follow(list).getWindow().getDecorView()).contains("fan"));

        // spelling 0, 1, 2: the whole word tinted, a blank part, every letter blank
        String[] first = {"cat", "c__ ", " _ _ _ _ _ _ _ _"};
        for (int level = 0; level < 3; level++) {
            PinduQuizActivity quiz = spelling(list, level);
            assertEquals("pindu" + level, quiz.answerType);
            assertEquals(first[level], word(quiz, 0));
        }

        // the second section
        click(list.findViewById(R.id.button5));
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("The red hen", title(list, 0));
    }

    @Test
    public void spellingFillsBlanksFromTiles() throws Exception {
        PinduListActivity list = phonics();
        PinduQuizActivity quiz = spelling(list, 1);
        later();
        assertEquals(View.VISIBLE, quiz.viewList.get(0).findViewById(R.id.pindu_line1).getVisibility());
        assertEquals("c__ ", word(quiz, 0));
        assertEquals(4, tiles(quiz, 0).size());

        // wrong: logged as wrong, the tile stays
        click(tile(quiz, 0, "ap"));
        assertEquals(1, log(601, "pindu1", 0).getnNum().intValue());
        assertTrue(tile(quiz, 0, "ap").isEnabled());
        // right: the blank fills, the tile empties, then the next word
        Button at = tile(quiz, 0, "at");
        click(at);
        assertEquals("cat", word(quiz, 0));
        assertFalse(at.isEnabled());
        later();
        assertEquals(1, quiz.viewPager.getCurrentItem());
        assertEquals("h__ ", word(quiz, 1));

        click(tile(quiz, 1, "at"));
        later();
        click(tile(quiz, 2, "ap"));
        later();
        assertEquals(3, quiz.viewPager.getCurrentItem());
        assertEquals(1, log(601, "pindu1", 3).getyNum().intValue());

        // back on the list: spelling 1 of the row is marked done
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        Button done = (Button) button(list, 0, R.id.btn4);
        assertEquals(R.drawable.state_btn_y, shadowOf(done.getForeground()).getCreatedFromResId());
        assertEquals(R.drawable.state_btn_u, shadowOf(button(list, 0, R.id.btn5).getForeground()).getCreatedFromResId());
    }

    private static CommonAnswerLog log(int id, String type, int index) {
        return LitePal.where("answerKey=? and answerId=? and answerType=? and indexId=?",
                "pindu_njpd", "" + id, type, "" + index).findFirst(CommonAnswerLog.class);
    }

    /** Letter mode: every letter of the word is among the ten tiles, however they were shuffled. */
    @Test
    public void everyNeededLetterIsOffered() throws Exception {
        PinduListActivity list = phonics();
        PinduQuizActivity quiz = spelling(list, 2);
        for (int round = 0; round < 8; round++) {
            // two pages away and back: the pager builds the page (and shuffles its tiles) again
            int page = round % 2 == 0 ? 0 : 2;
            quiz.viewPager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            String word = page == 0 ? "sandwich" : "basket";
            List<String> offered = new ArrayList<>();
            for (Button b : tiles(quiz, page)) offered.add(b.getText().toString());
            for (char c : word.toCharArray()) {
                assertTrue(word + " " + offered, offered.remove("" + c));
            }
        }
    }

    /** The part sound that follows the word sound is skipped once the end page is showing. */
    @Test
    public void leavingForTheEndPageDuringTheWordSound() throws Exception {
        PinduListActivity list = phonics();
        PinduQuizActivity quiz = spelling(list, 2);
        quiz.viewPager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // the last word's sound has ended; before the part sound is due the child swipes on
        quiz.viewPager.setCurrentItem(3, false);
        later();
        assertEquals(3, quiz.viewPager.getCurrentItem());
        assertFalse(quiz.isFinishing());
    }

    /** A word finished, then a swipe on before its sound ends: the next word waits for its answer. */
    @Test
    public void swipingOnBeforeTheFinishedWordsSoundEnds() throws Exception {
        PinduListActivity list = phonics();
        PinduQuizActivity quiz = spelling(list, 1);
        later();
        click(tile(quiz, 0, "at"));
        quiz.viewPager.setCurrentItem(1, false);
        later();
        assertEquals(1, quiz.viewPager.getCurrentItem());
        assertEquals("h__ ", word(quiz, 1));
    }

    /** Replies without data, for a section and for a spelling quiz: the loading dialog goes. */
    @Test
    public void repliesWithoutDataCloseTheLoadingDialog() throws Exception {
        PinduListActivity list = phonics();
        without("pindu/section/2.json", () -> {
            click(list.findViewById(R.id.button5));
            settle();
            return null;
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The cat and the hat", title(list, 0));

        PinduQuizActivity quiz = without("pindu/quiz/601/level/1.json", () -> {
            click(button(list, 0, R.id.btn4));
            return (PinduQuizActivity) follow(list);
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(quiz.viewPager.getAdapter());
    }
}
