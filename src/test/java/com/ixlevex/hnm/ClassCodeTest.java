/*
 * Exercises the code screens: the class-join screen reached from the home class button, and the
 * free-code screen reached through the book lists. The tests check what each screen sends to the
 * server and that refused or too-short codes grant nothing. consent sets the service flag before
 * each test. submit types a code, taps check and waits for a new dialog other than the interim
 * one; tap lays out a list and clicks a view inside one of its items. Owned products are saved
 * with DuduConfig.saveProduct in test code, and opening the class screen requests my products when
 * some are saved and not when none are.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.dao.DuduConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J15: course codes and my products, from the home screen's class button; J18: a free code for a RAZ book. */
public class ClassCodeTest extends ServerTestBase {

    @Before
    public void consent() {
        DuduConfig.updateConfirmServiceTrue(app);
    }

    private Activity openClass() throws Exception {
        Activity index = launch();
        click(index.findViewById(R.id.class_button));
        return follow(index);
    }

    /** Types a code, taps the check button and returns the dialog the reply brings (null when none). */
    private Dialog submit(Activity a, String code) throws InterruptedException {
        // The latest dialog before the tap is kept so a new one can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) a.findViewById(R.id.code_text)).setText(code);
        click(a.findViewById(R.id.check_code_btn));
        // Waits past the interim dialog whose text holds 核验中. The result is ignored, so if no new
        // dialog comes in time the method falls through to return null.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && !texts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("核验中"));
        Dialog d = ShadowDialog.getLatestDialog();
        // Getting the same dialog back means the code was handled on the device without a reply.
        return d == before ? null : d;
    }

    @Test
    public void classCodeIsSentAndRefused() throws Exception {
        Activity join = openClass();
        assertTrue(join instanceof JoinClassActivity);
        // With nothing saved, opening the class screen sends no my-products request.
        assertTrue(server.received("app/code/my_products").isEmpty());

        Dialog refused = submit(join, "ABC123");
        assertTrue(texts(refused.getWindow().getDecorView()).contains("兑换码无效"));
        Map<String, String> sent = server.received("app/code/join_class").get(0);
        // The code is sent in "account", and a class code carries no "product" field.
        assertEquals("ABC123", sent.get("account"));
        assertFalse(sent.containsKey("product"));
        assertTrue(DuduConfig.myProducts(app).isEmpty());
        assertFalse(DuduConfig.isPro(app));
    }

    @Test
    public void shortClassCodeStaysLocal() throws Exception {
        Activity join = openClass();
        // A five-character code is refused on the device with a toast and no request, while the
        // six-character codes in the other tests reach the server.
        assertNull(submit(join, "ABC12"));
        assertEquals("兑换码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("app/code/join_class").isEmpty());
    }

    @Test
    public void ownedProductsAreListedAndOpenTheirScreens() throws Exception {
        // Products owned: set in test code (the check stays in force in the app).
        for (String key : new String[]{"QCG", "NJPD", "KET", "GOOSE", "BOOKS", "LEVELS"}) {
            // Saves the six product keys directly with value 0, so the class screen has owned
            // products to list.
            DuduConfig.saveProduct(app, key, 0);
        }
        Activity join = openClass();
        assertEquals(1, server.received("app/code/my_products").size());

        RecyclerView list = join.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6));
        // measure(0, 0) uses an unspecified spec; with a 1080 by 1920 layout, all six items get
        // bound holders.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Maps each item's shown name to the screen its tap must start.
        Map<String, Class<?>> screens = Map.of("KET 词汇训练", TrainingActivity.class,
                "自然拼读", PinduListActivity.class, "阅读小测", QuickCheckGroupActivity.class,
                "绘本", BooksListActivity.class, "分级阅读", LevelBooksListActivity.class,
                "鹅妈妈童谣", GooseActivity.class);
        for (int i = 0; i < 6; i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            // The item's text is its name, trimmed so it matches the map keys.
            String name = texts(h.itemView).trim();
            click(h.itemView);
            Intent next = shadowOf(join).getNextStartedActivity();
            assertEquals(name, screens.get(name).getName(), next.getComponent().getClassName());
            // The quick-check item passes its group id and product name; every other item passes a
            // "book" URL under the server's /app path.
            if (name.equals("阅读小测")) {
                assertEquals(1, next.getIntExtra("qcgId", 0));
                assertEquals(name, next.getStringExtra("productName"));
            } else {
                assertTrue(next.getStringExtra("book").startsWith(server.url() + "/app/"));
            }
        }
    }

    /** Taps a view of the list item at position and follows the activity that starts (if any). */
    private void tap(Activity a, int listId, int position, int viewId) throws InterruptedException {
        RecyclerView list = a.findViewById(listId);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId));
    }

    /**
     * Home tile "绘本" -> the list's RAZ level -> its book "My Hat", which needs product RAZA with
     * need type FREE (the books content) -> the book button opens FreeCodeActivity.
     */
    private Activity openFreeCode() throws Exception {
        Activity index = launch();
        // Path: home tile 0, then list entry 2, then the name of level item 1, then the hub
        // button.
        tap(index, R.id.recycler_view, 0, R.id.book_image);
        Activity books = follow(index);
        tap(books, R.id.book_list_view, 2, R.id.book_image);
        Activity raz = follow(books);
        tap(raz, R.id.book_list_view, 1, R.id.book_name);
        click(raz.findViewById(R.id.button_huiben));
        return follow(raz);
    }

    @Test
    public void freeCodeIsSentForTheNeededProductAndRefused() throws Exception {
        Activity free = openFreeCode();
        assertTrue(free instanceof FreeCodeActivity);
        Dialog refused = submit(free, "FREE01");
        assertTrue(texts(refused.getWindow().getDecorView()).contains("兑换码无效"));
        Map<String, String> sent = server.received("app/code/get_product").get(0);
        assertEquals("FREE01", sent.get("account"));
        // The free-code request carries the product the book needs in need_product; after the
        // refusal the screen stays open and nothing is owned.
        assertEquals("RAZA", sent.get("need_product"));
        assertFalse(free.isFinishing());
        assertTrue(DuduConfig.myProducts(app).isEmpty());
    }

    @Test
    public void shortFreeCodeStaysLocal() throws Exception {
        Activity free = openFreeCode();
        assertNull(submit(free, "FREE0"));
        assertEquals("兑换码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("app/code/get_product").isEmpty());
    }

    /** A my-products reply without data (the server setting points where the server has none): the loading dialog goes. */
    @Test
    public void ownedProductsReplyWithoutDataClosesTheLoadingDialog() throws Exception {
        DuduConfig.saveProduct(app, "KET", 0);
        Activity index = launch();
        click(index.findViewById(R.id.class_button));
        // The server property is changed after the click but before follow builds the class
        // screen, so that screen uses the /none base, and its reply without data must still close
        // the loading dialog.
        System.setProperty("hnm.server", server.url() + "/none");
        follow(index);
        assertEquals(1, server.received("none/app/code/my_products").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
