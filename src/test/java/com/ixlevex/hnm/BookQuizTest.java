package com.ixlevex.hnm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.HQUtil;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.CommonAnswerLog;
import com.ixlevex.hnm.dao.db.CommonWordAnswerLog;
import com.ixlevex.hnm.dao.db.EbbinghausLine;
import com.ixlevex.hnm.dao.db.EbbinghausLog;
import com.ixlevex.hnm.model.quiz.QuizEntry;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Map;

/** J8: word cards and the quiz levels, opened from the hub (member) and from KET practice (answer key). */
public class BookQuizTest extends ServerTestBase {
    private static final int[] PICTURES = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
    private static final int[] WORDS = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};

    @Before
    public void setUp() {
        HuibenTest.prepare(this);
    }

    /** The option view on the current page: the asked word's (right) or the next slot's (wrong). */
    private static View option(BookQuizActivity q, int[] ids, boolean right) {
        int cur = q.viewPager.getCurrentItem();
        int slot = Arrays.asList(q.quiz[cur]).indexOf(cur);
        return q.viewList.get(cur).findViewById(ids[right ? slot : (slot + 1) % 4]);
    }

    private static int border(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static EbbinghausLog ebhs(EbbinghausLine line, String word) {
        return LitePal.where("line=? and myTitle=?", "" + line.ordinal(), word).findFirst(EbbinghausLog.class);
    }

    /** Taps the letter tiles of the current spelling page, in order. */
    private void spell(BookQuizActivity q, String letters) {
        View page = q.viewList.get(q.viewPager.getCurrentItem());
        for (char c : letters.toCharArray()) {
            for (int i = 1; i <= 8; i++) {
                Button tile = page.findViewById(q.getResources().getIdentifier("a_button" + i, "id", q.getPackageName()));
                if (tile.getText().toString().equals("" + c)) {
                    click(tile);
                    break;
                }
            }
        }
    }

    /** A letter not in word that is on the current page's tiles. */
    private static String otherTile(BookQuizActivity q, String word) {
        for (String s : q.wordsList.get(q.viewPager.getCurrentItem())) {
            if (!word.contains(s)) return s;
        }
        throw new AssertionError();
    }

    @Test
    public void hubCardsAndEveryQuizLevel() throws Exception {
        makePro();
        HuibenActivity hub = HuibenTest.openHub(this);
        HuibenTest.tap(this, hub, R.id.layout02);
        BookQuizActivity cards = (BookQuizActivity) follow(hub);
        // level 0: one card a word (picture and word) plus the end page; the word is spoken
        assertEquals(5, cards.viewPager.getAdapter().getCount());
        assertEquals(View.GONE, cards.findViewById(R.id.top_buttons).getVisibility());
        assertEquals("bus\n", texts(cards.viewList.get(0).findViewById(R.id.textView2)));
        assertEquals(Arrays.asList("@flip.mp3", "bus.mp3"), cards.playList);
        cards.viewPager.setCurrentItem(4);
        assertEquals(Arrays.asList("@success_sound.mp3"), cards.playList);

        HuibenTest.tap(this, hub, R.id.layout03);
        BookQuizActivity q = (BookQuizActivity) follow(hub);
        assertEquals(View.VISIBLE, q.findViewById(R.id.top_buttons).getVisibility());
        // level 1, pick the picture: a wrong one is named and the page stays; the right one moves on
        assertEquals("Which one is \"bus\" ?\n", texts(q.viewList.get(0).findViewById(R.id.textView2)));
        HuibenTest.run(1000);
        View wrong = option(q, PICTURES, false);
        click(wrong);
        assertEquals(R.drawable.border_red, border(wrong));
        assertEquals("@o_itis.mp3", q.playList.get(0));
        HuibenTest.run(1000);
        assertEquals(0, q.viewPager.getCurrentItem());
        View right = option(q, PICTURES, true);
        click(right);
        assertEquals(R.drawable.border_green, border(right));
        assertEquals(Arrays.asList("@great_itis.mp3", "bus.mp3"), q.playList);
        HuibenTest.run(1000);
        assertEquals(1, q.viewPager.getCurrentItem());
        assertNotNull(ebhs(EbbinghausLine.EbbinghausLineWordSound, "bus").getHide_error_time());

        // level 2, pick the word
        click(q.findViewById(R.id.button2));
        HuibenTest.run(1000);
        assertTrue(texts(q.viewList.get(0)).contains(". bus\n"));
        click(option(q, WORDS, true));
        HuibenTest.run(1000);
        assertEquals(1, q.viewPager.getCurrentItem());
        assertNull(ebhs(EbbinghausLine.EbbinghausLineWordCard, "bus").getHide_error_time());

        // level 3, spelling: the word shows, then its mask; the tiles fill it in
        click(q.findViewById(R.id.button3));
        TextView spelt = q.viewList.get(0).findViewById(R.id.quiz_text_view);
        assertEquals("bus", spelt.getText().toString());
        HuibenTest.run(1000);
        assertEquals("b__", spelt.getText().toString());
        spell(q, "us");
        assertEquals("bus", spelt.getText().toString());
        assertEquals(Color.GREEN, spelt.getCurrentTextColor());
        HuibenTest.run(1000);
        assertEquals(1, q.viewPager.getCurrentItem());
        assertNotNull(ebhs(EbbinghausLine.EbbinghausLineWordSpell, "bus"));
    }

    /** KET practice (product held, test code) opens the quiz with an answer key: one try a word. */
    @Test
    public void keyedAnswersLogTheAskedWord() throws Exception {
        DuduConfig.saveProduct(app, "KET", (int) (System.currentTimeMillis() / 1000) + 86400);
        TrainingActivity training = (TrainingActivity) TrainingTest.product(this, "KET 词汇训练");
        RecyclerView rows = training.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null);
        click(TrainingTest.row(rows, 0));
        waitFor(() -> training.findViewById(R.id.options_layout).getVisibility() == View.VISIBLE);

        // pick the picture: a wrong pick is logged against the asked word and the quiz moves on
        click(training.findViewById(R.id.ket02));
        waitFor(() -> shadowOf(training).peekNextStartedActivity() != null);
        BookQuizActivity q = (BookQuizActivity) follow(training);
        String key = q.answerKey;
        QuizEntry asked = q.viewData.get(0);
        int slot = (Arrays.asList(q.quiz[0]).indexOf(0) + 1) % 4;
        QuizEntry tapped = q.viewData.get(q.quiz[0][slot]);
        HuibenTest.run(1000);
        click(q.viewList.get(0).findViewById(PICTURES[slot]));
        assertEquals(Arrays.asList("@tap_wrong.mp3"), q.playList);
        HuibenTest.run(1000);
        assertEquals(1, q.viewPager.getCurrentItem());
        Map<String, Map<String, Integer>> marks = CommonWordAnswerLog.statsForKey(key, q.answerId);
        assertEquals("{word0=0}", String.valueOf(marks.get(asked.getTitle().getEn())));
        assertNull(marks.get(tapped.getTitle().getEn()));
        CommonAnswerLog page = LitePal.where("answerKey=? and answerType=? and indexId=?", key, "word0", "0").findFirst(CommonAnswerLog.class);
        assertEquals(Integer.valueOf(1), page.getnNum());
        assertNotNull(ebhs(EbbinghausLine.EbbinghausLineWordSound, asked.getTitle().getEn()).getHide_error_time());

        // spelling: wrong only once every blank is filled; tapping the word clears it for another try
        click(training.findViewById(R.id.ket06));
        waitFor(() -> shadowOf(training).peekNextStartedActivity() != null);
        BookQuizActivity s = (BookQuizActivity) follow(training);
        HuibenTest.run(1000);
        String word = s.viewData.get(0).getTitle().getEn();
        TextView spelt = s.viewList.get(0).findViewById(R.id.quiz_text_view);
        String other = otherTile(s, word);
        for (int i = 1; i < word.length() - 1; i++) {
            spell(s, other);
            assertEquals(Color.BLACK, spelt.getCurrentTextColor());
        }
        spell(s, other);
        assertEquals(Color.RED, spelt.getCurrentTextColor());
        assertEquals(Integer.valueOf(0), CommonWordAnswerLog.statsForKey(key, s.answerId).get(word).get("alpha"));
        click(spelt);
        assertEquals(word.substring(0, 1) + "____________".substring(0, word.length() - 1), spelt.getText().toString());
        spell(s, word.substring(1));
        assertEquals(Color.GREEN, spelt.getCurrentTextColor());
    }

    /** A page's sounds play one after another; each one's player is released when the next starts. */
    @Test
    public void eachSoundReleasesThePlayerBefore() throws Exception {
        makePro();
        HuibenActivity hub = HuibenTest.openHub(this);
        HuibenTest.tap(this, hub, R.id.layout02);
        BookQuizActivity cards = (BookQuizActivity) follow(hub);
        HuibenTest.run(550);
        MediaPlayer flip = cards.mp;
        assertNotNull(flip);
        HuibenTest.run(200);
        assertNotSame(flip, cards.mp);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(flip).getState());
    }

    /** The choices for a page: a single one is the page's own entry. */
    @Test
    public void oneChoiceIsThePagesEntry() {
        assertArrayEquals(new Integer[]{2}, HQUtil.getRandomArray(1, 3, 2));
    }
}
