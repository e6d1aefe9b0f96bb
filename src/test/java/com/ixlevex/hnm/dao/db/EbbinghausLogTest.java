package com.ixlevex.hnm.dao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The review rules, called the way the screens call EbbinghausLog. noSync keeps every log local.
 */
@RunWith(RobolectricTestRunner.class)
public class EbbinghausLogTest {
    private static final long DAY = 24L * 3600 * 1000;
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        EbbinghausLog.noSync = true;
    }

    @After
    public void tearDown() {
        EbbinghausLog.noSync = false;
    }

    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - days * DAY);
    }

    @Test
    public void firstLogStartsOnStageZeroAndCountsReads() {
        assertFalse(EbbinghausLog.hasRecords());
        Integer hnmId = 7; // BookViewActivity passes an Integer id
        assertTrue(EbbinghausLog.logLine(ctx, EbbinghausLine.EbbinghausLineHuiben, hnmId, "Cat", "", "{}", 1));
        assertFalse(EbbinghausLog.logLine(ctx, EbbinghausLine.EbbinghausLineHuiben, hnmId, "Cat", "", "{}", 1));

        assertTrue(EbbinghausLog.hasRecords());
        List<EbbinghausLog> books = EbbinghausLog.listForHuiben();
        assertEquals(1, books.size());
        EbbinghausLog book = books.get(0);
        assertEquals("Cat", book.getMyTitle());
        assertEquals("{}", book.getData());
        assertEquals(0, book.getCur_level());
        long untilDue = book.getNext_time().getTime() - System.currentTimeMillis();
        assertTrue(untilDue > DAY - 60000 && untilDue <= DAY);
        assertNull(book.getHide_error_time());
        assertEquals(Integer.valueOf(2), EbbinghausLog.IdsCountForHuiben().get(7));
    }

    @Test
    public void rightAnswerWhenDueMovesUpOneStage() {
        EbbinghausLine line = EbbinghausLine.EbbinghausLineWordSound;
        // first seen two days ago (the import passes the old date), so stage 1 is due now
        EbbinghausLog.logLine(ctx, line, 0L, "dog", "img", "{}", 1, daysAgo(2), true);
        EbbinghausLog.logLine(ctx, line, 0L, "dog", "img", "{}", 1);
        EbbinghausLog log = EbbinghausLog.listForLine(line, 1).get(0);
        long untilDue = log.getNext_time().getTime() - System.currentTimeMillis();
        assertTrue(untilDue > 2 * DAY - 60000 && untilDue <= 2 * DAY);

        // not due yet: stays on stage 1
        EbbinghausLog.logLine(ctx, line, 0L, "dog", "img", "{}", 1);
        assertEquals(1, EbbinghausLog.listForLine(line, 1).size());

        // a month between reviews: up one stage each time, never past 6
        for (int i = 0; i < 8; i++) {
            EbbinghausLog.logLine(ctx, line, 0L, "dog", "img", "{}", 1, new Date(System.currentTimeMillis() + (i + 1) * 31 * DAY));
        }
        assertEquals(1, EbbinghausLog.listForLine(line, 6).size());
    }

    @Test
    public void wrongAnswerMarksWithoutMovingUp() {
        EbbinghausLine line = EbbinghausLine.EbbinghausLineWordCard;
        EbbinghausLog.logLine(ctx, line, 0L, "pig", "img", "{}", 1, daysAgo(3));
        EbbinghausLog.logLine(ctx, line, 0L, "pig", "img", "{}", 0);
        EbbinghausLog log = EbbinghausLog.listForLine(line, 0).get(0);
        assertTrue(log.getHide_error_time().after(new Date()));
        assertTrue(log.getNext_time().before(new Date())); // still due
    }

    @Test
    public void statsAndWordsForReview() {
        EbbinghausLine sound = EbbinghausLine.EbbinghausLineWordSound;
        EbbinghausLog.logLine(ctx, sound, 0L, "cat", "", "{}", 1, daysAgo(5));
        EbbinghausLog.logLine(ctx, sound, 0L, "cat", "", "{}", 1);
        EbbinghausLog.logLine(ctx, sound, 0L, "dog", "", "{}", 1, daysAgo(4));
        EbbinghausLog.logLine(ctx, sound, 0L, "pig", "", "{}", 1, daysAgo(3));
        EbbinghausLog.logLine(ctx, EbbinghausLine.EbbinghausLineWordSpell, 0L, "cat", "", "{}", 1);
        EbbinghausLog.logLine(ctx, EbbinghausLine.EbbinghausLineHuiben, 3L, "Book", "", "{}", 1);

        int soundL0 = 0, soundL1 = 0, spellL0 = 0, huibenL0 = 0, rows = 0;
        for (EbbinghausLog.Stats stat : EbbinghausLog.stats()) {
            rows++;
            if (stat.getLine() == sound.ordinal() && stat.getLevel() == 0) soundL0 = stat.getN();
            if (stat.getLine() == sound.ordinal() && stat.getLevel() == 1) soundL1 = stat.getN();
            if (stat.getLine() == EbbinghausLine.EbbinghausLineWordSpell.ordinal()) spellL0 = stat.getN();
            if (stat.getLine() == EbbinghausLine.EbbinghausLineHuiben.ordinal()) huibenL0 = stat.getN();
        }
        assertEquals(4, rows);
        assertEquals(2, soundL0);
        assertEquals(1, soundL1);
        assertEquals(1, spellL0);
        assertEquals(1, huibenL0);

        // tops up in place from the same line, soonest due first, skipping words already listed
        List<String> words = new ArrayList<>(Arrays.asList("dog"));
        EbbinghausLog.wordsForReview(words, sound, 2);
        assertEquals(Arrays.asList("dog", "pig"), words);
        EbbinghausLog.wordsForReview(words, sound, 15);
        assertEquals(Arrays.asList("dog", "pig", "cat"), words);
    }
}
