/*
 * Drives MainActivity under Robolectric against the stub server. It checks five things: bottom-tab
 * fragment switching across recreation, the runtime-permission request and its denial toast, the
 * launch-time update dialog through UpdateService down to the installer intent, push-click routing
 * to DetailActivity, and the double-back exit. setUp starts the stub server before each test.
 * tearDown calls settle, so OkHttp calls started by one test finish and post their callbacks
 * before the next test begins. The static helpers settle and waitFor pump the main looper while
 * polling, because network callbacks are delivered there. launch grants the permission set first,
 * so the activity takes the granted path unless a test denies it.
 */
package com.prinetix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;

import com.prinetix.stub.StubServer;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.activity.MainActivity;
import com.prinetix.www.service.UpdateService;
import com.prinetix.www.utils.OkHttpClientManager;
import com.tencent.android.tpush.XGPushClickedResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * MainActivity as the app starts it (launcher, stub server running).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The permission test asserts that MainActivity's request contains all four of these, so
     * adding one here means the activity must request it too; launch grants exactly this set.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE};
    /**
     * Fragment tags checked by assertShown. The tests pair them with the radio ids recommendation,
     * expression, jiefu and mine, in that order.
     */
    static final String[] TAGS = {"RECOMMEND", "EXPRESSION", "JIEFU", "MINE"};

    /**
     * Taken fresh from RuntimeEnvironment in each setUp, since Robolectric builds a new
     * application per test.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        DetailActivityTest.clearFileProviderRoots();
        // Called in every setUp, including other test classes', so the server is in place before
        // MainActivity fires its launch requests.
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets every request in flight finish and its callbacks run (so none lands in a later test). */
    static void settle() throws Exception {
        // The private mOkHttpClient field of the singleton is read by reflection, because its
        // Dispatcher is the only place the running and queued call counts can be seen. If the
        // field is renamed, getDeclaredField throws and every tearDown fails.
        java.lang.reflect.Field field = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        Object client = field.get(OkHttpClientManager.getInstance());
        final com.squareup.okhttp.Dispatcher d = ((com.squareup.okhttp.OkHttpClient) client).getDispatcher();
        // Gives calls that are just being started a moment to reach the dispatcher, so a count of
        // zero is not read too early.
        Thread.sleep(50);
        // waitFor idles the main looper between checks, so callbacks that enqueue follow-up
        // requests run and those requests are counted as well; it returns only when nothing is
        // running or queued.
        waitFor(() -> d.getRunningCallCount() + d.getQueuedCallCount() == 0);
        // A last drain delivers callbacks posted after the count first reached zero.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    /**
     * Polls the condition, idling the main looper and sleeping 20 ms between polls, and fails with
     * "timed out" after 30 s. The condition is checked first, so one that is already true returns
     * without running queued main-thread work; exceptions it throws propagate.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A null intent becomes a plain explicit MainActivity intent. setup takes the activity through
     * create, start and resume, then the idle runs work it posted.
     */
    private ActivityController<MainActivity> launch(Intent intent) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        if (intent == null) intent = new Intent(app, MainActivity.class);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The only tab fragment shown is the one with this tag; each tag is held once. */
    private static void assertShown(MainActivity a, String tag) {
        // For each tag, shown needs the fragment added, not hidden, with a view that is VISIBLE;
        // the assertion then checks that exactly the wanted tag is shown. The second half counts
        // tab fragments in getFragments against those found by tag. If RECOMMEND were held twice
        // and the other three once, held would be 5 and added 4, so a duplicate left behind after
        // recreation fails here.
        FragmentManager fm = a.getSupportFragmentManager();
        for (String t : TAGS) {
            Fragment f = fm.findFragmentByTag(t);
            boolean shown = f != null && f.isAdded() && !f.isHidden() && f.getView() != null
                    && f.getView().getVisibility() == View.VISIBLE;
            assertEquals(t, t.equals(tag), shown);
        }
        int held = 0;
        for (Fragment f : fm.getFragments()) {
            if (f != null && Arrays.asList(TAGS).contains(f.getTag())) held++;
        }
        int added = 0;
        for (String t : TAGS) if (fm.findFragmentByTag(t) != null) added++;
        assertEquals(added, held);
    }

    /**
     * Idles after the click so the fragment transaction it commits has run before any assertion.
     */
    private static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Visits every tab, then recreates on MINE to check that the selected tab, its radio button
     * and further switching all survive. settle runs first, so requests the tabs started finish
     * before the activity is torn down.
     */
    @Test
    public void bottomTabsShowOneFragmentAndSurviveRecreation() throws Exception {
        ActivityController<MainActivity> c = launch(null);
        MainActivity a = c.get();
        assertShown(a, "RECOMMEND");
        tap(a, R.id.expression);
        assertShown(a, "EXPRESSION");
        tap(a, R.id.jiefu);
        assertShown(a, "JIEFU");
        tap(a, R.id.mine);
        assertShown(a, "MINE");
        tap(a, R.id.recommendation);
        assertShown(a, "RECOMMEND");
        tap(a, R.id.mine);
        settle();

        // recreate builds a new MainActivity instance, so the reference must be re-read from the
        // controller before asserting.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        a = c.get();
        assertShown(a, "MINE");
        assertTrue(((RadioButton) a.findViewById(R.id.mine)).isChecked());
        tap(a, R.id.expression);
        assertShown(a, "EXPRESSION");
    }

    /**
     * Launching with the permissions granted makes no request and shows no toast. Denying them
     * makes the activity request the whole set, and a denied result shows the toast.
     */
    @Test
    public void permissionsGrantedQuietlyDeniedToasts() {
        MainActivity granted = launch(null).get();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertFalse(ShadowToast.showedToast("拒绝授权将无法使用表情分享功能。"));

        // Built directly rather than through launch, which would grant the permissions again.
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(PERMISSIONS)));
        // The shadow records the request but delivers no result, so the test answers it itself
        // with every entry denied, sized to the request.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拒绝授权将无法使用表情分享功能。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The update check runs at launch against the stub. Accepting starts UpdateService with the
     * APK URL, and the service's download ends in a FileProvider install intent.
     */
    @Test
    public void updateOfferedAtLaunchDownloadsApkAndStartsInstaller() throws Exception {
        launch(null);
        // The dialog appears only after the version response arrives, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("1.2.9"));
        // 18 is not below forceVersion 10: the offer can be put off
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Robolectric only records started services, so the test builds UpdateService itself from
        // the recorded intent and calls startCommand with flags 0 and startId 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(StubServer.BASE + "/files/app.apk", service.getStringExtra("url"));

        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        final Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent. getNextStartedActivity consumes
        // each entry, so the first non-null read must be stored.
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.prinetix.www.fileprovider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // NEW_TASK is needed because the installer is started from the service rather than from an
        // activity.
        assertTrue((install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The saved APK must match, byte for byte, a fresh fetch of the same URL.
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "Download/app.apk");
        byte[] served;
        try (InputStream in = new URL(StubServer.BASE + "/files/app.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertTrue(Arrays.equals(served, java.nio.file.Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void pushClickOpensDetailForTheArticle() throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        // articleId arrives as a JSON string and must come out as int extra 3; the default 0 would
        // mean the extra was never set.
        intent.putExtra(XGPushClickedResult.EXTRA_CUSTOM_CONTENT, "{\"type\":\"ARTICLE\",\"articleId\":\"3\"}");
        MainActivity a = launch(intent).get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("articleId", 0));
    }

    @Test
    public void backOnceToastsTwiceExitsEveryActivity() {
        // A second MainActivity is built first, so the second back press must finish it too and
        // not only the activity it was sent to. The first press only toasts.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity a = launch(null).get();
        a.onBackPressed();
        assertEquals(a.getString(com.prinetix.lib.R.string.double_click_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(other.isFinishing());
    }
}
