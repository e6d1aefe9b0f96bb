/*
 * Exercises the question screen reached from a RAZ book and the quick-check group list under
 * Robolectric, checking answer tints, page moves, the QuestionAnswerLog stats and the messages
 * shown when data is missing or refused. setUp stores consent and gives every MediaPlayer source a
 * duration of 100 ms with no preparation delay, which the run(300) inside tap allows for so a
 * sound can end and the page move after it can happen. answer finds a page's views by their
 * position relative to a matching text, and tap combines it with that wait.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.ixlevex.hnm.common.PageUtil;
import com.ixlevex.hnm.common.StrokeTextView;
import com.ixlevex.hnm.dao.DuduConfig;
import com.ixlevex.hnm.dao.db.QuestionAnswerLog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** J12: questions (RAZ quick check); J13: quick-check groups (my products, behind the check). */
public class QuestionTest extends ServerTestBase {

    @Before
    public void setUp() {
        DuduConfig.updateConfirmServiceTrue(app);
        // MediaInfo(100, 0) is a 100 ms duration and zero preparation delay for any data source,
        // so no test needs real media files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static int page(Activity q) {
        return ((ViewPager) q.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** A view a question page placed after the text (0: the text, 1: its tap area or button, 2: its speaker). */
    private static View answer(Activity q, String text, int after) {
        // Scans every page currently attached to the pager, not only the current one, since
        // ViewPager keeps neighbouring pages as children; the first StrokeTextView with matching
        // text wins.
        ViewPager pager = q.findViewById(R.id.viewpager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            RelativeLayout layout = pager.getChildAt(p).findViewById(R.id.book_layout);
            // The null check skips pages that have no book_layout.
            for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof StrokeTextView && ((TextView) v).getText().toString().equals(text)) {
                    // Relies on a page adding the text, then its tap area, then its speaker as
                    // consecutive children; an offset past the last child gives null from
                    // getChildAt.
                    return layout.getChildAt(i + after);
                }
            }
        }
        throw new AssertionError("no text " + text + " in " + texts(pager));
    }

    private static int tint(View tap) {
        // Throws ClassCastException if the background is anything other than a ColorDrawable.
        return ((ColorDrawable) tap.getBackground()).getColor();
    }

    /** Taps the answer's text area and lets its sound end. */
    private void tap(Activity q, String text) {
        click(answer(q, text, 1));
        HuibenTest.run(300);
    }

    @Test
    public void quickCheckAnswersAreCheckedAndLogged() throws Exception {
        RazListActivity raz = RazListTest.openRazList(this);
        RazListTest.choose(this, raz, "Big and Small");
        click(raz.findViewById(R.id.button_read));
        QuestionActivity q = (QuestionActivity) follow(raz);
        assertTrue(waitFor(() -> ((ViewPager) q.findViewById(R.id.viewpager)).getAdapter() != null));
        assertEquals(4, ((ViewPager) q.findViewById(R.id.viewpager)).getAdapter().getCount()); // 3 pages and the end

        // wrong: red, the page stays; right: green, the next page follows the sound
        View dog = answer(q, "The dog", 1);
        tap(q, "The dog");
        // The expected color is built with the app's own colorFromString, so the test follows that
        // parser rather than a fixed ARGB int.
        assertEquals(PageUtil.colorFromString("1,0,0,0.1"), tint(dog));
        assertEquals(0, page(q));
        // stats(1) keeps one entry per answered page of quick check 1: the wrong tap gives [0],
        // the right tap on the same page replaces it with [1] rather than adding an entry, and the
        // finished run gives [1, 1].
        assertEquals(Collections.singletonList(0), QuestionAnswerLog.stats(1));
        View cat = answer(q, "The cat", 1);
        tap(q, "The cat");
        assertEquals(PageUtil.colorFromString("0,1,0,0.1"), tint(cat));
        assertEquals(1, page(q));
        assertEquals(Collections.singletonList(1), QuestionAnswerLog.stats(1));

        // picture question: the answer's speaker sits on the screen, right of its text
        Button speaker = (Button) answer(q, "sun", 2);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) speaker.getLayoutParams();
        int width = q.getResources().getDisplayMetrics().widthPixels;
        assertTrue(lp.leftMargin + " " + lp.width + " " + width, lp.leftMargin + lp.width <= width);
        ViewGroup.MarginLayoutParams text = (ViewGroup.MarginLayoutParams) answer(q, "sun", 0).getLayoutParams();
        assertTrue(text.leftMargin + text.width <= lp.leftMargin);
        tap(q, "sun");
        assertEquals(2, page(q));

        // a page without answers: its button goes on; the end page closes the screen after its sound
        click(answer(q, "Well done! Now read the book again.", 1));
        assertEquals(3, page(q));
        HuibenTest.run(300);
        // The end page finishes the screen only after its sound; the page without answers added no
        // stats entry.
        assertTrue(q.isFinishing());
        assertEquals(Arrays.asList(1, 1), QuestionAnswerLog.stats(1));
    }

    @Test
    public void groupListsItsChecksWithMarks() throws Exception {
        // The expiry is one day (86400 seconds) after now in Unix seconds, so the product counts
        // as owned during the test.
        DuduConfig.saveProduct(app, "QCG", (int) (System.currentTimeMillis() / 1000) + 86400);
        QuickCheckGroupActivity group = (QuickCheckGroupActivity) TrainingTest.product(this, "阅读小测");
        assertTrue(waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) group.findViewById(R.id.recycler_view)).getAdapter() != null));
        String shown = texts(group.getWindow().getDecorView());
        // The heading and both rows are expected newline-separated in this order.
        assertTrue(shown, shown.contains("阅读小测\nBig and Small: quick check\nMy Hat: quick check\n"));
        View row = RazListTest.row(group, R.id.recycler_view, "My Hat");
        assertEquals(0, ((LinearLayout) row.findViewById(R.id.answers)).getChildCount());

        click(row.findViewById(R.id.book_name));
        // peek leaves the intent queued so that follow can still start it.
        Intent open = shadowOf(group).peekNextStartedActivity();
        assertEquals(2, open.getIntExtra("quick_check_id", 0));
        QuestionActivity q = (QuestionActivity) follow(group);
        assertTrue(waitFor(() -> ((ViewPager) q.findViewById(R.id.viewpager)).getAdapter() != null));
        // one try only: a wrong answer also moves on
        tap(q, "Red");
        assertEquals(1, page(q));
        tap(q, "On my head");
        assertEquals(2, page(q));

        // Resuming by hand makes the group refresh its rows; My Hat then shows one mark per answer
        // in page order, wrong for Red and right for On my head, while Big and Small still shows
        // none.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(group);
        LinearLayout marks = RazListTest.row(group, R.id.recycler_view, "My Hat").findViewById(R.id.answers);
        assertEquals(2, marks.getChildCount());
        assertEquals(R.drawable.qa_wrong, shadowOf(((ImageView) marks.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.qa_right, shadowOf(((ImageView) marks.getChildAt(1)).getDrawable()).getCreatedFromResId());
        LinearLayout none = RazListTest.row(group, R.id.recycler_view, "Big and Small").findViewById(R.id.answers);
        assertEquals(0, none.getChildCount());
    }

    @Test
    public void groupTheServerRefusesShowsItsMessage() throws Exception {
        DuduConfig.saveProduct(app, "QCG2", (int) (System.currentTimeMillis() / 1000) + 86400);
        Activity group = TrainingTest.product(this, "空的小测");
        // Waits for a dialog other than the ProgressDialog, then requires every ProgressDialog
        // shown to be dismissed, so the loading dialog does not stay behind the message.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.ProgressDialog) assertFalse(d.isShowing());
        }
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        // The message carries the server's no-data reply for the group's request path.
        assertTrue(texts(message.getWindow().getDecorView()).contains("no data: app/reading/qcg/qcg_id/2"));
    }

    /** A KET quiz feed with no sentences shows the data message, as a check without questions does. */
    @Test
    public void quizFeedWithoutQuestionsShowsItsMessage() throws Exception {
        File feed = new File("stubs/server/content/ket/quiz/499.json");
        // The feed file is written for this test only and deleted in finally, so it cannot leak
        // into other tests.
        Files.write(feed.toPath(), "{\"sentence_base_url\": \"{{base}}/ket/media/\", \"auto_play_question\": true, \"words\": {}, \"sentences\": []}"
                .getBytes(StandardCharsets.UTF_8));
        try {
            // Built directly with just the url and question_type extras; an empty sentences array
            // has to end in the data-error toast rather than an empty pager.
            Robolectric.buildActivity(QuestionActivity.class, new Intent(app, QuestionActivity.class)
                    .putExtra("url", "https://service.example/ket/quiz/499").putExtra("question_type", "quiz")).setup();
            assertTrue(waitFor(() -> "数据异常，请浏览其他内容".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            feed.delete();
        }
    }
}
