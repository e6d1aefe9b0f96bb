/*
 * Starts the app as its host (the launcher) does, under Robolectric, with StubServer standing in
 * for the backend: the manifest's LAUNCHER activity is created, started and resumed; the main
 * looper runs until the server has been quiet for a second (at most ~10 s). Then the texts on
 * screen (and in any dialog, and the last toast) are printed and a picture of the screen, with the
 * dialogs drawn over it, is written to <build dir>/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * The class name matches none of Surefire's default test patterns, so a plain `mvn test` skips it.
 */
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("hnm.server", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("launcher: " + launcher.getName() + ", server: " + server.url());
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            long begin = System.currentTimeMillis();
            while (System.currentTimeMillis() - begin < 10000) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                long now = System.currentTimeMillis();
                if (now - begin > 1000 && now - server.lastRequest() > 1000) break;
            }
            ShadowLooper.idleMainLooper();

            View screen = activity.getWindow().getDecorView();
            int w = screen.getResources().getDisplayMetrics().widthPixels;
            int h = screen.getResources().getDisplayMetrics().heightPixels;
            screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, w, h);
            System.out.println("== screen " + activity.getClass().getSimpleName());
            printTexts(screen);
            Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(picture);
            screen.draw(canvas);

            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (!dialog.isShowing()) continue;
                View d = dialog.getWindow().getDecorView();
                d.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
                System.out.println("== dialog " + dialog.getClass().getName());
                printTexts(d);
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((w - d.getMeasuredWidth()) / 2f, (h - d.getMeasuredHeight()) / 2f);
                d.draw(canvas);
                canvas.restore();
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }

            File out = new File(buildDir(), "screen.png");
            try (OutputStream o = new FileOutputStream(out)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("picture: " + out.getAbsolutePath());
        } finally {
            System.clearProperty("hnm.server");
            server.stop();
        }
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The build directory this class was compiled into (target/ by default). */
    private static File buildDir() throws Exception {
        URL self = StartApp.class.getResource("StartApp.class");
        if (self != null && "file".equals(self.getProtocol())) {
            return new File(self.toURI()).getParentFile().getParentFile().getParentFile();
        }
        return new File("target");
    }
}
