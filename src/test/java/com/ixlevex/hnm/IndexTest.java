/*
 * Checks the index's first-run consent dialog. Agreeing stores consent and lets the index fetch a
 * grid of five entries. It also shows the announcement and a second dialog, and leaves the class,
 * history and VIP buttons opening their screens. The negative button opens SettingActivity, and
 * the neutral one finishes the index without fetching or storing consent.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.dao.DuduConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** J1: consent dialog, then the server's pop-up, announcement and index grid, and the three buttons. */
public class IndexTest extends ServerTestBase {

    /**
     * Returns the first shown AlertDialog that is still showing, so after consent it finds the
     * server's pop-up rather than the consent dialog; throws if none is showing.
     */
    private AlertDialog consentDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void agreeLoadsTheHomeGridAndItsButtonsOpenTheirScreens() throws Exception {
        Activity index = launch();
        // Before consent the index endpoint has not been requested.
        assertTrue(server.received("app/book/hnm_index").isEmpty());
        click(consentDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        settle();
        assertTrue(DuduConfig.isUpdatedConfirmService(app));

        RecyclerView grid = index.findViewById(R.id.recycler_view);
        assertEquals(5, grid.getAdapter().getItemCount());
        TextView anounce = index.findViewById(R.id.anounceText);
        assertEquals(View.VISIBLE, anounce.getVisibility());
        // The dialog now showing carries the announcement text.
        assertTrue(texts(consentDialog().getWindow().getDecorView()).contains("公告"));

        click(index.findViewById(R.id.class_button));
        // getNextStartedActivity removes the intent it returns, so each assertion sees the
        // activity started by the button just tapped.
        assertEquals(JoinClassActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        click(index.findViewById(R.id.history_button));
        assertEquals(LearnedActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        click(index.findViewById(R.id.vip_button));
        assertEquals(VipActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theConsentDialogShowsTheTermsOrLeavesWithoutLoading() throws Exception {
        Activity index = launch();
        click(consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(SettingActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        // Consent was never stored, so a fresh launch shows the dialog again.
        index = launch();
        click(consentDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(index.isFinishing());
        List<?> asked = server.received("app/book/hnm_index");
        assertTrue(asked.isEmpty());
        assertEquals(false, DuduConfig.isUpdatedConfirmService(app));
    }
}
