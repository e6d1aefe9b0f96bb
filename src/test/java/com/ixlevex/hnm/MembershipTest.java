/*
 * Drives the membership, settings, web-page and network-check screens under Robolectric, each test
 * starting from the home screen and asserting on views, started intents, toasts, dialogs and the
 * requests the server recorded. Small helpers open the VIP screen after storing consent, read the
 * url a button hands to WebActivity, exercise the cache-clear button and check the network-check
 * button. Tests reuse these helpers so the free VIP screen, the member status screen and the
 * settings screen are held to the same links and cache behaviour. Some tests change shared state
 * first, such as config values, member state or a served content file; the content-file test
 * restores the file in a finally block.
 */
package com.ixlevex.hnm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixlevex.hnm.dao.DuduConfig;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J16-J21: membership screens, settings, web pages and the network check, from the home screen. */
public class MembershipTest extends ServerTestBase {

    /**
     * Casts without checking, so the id must name a TextView or subclass in a's layout: another
     * view type throws ClassCastException and a missing id throws NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Home screen (consent given), VIP button, and the screen it opens. */
    private Activity openVip() throws Exception {
        // Consent is stored before launch so the home screen opens without the consent dialog that
        // openSettings relies on; the VIP button then leads to VipActivity for a free user or to
        // VipExpireActivity for a member, as the tests assert.
        DuduConfig.updateConfirmServiceTrue(app);
        Activity index = launch();
        click(index.findViewById(R.id.vip_button));
        return follow(index);
    }

    /** The url of the WebActivity the button opens. */
    private String webUrl(Activity a, int button) {
        click(a.findViewById(button));
        // getNextStartedActivity removes the recorded intent, so each call sees only the start
        // caused by the click above; the WebActivity itself is never built, only its url extra is
        // read.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    /** Clears the cache: a cached file goes and the dialog says so. */
    private void clearCache(Activity a) throws Exception {
        File cached = new File(a.getCacheDir(), "c_test");
        // createNewFile returns false if the file already exists, so a file left behind in the
        // same cache directory fails here instead of passing unnoticed.
        assertTrue(cached.createNewFile());
        click(a.findViewById(R.id.clear_cache_button));
        // Checked right after the click with no waiting, so both the deletion and the dialog have
        // to happen synchronously on the main thread.
        assertFalse(cached.exists());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已清除"));
    }

    private void networkCheckOpens(Activity a) {
        // The intent is only checked and consumed, not followed, so the webUrl calls that come
        // after it see their own starts.
        click(a.findViewById(R.id.network_check));
        assertEquals(NetworkActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipScreenRefusesCodeAndOffersConfiguredLinks() throws Exception {
        Activity vip = openVip();
        assertTrue(vip instanceof VipActivity);
        assertEquals("当前是免费版本，请升级会员服务", text(vip, R.id.proText));
        assertTrue(text(vip, R.id.textViewFreeDetail).startsWith("兑换码请联系客服获取。"));
        // Compared as a substring, so a longer version string such as 4.8 followed by a patch
        // number still passes.
        assertTrue(text(vip, R.id.app_textView).contains("版本:4.8"));

        // The buy buttons as the home screen's setting config says, each opening its link.
        int[] buttons = {R.id.vip_btn, R.id.vip_btn_y, R.id.vip_btn_m};
        String[] labels = {"三年会员", "年度会员", "月度会员"};
        String[] plans = {"year3", "year", "month"};
        assertEquals(View.VISIBLE, vip.findViewById(R.id.textViewBuy).getVisibility());
        // The three arrays are parallel: for example i = 1 expects vip_btn_y labelled 年度会员, and
        // its click must open server.url() + "/pages/vip.html?plan=year".
        for (int i = 0; i < 3; i++) {
            TextView b = vip.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, b.getVisibility());
            assertEquals(labels[i], b.getText().toString());
            click(b);
            Intent open = shadowOf(vip).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // The data string is compared in full, so any extra query parameter or a different
            // path would fail.
            assertEquals(server.url() + "/pages/vip.html?plan=" + plans[i], open.getDataString());
        }

        // 11 characters: sent to code/sn, refused, and the refusal shows; nothing granted.
        ((EditText) vip.findViewById(R.id.code_text)).setText("ABCDEFGHIJK");
        click(vip.findViewById(R.id.check_code_btn));
        // This refusal follows a network round trip, so it is polled with waitFor, unlike the
        // ten-character case where the toast is read at once.
        assertTrue(waitFor(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one request: the code travels as the last path segment, and a retry or double
        // submission would make the count 2.
        assertEquals(1, server.received("app/app/code/sn/ABCDEFGHIJK").size());
        assertFalse(DuduConfig.isPro(app));
        // A refused code leaves the screen open, unlike vipScreenClosesOnceMember, where member
        // state finishes it on resume.
        assertFalse(vip.isFinishing());

        clearCache(vip);
        networkCheckOpens(vip);
        // The VIP screens link to the hnm service and privacy pages, while the settings screen
        // reached without consent links to the dx pages.
        assertEquals("https://app.vendor.example/index/user/service_hnm.html", webUrl(vip, R.id.service_button));
        assertEquals("https://app.vendor.example/index/user/privacy_hnm.html", webUrl(vip, R.id.privacy_button));
    }

    @Test
    public void vipCodeOfTenCharactersStaysLocal() throws Exception {
        Activity vip = openVip();
        ((EditText) vip.findViewById(R.id.code_text)).setText("ABCDEFGHIJ");
        click(vip.findViewById(R.id.check_code_btn));
        // Read straight away with no wait: ten characters are refused before any request, and the
        // message differs from the eleven-character refusal.
        assertEquals("兑换码错误", ShadowToast.getTextOfLatestToast());
        // settle runs before the check so that a request sent asynchronously would have had time
        // to be recorded and make the list non-empty.
        settle();
        assertTrue(server.received("app/app/code/sn/ABCDEFGHIJ").isEmpty());
    }

    @Test
    public void buyShowOffHidesYearAndMonthOnly() throws Exception {
        DuduConfig.updateConfirmServiceTrue(app);
        Activity index = launch();
        // Stored after launch but before the click, so the VIP screen reads it when it opens; 0
        // hides the buy text and the year and month buttons but leaves the three-year button.
        DuduConfig.putInteger(app, "buyShow", 0);
        click(index.findViewById(R.id.vip_button));
        Activity vip = follow(index);
        assertEquals(View.GONE, vip.findViewById(R.id.textViewBuy).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_btn).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.vip_btn_y).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.vip_btn_m).getVisibility());
    }

    @Test
    public void vipScreenClosesOnceMember() throws Exception {
        DuduConfig.updateConfirmServiceTrue(app);
        Activity index = launch();
        click(index.findViewById(R.id.vip_button));
        // The VIP screen the app asked for, kept in a controller to resume it after the change.
        Intent next = shadowOf(index).getNextStartedActivity();
        // Built from the recorded intent rather than through follow, so the test keeps the
        // controller and can pause and resume it; setup runs create, start and resume.
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class, next).setup();
        vip.pause();
        makePro(); // member state set in test code only
        vip.resume();
        // isFinishing being true means finish() ran during the resume that followed the change to
        // member state.
        assertTrue(vip.get().isFinishing());
    }

    @Test
    public void memberSeesExpiryStoredCodeAndPaidProducts() throws Exception {
        makePro(); // member state, paid product and stored code set in test code only
        // The stored code under lastOutTradeNoCode is expected at the very start of proText.
        DuduConfig.putString(app, "lastOutTradeNoCode", "HNM20240001");
        DuduConfig.DuduConfigProduct paid = new DuduConfig.DuduConfigProduct();
        paid.setProduct("KET");
        paid.setProductName("KET 词汇训练");
        paid.setCode("KETCODE0001");
        DuduConfig.addPaidProduct(app, paid);
        DuduConfig.DuduConfigProduct other = new DuduConfig.DuduConfigProduct();
        other.setProduct("NJPD");
        other.setProductName("自然拼读");
        other.setCode("NJPDCODE002");
        // Two products are added so both must be listed; the assertions use contains, so their
        // order in the text is not fixed.
        DuduConfig.addPaidProduct(app, other);

        Activity status = openVip();
        // With member state set before opening, the VIP button leads to the expiry screen instead
        // of VipActivity.
        assertTrue(status instanceof VipExpireActivity);
        String shown = text(status, R.id.proText);
        // Only the text up to the expiry label is fixed; the date that follows it is not asserted.
        assertTrue(shown, shown.startsWith("你的兑换码： HNM20240001\n你的会员卡有效期至："));
        assertTrue(shown, shown.contains("已购产品： KET 词汇训练\n产品兑换码： KETCODE0001"));
        assertTrue(shown, shown.contains("已购产品： 自然拼读\n产品兑换码： NJPDCODE002"));
        assertTrue(text(status, R.id.app_textView).contains("版本:4.8"));

        clearCache(status);
        networkCheckOpens(status);
        assertEquals("https://app.vendor.example/index/user/service_hnm.html", webUrl(status, R.id.service_button));
        assertEquals("https://app.vendor.example/index/user/privacy_hnm.html", webUrl(status, R.id.privacy_button));
    }

    /** Home screen without consent: the dialog's "查看协议内容" opens the settings. */
    private Activity openSettings() throws Exception {
        Activity index = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        // The negative button opens the settings while consent stays unset, which is why the
        // settings links differ from the VIP ones.
        click(((AlertDialog) consent).getButton(DialogInterface.BUTTON_NEGATIVE));
        return follow(index);
    }

    @Test
    public void settingsFromConsentDialog() throws Exception {
        Activity setting = openSettings();
        assertTrue(setting instanceof SettingActivity);
        assertTrue(text(setting, R.id.app_textView).contains("版本:4.8"));
        clearCache(setting);
        assertEquals("https://app.example/index/user/service_dx.html", webUrl(setting, R.id.service_button));
        assertEquals("https://app.example/index/user/privacy_dx.html", webUrl(setting, R.id.privacy_button));
    }

    @Test
    public void webPageLoadsFromTheServer() throws Exception {
        Activity setting = openSettings();
        click(setting.findViewById(R.id.privacy_button));
        Activity web = follow(setting);
        // Robolectric's WebView does not fetch pages, so the url handed to loadUrl is read from
        // the shadow and then fetched by hand to prove the server serves it.
        String loaded = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertEquals(server.url() + "/index/user/privacy_dx.html", loaded);
        HttpURLConnection c = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 and must contain the privacy-policy heading.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("隐私政策"));
        }
    }

    @Test
    public void networkCheckRunsAndUploadsResults() throws Exception {
        Activity vip = openVip();
        click(vip.findViewById(R.id.network_check));
        Activity check = follow(vip);
        click(check.findViewById(R.id.start_btn));
        // The checks run in the background and 完成 is logged only after the last one, so polling on
        // it waits for the whole run.
        assertTrue(waitFor(() -> text(check, R.id.logText).contains("完成")));
        // The four built-in checks, then the two that check/list adds.
        assertEquals("测试1 ok\n测试2 ok\n测试3 ok\n测试4 ok\n测试5 ok\n测试6 ok\n完成，请截图给客服反馈",
                text(check, R.id.logText));
        // The upload is awaited separately after the log ends, and exactly one upload is expected.
        assertTrue(waitFor(() -> server.received("app/check/upload").size() == 1));
        // The result field holds a JSON array string with one entry per check in log order; index
        // 2 is a file fetch, index 3 holds the check/list reply, and index 5 is the second check
        // added from that list.
        JSONArray results = JSON.parseArray(server.received("app/check/upload").get(0).get("result"));
        assertEquals(6, results.size());
        assertEquals("https://files.example/app/test.txt", results.getJSONObject(2).getString("url"));
        assertTrue(results.getJSONObject(2).getString("result").startsWith("5 text/plain"));
        assertTrue(results.getJSONObject(3).getString("result").contains("\"list\""));
        assertEquals("https://mirror.example/app/check/t2", results.getJSONObject(5).getString("url"));
    }

    /** check/list replies with data but no list (its content set so for the test): the checks still end and go up. */
    @Test
    public void networkCheckEndsWhenTheListHasNoList() throws Exception {
        File content = new File("stubs/server/content/app/check/list.json");
        byte[] kept = Files.readAllBytes(content.toPath());
        // The served content file is overwritten on disk so check/list answers with an empty
        // object; its bytes are read first and written back in finally, so a failing assertion
        // still leaves the file intact for other tests.
        Files.write(content.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        try {
            Activity vip = openVip();
            click(vip.findViewById(R.id.network_check));
            Activity check = follow(vip);
            click(check.findViewById(R.id.start_btn));
            assertTrue(waitFor(() -> text(check, R.id.logText).contains("完成")));
            // Only the four built-in checks ran: with no list no checks are added, yet the run
            // still reaches 完成 and uploads.
            assertEquals("测试1 ok\n测试2 ok\n测试3 ok\n测试4 ok\n完成，请截图给客服反馈", text(check, R.id.logText));
            assertTrue(waitFor(() -> server.received("app/check/upload").size() == 1));
        } finally {
            Files.write(content.toPath(), kept);
        }
    }
}
