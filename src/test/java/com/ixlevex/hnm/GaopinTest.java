/*
 * Plays the sentence game through its five stages and checks that wrong choices are refused. setUp
 * runs HuibenTest.prepare before each test. open goes through the hub's sentence tile, checks that
 * the game's sounds are already cached under the gpc base, then follows into GaopinActivity.
 * Looper time is advanced with HuibenTest.run. listen records the distinct sound files heading
 * playList during the first two stages, tapWord selects and clicks a word span, cells lists the
 * grid cells showing a word, and placed reads back the choices drawn with color 0.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevex.hnm.common.CacheManager;
import com.ixlevex.hnm.common.TapTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J9: the sentence game, from the hub's free sentence tile (the gpc has its own media base). */
public class GaopinTest extends ServerTestBase {
    /**
     * The high-frequency words of the test sentence, in the order they must be chosen.
     */
    private static final List<String> GPC = Arrays.asList("I", "see", "the");

    @Before
    public void setUp() {
        HuibenTest.prepare(this);
    }

    private GaopinActivity open() throws Exception {
        HuibenActivity hub = HuibenTest.openHub(this);
        Intent game = HuibenTest.tap(this, hub, R.id.layout04);
        // The hub tile only yields the game's intent; the test follows it after checking the
        // sounds are cached.
        assertEquals(GaopinActivity.class.getName(), game.getComponent().getClassName());
        for (String f : new String[]{"sentence.mp3", "i.mp3", "see.mp3", "the.mp3", "red.mp3"}) {
            assertTrue(f, CacheManager.isUrlCached(hub, server.url() + "/app/huiben/gpc/1/" + f));
        }
        return (GaopinActivity) follow(hub);
    }

    /** Taps a word as LinkMovementMethod does: selects its span, then clicks it. */
    private static void tapWord(TextView tv, String word) {
        Spannable s = (Spannable) tv.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            // Spans are matched by their text, and the first span showing the word is the one
            // tapped.
            int a = s.getSpanStart(span), b = s.getSpanEnd(span);
            if (s.subSequence(a, b).toString().equals(word)) {
                Selection.setSelection(s, a, b);
                span.onClick(tv);
                // Runs 600 ms of looper time after each tap, so its delayed steps finish before
                // the next one.
                HuibenTest.run(600);
                return;
            }
        }
        // Reaching here means no span shows the word; the message includes the whole text.
        throw new AssertionError("no word " + word + " in " + s);
    }

    /** The stage-4 cells showing word. */
    private static List<TapTextView> cells(GaopinActivity g, String word) {
        RelativeLayout area = g.findViewById(R.id.find_area);
        List<TapTextView> found = new ArrayList<>();
        for (int i = 0; i < area.getChildCount(); i++) {
            TapTextView c = (TapTextView) area.getChildAt(i);
            // Blank cells have empty text, so cells(g, "") counts them.
            if (c.getText().toString().equals(word)) found.add(c);
        }
        return found;
    }

    /** Stages 1 and 2: the sentence, then each word with its sound, then "下一步". */
    private List<String> listen(GaopinActivity g) {
        List<String> played = new ArrayList<>();
        // Polls at most 200 times, 100 ms each (20 seconds of looper time), until the next button
        // shows.
        for (int i = 0; i < 200 && g.findViewById(R.id.buttonNext).getVisibility() != View.VISIBLE; i++) {
            HuibenTest.run(100);
            if (!g.playList.isEmpty()) {
                String f = g.playList.get(0);
                // Keeps only the file name and drops repeats in a row, so a sound heading the list
                // over several polls counts once: i.mp3, i.mp3, see.mp3 gives i.mp3, see.mp3.
                f = f.substring(f.lastIndexOf('/') + 1);
                if (played.isEmpty() || !played.get(played.size() - 1).equals(f)) played.add(f);
            }
        }
        return played;
    }

    @Test
    public void fiveStagesEndInGreat() throws Exception {
        GaopinActivity g = open();
        TextView main = g.findViewById(R.id.mainTextView);
        TextView choose = g.findViewById(R.id.chooseTextView);
        assertEquals("I see the red bus.", main.getText().toString());
        // The sentence sound comes first, then one sound per word, including red and bus, which
        // are not among the chosen words.
        assertEquals(Arrays.asList("sentence.mp3", "i.mp3", "see.mp3", "the.mp3", "red.mp3", "bus.mp3"), listen(g));

        // 3: the high-frequency words, put back in order
        click(g.findViewById(R.id.buttonNext));
        assertEquals(View.VISIBLE, choose.getVisibility());
        // Tapping the words in GPC order places each one; the 1600 ms after the last tap lets the
        // stage change to the grid.
        for (String w : GPC) tapWord(choose, w);
        HuibenTest.run(1600);

        // 4: each word found three times in the 3 x 4 grid
        assertEquals(View.VISIBLE, g.findViewById(R.id.find_area).getVisibility());
        for (String w : GPC) {
            // The grid keeps 12 cells (3 by 4) for each word, and exactly three of them show that
            // word.
            assertEquals(12, ((RelativeLayout) g.findViewById(R.id.find_area)).getChildCount());
            List<TapTextView> right = cells(g, w);
            assertEquals(3, right.size());
            for (TapTextView c : right) {
                click(c);
                HuibenTest.run(400);
            }
            // Once a word's three cells are tapped, 1100 ms lets the grid change to the next word.
            HuibenTest.run(1100);
        }

        // 5: the same words blanked out, filled once more, then "Great!"
        assertEquals("_ ___ ___ red bus.", main.getText().toString());
        for (String w : GPC) tapWord(choose, w);
        // all_done shows after the last word, and 1300 ms later the activity is finishing.
        assertEquals(View.VISIBLE, g.findViewById(R.id.all_done).getVisibility());
        HuibenTest.run(1300);
        assertTrue(g.isFinishing());
    }

    /** The choices already placed (drawn transparent, their tap does nothing). */
    private static List<String> placed(TextView choose) {
        Spannable s = (Spannable) choose.getText();
        List<String> words = new ArrayList<>();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            TextPaint paint = new TextPaint();
            span.updateDrawState(paint);
            // A placed choice's span paints with color 0, which is transparent, so that color is
            // read back to find it.
            if (paint.getColor() == 0) words.add(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
        }
        return words;
    }

    /** Wrong choices are refused: out of order in the fill stage, a wrong cell or a cell twice in the grid. */
    @Test
    public void wrongChoicesDoNotAdvance() throws Exception {
        GaopinActivity g = open();
        listen(g);
        click(g.findViewById(R.id.buttonNext));
        TextView choose = g.findViewById(R.id.chooseTextView);
        // "see" and "the" tapped before "I" are refused, so nothing is placed yet.
        tapWord(choose, "see");
        tapWord(choose, "the");
        assertEquals(Arrays.asList(), placed(choose));
        tapWord(choose, "I");
        assertEquals(Arrays.asList("I"), placed(choose));
        tapWord(choose, "see");
        tapWord(choose, "the");
        HuibenTest.run(1600);

        RelativeLayout area = g.findViewById(R.id.find_area);
        // A "red" cell is not the word being sought, so tapping it leaves it untapped.
        TapTextView other = cells(g, "red").get(0);
        click(other);
        HuibenTest.run(900);
        assertFalse(other.isTapped());
        List<TapTextView> right = cells(g, "I");
        click(right.get(0));
        // Tapping the same cell twice counts once: after two distinct cells the third is still in
        // the grid, and only the third distinct tap removes it and brings the next word's three
        // cells.
        click(right.get(0));
        click(right.get(1));
        HuibenTest.run(1100);
        assertEquals(area, right.get(2).getParent());
        click(right.get(2));
        HuibenTest.run(1100);
        assertNull(right.get(2).getParent());
        assertEquals(3, cells(g, "see").size());
    }

    /** A one-word drill: no other word for the grid, so its other cells stay blank. */
    @Test(timeout = 60000)
    public void oneWordDrillLeavesTheOtherCellsBlank() throws Exception {
        // The game JSON is built by hand with a single word, so the grid has no other word to
        // place.
        String json = "{\"gaopin\": \"I\", \"words\": \"i\", \"sentence\": \"I\", \"audio\": \"i.mp3\", "
                + "\"baseUrl\": \"" + server.url() + "/app/huiben/gpc/1/\", \"sounds\": [{\"I\": \"i.mp3\"}]}";
        GaopinActivity g = Robolectric.buildActivity(GaopinActivity.class,
                new Intent(app, GaopinActivity.class).putExtra("json", json)).setup().get();
        listen(g);
        click(g.findViewById(R.id.buttonNext));
        tapWord(g.findViewById(R.id.chooseTextView), "I");
        HuibenTest.run(1600);
        assertEquals(3, cells(g, "I").size());
        // The three target cells plus nine blank ones fill the 12-cell grid.
        assertEquals(9, cells(g, "").size());
    }
}
