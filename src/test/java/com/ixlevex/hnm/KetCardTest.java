package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.common.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** J24: the KET card pager, reached from the training list's "card" practice. */
public class KetCardTest extends ServerTestBase {

    @Before
    public void owned() {
        TrainingTest.own(this);
    }

    /** my products -> KET -> first entry -> "card". */
    /** KET training -> the first entry's practice chooser. */
    private TrainingActivity chooser() throws Exception {
        TrainingActivity training = (TrainingActivity) TrainingTest.product(this, "KET 词汇训练");
        RecyclerView list = training.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        click(TrainingTest.row(list, 0));
        waitFor(() -> training.findViewById(R.id.options_layout).getVisibility() == View.VISIBLE);
        return training;
    }

    private KetCardActivity cards() throws Exception {
        TrainingActivity training = chooser();
        click(training.findViewById(R.id.ket01));
        KetCardActivity cards = (KetCardActivity) follow(training);
        waitFor(() -> cards.viewPager.getAdapter() != null);
        return cards;
    }

    private static View page(KetCardActivity cards, int i) {
        return cards.viewList.get(i);
    }

    private static String detail(KetCardActivity cards, int i) {
        return ((TextView) page(cards, i).findViewById(R.id.btn_page)).getText() + " "
                + ((TextView) page(cards, i).findViewById(R.id.card_detail)).getText();
    }

    /** Whether the card's player was last given this media URL. */
    private boolean played(KetCardActivity cards, String media) {
        return shadowOf(cards.mp).getDataSource().equals(
                DataSource.toDataSource(cards, Uri.parse(server.url() + "/ket/media/" + media)));
    }

    @Test
    public void cardsShowMeaningsSentencesAndSounds() throws Exception {
        KetCardActivity cards = cards();
        assertEquals(5, cards.viewList.size());
        assertEquals("apple", ((TextView) page(cards, 0).findViewById(R.id.card_word)).getText().toString());
        assertEquals("bread", ((TextView) page(cards, 1).findViewById(R.id.card_word)).getText().toString());
        assertTrue(CacheManager.isUrlCached(cards, server.url() + "/ket/media/c1.png"));
        // the page sound: flip, then the word
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(played(cards, "apple.mp3"));

        assertEquals("1/3 Definition:\na round fruit with red or green skin", detail(cards, 0));
        click(page(cards, 0).findViewById(R.id.btn_next));
        assertEquals("2/3 Definition:\na fruit that grows on a tree", detail(cards, 0));
        click(page(cards, 0).findViewById(R.id.btn_next));
        assertEquals("3/3 Sentence:\nI eat an apple and some bread.", detail(cards, 0));
        click(page(cards, 0).findViewById(R.id.btn_play));
        assertTrue(played(cards, "sentence.mp3"));

        // a word of the sentence tapped: what LinkMovementMethod does on a tap, select it and click it
        TextView text = page(cards, 0).findViewById(R.id.card_detail);
        Spannable sp = (Spannable) text.getText();
        ClickableSpan[] words = sp.getSpans(0, sp.length(), ClickableSpan.class);
        assertEquals(2, words.length);
        int start = sp.toString().indexOf("bread");
        Selection.setSelection(sp, start, start + 5);
        words[1].onClick(text);
        TextView dict = cards.findViewById(R.id.dictTextView);
        assertEquals(View.VISIBLE, dict.getVisibility());
        assertEquals("bread 面包", dict.getText().toString());
        String sound = server.url() + "/ket/media/bread.mp3";
        assertTrue(waitFor(() -> CacheManager.isUrlCached(cards, sound)));
    }

    /** A card the pager rebuilds keeps the detail it showed (KetCardActivity.viewForPosition). */
    @Test
    public void rebuiltCardKeepsItsDetail() throws Exception {
        KetCardActivity cards = cards();
        click(page(cards, 0).findViewById(R.id.btn_next));
        click(page(cards, 0).findViewById(R.id.btn_next));
        cards.viewPager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        cards.viewPager.setCurrentItem(0, false);
        settle();
        assertEquals("3/3 Sentence:\nI eat an apple and some bread.", detail(cards, 0));
        TextView text = page(cards, 0).findViewById(R.id.card_detail);
        assertEquals(2, ((Spannable) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
        click(page(cards, 0).findViewById(R.id.btn_next));
        assertEquals("1/3 Definition:\na round fruit with red or green skin", detail(cards, 0));
    }

    /** A page sound that has played gives its player back when the next one starts. */
    @Test
    public void playedSoundReleasesItsPlayer() throws Exception {
        KetCardActivity cards = cards();
        // the first page's sounds have played; the next page's sound: flip (10 ms) 500 ms after the swipe, then the word
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        cards.viewPager.setCurrentItem(1, false);
        for (int i = 0; i < 1000 && cards.mp == null; i++) ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        MediaPlayer flip = cards.mp;
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertTrue(played(cards, "bread.mp3"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(flip).getState());
    }

    /** Opens the cards from the chooser with the stand-in's content file set aside (that call then replies without data). */
    private KetCardActivity cardsWithout(TrainingActivity training, String content) throws Exception {
        return without(content, () -> {
            click(training.findViewById(R.id.ket01));
            KetCardActivity cards = (KetCardActivity) follow(training);
            settle();
            return cards;
        });
    }

    /** Replies without data: for the cards the loading dialog goes; for a word's data its card stays as it is. */
    @Test
    public void repliesWithoutData() throws Exception {
        TrainingActivity training = chooser();

        KetCardActivity none = cardsWithout(training, "app/ket/card/usqid/401.json");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(none.viewPager.getAdapter());

        // apple's word data (the first card)
        KetCardActivity cards = cardsWithout(training, "app/ket/words_translate/word_id/1101.json");
        assertEquals(5, cards.viewList.size());
        assertEquals("1/3 Definition:\na round fruit with red or green skin", detail(cards, 0));
    }
}
