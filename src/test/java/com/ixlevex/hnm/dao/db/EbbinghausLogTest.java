/*
 * Exercises EbbinghausLog's review schedule through the static logLine and list calls the screens
 * use. noSync is set before each test and cleared after it, so logs stay in the local store. The
 * tests cover a first log (stage 0, due in one day, reads counted), a right answer when due moving
 * up one stage with stage 6 as the cap, and a wrong answer that sets hide_error_time while the log
 * stays due.
 */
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

import java.util.Date;
import java.util.List;

/**
 * The review rules, called the way the screens call EbbinghausLog. noSync keeps every log local.
 */
@RunWith(RobolectricTestRunner.class)
public class EbbinghausLogTest {
    /**
     * The 24L keeps every product with DAY in long arithmetic: in int, 248 days (8 × 31) of
     * milliseconds, about 2.1e10, would overflow.
     */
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
        // The first call creates the record and returns true; the same book again returns false
        // but still counts as a read.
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
        // The 60 s margin covers the time the test takes between logging and reading the clock.
        assertTrue(untilDue > DAY - 60000 && untilDue <= DAY);
        assertNull(book.getHide_error_time());
        // Both reads of id 7 are counted, giving 2.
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
        // After one stage up, the next review is due in two days.
        assertTrue(untilDue > 2 * DAY - 60000 && untilDue <= 2 * DAY);

        // not due yet: stays on stage 1
        EbbinghausLog.logLine(ctx, line, 0L, "dog", "img", "{}", 1);
        assertEquals(1, EbbinghausLog.listForLine(line, 1).size());

        // a month between reviews: up one stage each time, never past 6
        for (int i = 0; i < 8; i++) {
            // Each date lies 31 days beyond the one before, so every call finds the log due. Eight
            // steps from stage 1 would reach 9 without the cap; the log is expected at stage 6.
            EbbinghausLog.logLine(ctx, line, 0L, "dog", "img", "{}", 1, new Date(System.currentTimeMillis() + (i + 1) * 31 * DAY));
        }
        assertEquals(1, EbbinghausLog.listForLine(line, 6).size());
    }

    @Test
    public void wrongAnswerMarksWithoutMovingUp() {
        EbbinghausLine line = EbbinghausLine.EbbinghausLineWordCard;
        EbbinghausLog.logLine(ctx, line, 0L, "pig", "img", "{}", 1, daysAgo(3));
        // The last argument 0 logs a wrong answer three days after the first log; the log is
        // expected to stay on stage 0.
        EbbinghausLog.logLine(ctx, line, 0L, "pig", "img", "{}", 0);
        EbbinghausLog log = EbbinghausLog.listForLine(line, 0).get(0);
        assertTrue(log.getHide_error_time().after(new Date()));
        assertTrue(log.getNext_time().before(new Date())); // still due
    }
}
