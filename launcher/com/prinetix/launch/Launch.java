package com.prinetix.launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinetix.stub.StubServer;
import com.prinetix.www.activity.MainActivity;
import com.prinetix.www.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: starts the stub server, launches the app's launcher activity (or HomeActivity with
 * -Dlaunch.activity=home) under Robolectric, lets its first screen load, prints the texts it shows and saves a
 * PNG of it under target/. Run with: mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        // The first screen requests data as soon as the activity is set up, so the stub server has
        // to be running before the activity is built.
        StubServer.ensureStarted();
        // Any other value of launch.activity, or none at all, launches MainActivity.
        boolean home = "home".equals(System.getProperty("launch.activity"));
        Activity activity = home ? Robolectric.buildActivity(HomeActivity.class).setup().get()
                : Robolectric.buildActivity(MainActivity.class).setup().get();
        // Thirty rounds of 100 ms give about three seconds of real time. Idling the main looper
        // after each sleep runs whatever the worker threads posted back in the meantime.
        for (int i = 0; i < 30; i++) { // let the first screen's requests and images arrive
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        // The qualifiers w360dp-h640dp at xhdpi (2x) give a 720 by 1280 pixel screen, and setup()
        // has already laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream does not create target/,
        // but under a Maven run it already exists.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden view (INVISIBLE or GONE) is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
