/*
 * Checks OkHttpClientManager's callback contract and UpdateManager.offer directly, without
 * MainActivity. Recorder logs every callback into events, adding " OFF MAIN" when it runs off the
 * main looper. One list comparison therefore checks both the order (before, then response or
 * error, then after) and the thread. waitForAfter polls for "after" while pumping the main looper,
 * and a test clears events between its requests. The offer test builds a bare Activity and reads
 * its dialogs from ShadowAlertDialog.
 */
package com.prinetix.www.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.prinetix.stub.StubServer;
import com.prinetix.www.api.Api;
import com.prinetix.www.bean.BaseResponse;
import com.prinetix.www.bean.VersionData;
import com.prinetix.www.bean.VersionResponse;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What MainActivity rests on: OkHttpClientManager's delivery and error paths, and the
 * update offer's version comparison.
 */
@RunWith(RobolectricTestRunner.class)
public class PlumbingTest {

    /**
     * JUnit creates a new instance for each test method, so the list starts empty in every test.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    /**
     * Callbacks are posted to the main looper, so it is idled on each poll; the wait fails after
     * 30 s if "after" never arrives.
     */
    void waitForAfter() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!events.contains("after")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void record(String event) {
        // Any callback run on another thread gets the suffix and so breaks the list comparison.
        events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "" : " OFF MAIN"));
    }

    /**
     * The type argument T decides what the manager parses the body into before calling onResponse.
     */
    class Recorder<T> extends OkHttpClientManager.ResultCallback<T> {
        @Override
        public void onBefore(Request request) {
            record("before");
        }

        @Override
        public void onAfter() {
            record("after");
        }

        @Override
        public void onError(Request request, Exception e) {
            record("error");
        }

        @Override
        public void onResponse(T response) {
            record("response");
        }
    }

    @Test
    public void getParsesIntoTheCallbackTypeOnTheMainThread() throws Exception {
        final VersionResponse[] got = new VersionResponse[1];
        // The response must be parsed into VersionResponse, with code "0" and version 19 from the
        // stub.
        OkHttpClientManager.getAsyn(Api.getRequsetBaseUrl("/api/bq/version/latest.html"), new Recorder<VersionResponse>() {
            @Override
            public void onResponse(VersionResponse response) {
                // super records "response" before the value is kept.
                super.onResponse(response);
                got[0] = response;
            }
        });
        waitForAfter();
        assertEquals(List.of("before", "response", "after"), events);
        assertEquals("0", got[0].getCode());
        assertEquals(19, got[0].getData().getVersion());
    }

    @Test
    public void failuresGoToOnErrorThenOnAfterOnTheMainThread() throws Exception {
        // HTTP error status
        OkHttpClientManager.getAsyn(Api.getRequsetBaseUrl("/api/bq/no/such.html"), new Recorder<BaseResponse>());
        // A missing path must produce error and then after, with no response.
        waitForAfter();
        assertEquals(List.of("before", "error", "after"), events);

        // a body that is not JSON
        events.clear();
        // The APK's body is not JSON, so parsing fails and the error path runs.
        OkHttpClientManager.getAsyn(StubServer.BASE + "/files/app.apk", new Recorder<BaseResponse>());
        waitForAfter();
        assertEquals(List.of("before", "error", "after"), events);

        // a download that fails leaves no file behind
        events.clear();
        // A download of a missing file must take the error path and leave no file named after the
        // URL's last segment in the target directory.
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        OkHttpClientManager.getDownloadDelegate().downloadAsyn(StubServer.BASE + "/files/gif/missing.gif",
                dir.getAbsolutePath(), new Recorder<String>());
        waitForAfter();
        assertEquals(List.of("before", "error", "after"), events);
        assertFalse(new File(dir, "missing.gif").exists());
    }

    @Test
    public void updateIsOfferedOnlyWhenNewerAndForcedBelowForceVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionData data = new VersionData();
        data.setVersion(19);
        data.setForceVersion(10);
        data.setVersionName("1.2.9");

        // Current version 19 equals the offered 19, so no dialog is shown.
        UpdateManager.offer(activity, data, 19);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Current version 9 is below forceVersion 10, so the dialog cannot be cancelled and the
        // negative button is GONE; MainActivityTest covers the case that can be put off.
        UpdateManager.offer(activity, data, 9);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
