/*
 * Checks that isPro is false on a new Robolectric app, stays false while tryPro is 1 but
 * tryProExpire (Unix seconds) lies 60 s in the past, and turns true once the expiry is an hour
 * ahead.
 */
package com.ixlevex.hnm.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The membership gate: free by default, pro only while tryPro is set and tryProExpire lies ahead. */
@RunWith(RobolectricTestRunner.class)
public class DuduConfigTest {

    @Test
    public void proOnlyWhileTheTryExpiryLiesAhead() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(DuduConfig.isPro(ctx));
        int now = (int) (System.currentTimeMillis() / 1000);
        DuduConfig.putInteger(ctx, "tryPro", 1);
        DuduConfig.putInteger(ctx, "tryProExpire", now - 60);
        assertFalse(DuduConfig.isPro(ctx));
        DuduConfig.putInteger(ctx, "tryProExpire", now + 3600);
        assertTrue(DuduConfig.isPro(ctx));
    }
}
