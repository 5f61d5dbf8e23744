/*
 * Starts one activity of the demo app under Robolectric, gives the ad server time to reply, then
 * prints the texts on screen and saves a PNG of it. The intent comes from the app's launcher entry
 * or from the activity system property, and its component names the class that Robolectric builds.
 * Looper passes and real sleeps alternate so that replies arriving on network threads get
 * delivered. Drawing happens twice because images fade in after their first draw.
 */
package com.qualetia.android.demos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the demo app in its host, Robolectric, and shows what is on its screen (not a test; the
 * README gives its command):
 *
 *   mvn -q test -Dtest=DemoAppStart [-Dactivity=.tests.CustomLayoutActivity] [-Dad_server_url=http://localhost:8080/ad]
 *
 * It starts the launcher activity, or the named one as am start would, runs the main looper for a
 * few seconds so that the server's replies arrive, then prints the texts shown and writes the
 * screen to target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoAppStart {

    /**
     * Native graphics mode makes draw put real pixels into the bitmap, so the saved screen shows
     * what the views drew.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // A name starting with "." is joined to the package name, so .tests.CustomLayoutActivity
        // becomes the full class name; any other name is used as written.
        Intent intent = name == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        Class<? extends Activity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();

        // 40 rounds of 100 ms looper time plus 100 ms of real sleep give about 4 seconds of both,
        // so replies from the network threads have time to arrive and be delivered.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + activityClass.getName() + " ==");
        printTexts(screen);
        // Sized from the decor view after layout, so the bitmap covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Images fade in from their first draw on, so the screen is drawn again once they have.
        screen.draw(new Canvas(bitmap));
        // A second of looper time lets the fades finish before the second draw over the same
        // bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.draw(new Canvas(bitmap));
        // Written under target, named after the activity's simple class name, for example
        // target/screen-CustomLayoutActivity.png.
        String file = "target/screen-" + activityClass.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + file);
    }

    /**
     * Walks the view tree depth first in child order; a view that is not shown is skipped along
     * with its children, and empty TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
