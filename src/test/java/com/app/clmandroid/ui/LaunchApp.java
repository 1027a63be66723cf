/*
 * Starts the app once under Robolectric with native graphics, so views draw into a real bitmap.
 * The server starts first; the launcher intent comes from the package manager, and its activity
 * class is built and set up. dumpTexts then prints the shown texts, and screenshot draws the
 * window into a PNG before the activity and server are shut down. main runs the same test through
 * JUnitCore and exits with 0 on success or 1 on any failure.
 */
package com.app.clmandroid.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.clmandroid.stubs.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric: the stand-in server, then MainClass and the manifest's
 * LAUNCHER activity pointed at it; prints the texts on screen and writes
 * target/screenshots/launch.png. Run it with: mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StandInServer server = AppHarness.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        System.out.println("Started " + cls.getName() + " against the stand-in server at " + server.url());
        dumpTexts(activity.getWindow().getDecorView(), "  ");
        // The launch.screenshot system property overrides the output path.
        File png = new File(System.getProperty("launch.screenshot", "target/screenshots/launch.png"));
        screenshot(activity, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Ends the activity's lifecycle, then stops the server.
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void dumpTexts(View v, String indent) {
        // Only shown TextViews are printed, depth first; groups are walked even when hidden, and
        // the indent stays the same at every depth.
        if (v instanceof TextView && v.isShown()) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dumpTexts(g.getChildAt(i), indent);
        }
    }

    /** Entry point outside surefire: runs this class with JUnit's JUnitCore. */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Draws the window into a PNG. */
    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // A window never laid out has width 0, so 480 by 800 is used and the root is measured and
        // laid out at exactly that size before drawing.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // A new ARGB_8888 bitmap is transparent, so white fills areas no view paints.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // Creates target/screenshots if needed; the quality 100 is ignored for lossless PNG.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
