package com.prinetix.launch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrira.library.api.NorriraSplash;
import com.prinetix.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * An example, not a test: how an app shows the Norrira SDK's splash ad. The activity below loads the full-screen ad
 * of unit "splash_1" into its container, shows it and finishes when the ad closes after its stay. Run under
 * Robolectric with: mvn -B test -Dtest=SplashExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {

    /** A splash screen (the app's GifApplication has started and initialized the SDK). */
    public static class SplashActivity extends Activity implements NorriraSplash.Callback {
        /**
         * The test reads this field to see whether the ad has been added yet.
         */
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            NorriraSplash.makeSplashFullScreen(this); // before setContentView
            container = new FrameLayout(this);
            setContentView(container);
            // The splash puts its ad view into container. The wait loop in the test watches for
            // that first child.
            NorriraSplash splash = new NorriraSplash(this, container);
            splash.setAdUnitID("splash_1");
            splash.setCallback(this);
            splash.load();
        }

        @Override
        public void splashLoadComplete(NorriraSplash instance, int result) {
            System.out.println("== splash loaded, result " + result);
            // Only result 0 shows the ad.
            if (result == 0) instance.show();
            else finish(); // no ad: go on at once
        }

        @Override
        public void splashDidSelected(NorriraSplash instance) {
            System.out.println("== splash ad tapped");
        }

        @Override
        public void splashDidClosed(NorriraSplash instance) {
            System.out.println("== splash closed");
            // Closing ends the splash screen, which lets the app go on.
            finish();
        }
    }

    @Test
    public void showSplash() throws Exception {
        StubServer.ensureStarted();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The loop stops at whichever comes first: the ad view is added, the activity finishes
        // because no ad came, or 50 rounds of 100 ms (about five seconds) pass.
        for (int i = 0; i < 50 && activity.container.getChildCount() == 0 && !activity.isFinishing(); i++) {
            Thread.sleep(100); // the ad and its images arrive
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== the splash shows:");
        printTexts(activity.container);
        // This moves the main looper's clock three seconds ahead without waiting in real time, so
        // a close timed within three seconds runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // its stay
        System.out.println("== activity finished: " + activity.isFinishing());
    }

    private static void printTexts(View view) {
        // Unlike the one in Launch, this prints hidden views and empty texts too.
        if (view instanceof TextView) System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
