package com.ixlevex.hnm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.dao.DuduConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app under Robolectric against the stand-in server: start, wait, follow, read. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerTestBase.Player.class)
public abstract class ServerTestBase {

    /** Robolectric's player has no PlaybackParams (a device's has); this one keeps the speed SoundPlayer sets. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        static float speed;

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return new PlaybackParams();
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            speed = params.getSpeed();
        }
    }

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("hnm.server", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        System.clearProperty("hnm.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 10 s); false when it never did. */
    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long begin = System.currentTimeMillis();
        while (System.currentTimeMillis() - begin < 10000) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper until the server has been quiet for half a second. */
    protected void settle() throws InterruptedException {
        long begin = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - begin > 300 && System.currentTimeMillis() - server.lastRequest() > 500);
    }

    /** Starts the launcher activity as the host does, and lets its requests finish. */
    protected Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        return a;
    }

    /** Starts the activity that {@code from} asked for last, as the system would, and lets it load. */
    protected Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(c, next).setup().get();
        settle();
        return a;
    }

    /** Lays the list out and returns the view at position (waits for the adapter). */
    protected View item(RecyclerView list, int position) throws InterruptedException {
        if (!waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position)) {
            throw new AssertionError("no item " + position);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a view and runs the main looper. */
    protected void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs step with the stand-in's content file set aside (that call then replies without data). */
    protected <T> T without(String content, Callable<T> step) throws Exception {
        File f = new File("stubs/server/content/" + content);
        File aside = new File(f.getPath() + ".aside");
        Assert.assertTrue(f.renameTo(aside));
        try {
            return step.call();
        } finally {
            Assert.assertTrue(aside.renameTo(f));
        }
    }

    /** Member state, set in test code only (the licence check stays in force in the app). */
    protected void makePro() {
        DuduConfig.putInteger(app, "tryPro", 1);
        DuduConfig.putInteger(app, "tryProExpire", (int) (System.currentTimeMillis() / 1000) + 86400);
    }

    /** All visible texts under a view, one per line. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
