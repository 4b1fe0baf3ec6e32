/*
 * Robolectric tests of the Norrira library as the app uses it, working against StubServer and
 * checking what it recorded through norriraStats. setUp wipes the library's saved session and its
 * application, so each test starts it again with the app's key. The tests drive the main looper
 * with waitFor or idleFor until the expected record, callback or view appears. Counts are read
 * before each action and compared as differences, so entries left by earlier tests do not matter.
 */
package com.norrira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrira.library.ad.AdItem;
import com.norrira.library.ad.ImpressionThrottle;
import com.norrira.library.ad.template.AdTemplateManager;
import com.norrira.library.api.NorriraManager;
import com.norrira.library.api.NorriraNative;
import com.norrira.library.api.NorriraSplash;
import com.norrira.library.core.Session;
import com.norrira.library.core.ad.format.TemplateRenderer;
import com.norrira.library.models.rest.InvalidMessageException;
import com.norrira.library.models.rest.NorriraModels;
import com.norrira.library.models.store.BaseJsonModel;
import com.norrira.library.models.store.Event;
import com.norrira.library.models.store.Token;
import com.norrira.library.util.AppContext;
import com.prinetix.stub.StubServer;
import com.prinetix.www.R;
import com.prinetix.www.widget.NorriraAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NorriraTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        if (AppContext.application != null) initialize(); // let the app's own start (GifApplication) finish
        // Every test is a fresh install and process for the SDK: no kept state, no application it was started with.
        app.getSharedPreferences("norrira_session", Context.MODE_PRIVATE).edit().clear().commit();
        AppContext.application = null;
        // The first argument is the app key that mine() later filters on.
        NorriraManager.start(app, "gif_client", "gif_secret", "GifExpression");
    }

    @Test
    public void startAndInitializeKeepTokenReportInstallOnceAndTrackEvents() throws Exception {
        // Counted before initialize, so only this test's install report is measured.
        int installs = mine("installs").size();
        assertTrue(initialize());
        JSONArray tokens = mine("tokens");
        assertEquals(installs + 1, mine("installs").size());
        String kept = Session.get().getToken().getTokenidFromNorriraToken();
        // The token the session keeps must be the last one the server issued to this app key.
        assertEquals(tokens.getJSONObject(tokens.size() - 1).getString("token"), kept);
        // Events are counted from here on, so only those caused by the screen below are checked.
        int events = StubServer.norriraStats().getJSONArray("events").size();

        assertTrue(initialize()); // a second start of the app: kept token, no second install report
        // The second start issued no new token and sent no new install report.
        assertEquals(tokens.size(), mine("tokens").size());
        assertEquals(installs + 1, mine("installs").size());
        // The requests identify the app by package name and version in their user agent.
        assertTrue(StubServer.norriraStats().getJSONArray("userAgents").toString().contains("com.prinetix.www/1.2.8 (Android"));

        // about 6 s in the foreground (5 s shown, 1 s until the app counts as gone), then in the background
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // waitFor keeps the looper running until the background event is recorded; only then is
        // the EventType_FOREGROUND_3_10 event for the stay of about 6 s checked.
        waitFor(() -> eventTypes(events).contains(Event.EventType_BACKGROUND));
        assertTrue(eventTypes(events).contains(Event.EventType_FOREGROUND_3_10));
    }

    @Test
    public void adViewInScreenShowsAppAdReportsImpressionAndDownloadsTheApp() throws Exception {
        // The test expects the NorriraAdView in header_advertise to be served the ad with id
        // n1app.
        int impressions = count("impressions", "n1app");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The NorriraAdView in this layout requests its ad from its constructor, so inflating it
        // starts the load.
        activity.setContentView(R.layout.header_advertise);
        NorriraAdView ad = activity.findViewById(R.id.adView);
        // Children appear only once the ready content has been bound into the frame.
        waitFor(() -> ad.getChildCount() > 0);
        assertNotNull(findText(ad, "趣味跑酷"));
        // The image tagged AD_EXT_IMG must hold a decoded bitmap, not just be present.
        assertNotNull(((BitmapDrawable) ((ImageView) ad.findViewWithTag("AD_EXT_IMG")).getDrawable()).getBitmap());
        waitFor(() -> count("impressions", "n1app") == impressions + 1);

        int downloads = StubServer.norriraStats().getJSONArray("downloads").size();
        // Clicking the bound app ad must queue a download and report DN_START.
        ad.getChildAt(0).performClick();
        waitFor(() -> actions(downloads).contains("DN_START"));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // lastDownloadId returns the highest request id, which is the download just queued.
        DownloadManager.Request request = shadowOf(dm).getRequest(lastDownloadId(dm));
        assertEquals(StubServer.BASE + "/files/adapp.apk", shadowOf(request).getUri().toString());
        // Marking the request as done with 1000 of 1000 bytes lets the library see a finished
        // download and report DN_SUCCESS.
        shadowOf(request).setTotalSize(1000);
        shadowOf(request).setBytesSoFar(1000);
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> actions(downloads).contains("DN_SUCCESS"));
        // After success, an install screen for the APK is opened through the app's file provider
        // authority.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.prinetix.www.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void imageAdClickOpensItsPageAndEachImpressionUrlIsReported() throws Exception {
        // The native_2 unit is expected to serve an image ad with id n2img.
        int impressions = count("impressions", "n2img");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        NorriraNative norriraNative = new NorriraNative(activity);
        norriraNative.setAdUnitID("native_2");
        boolean[] selected = new boolean[1];
        // This callback only records the click; the prepared-ad result reaches the lambda given to
        // requestReadyContent instead.
        norriraNative.setCallback(new NorriraNative.Callback() {
            @Override
            public void norriraNativeDidSelected(NorriraNative instance) {
                selected[0] = true;
            }

            @Override
            public void norriraNativeDidPreparedAd(NorriraNative instance, int result) {
            }
        });
        List<NorriraNative.NorriraNativeContent> ready = new ArrayList<>();
        // The list collects the content so the waitFor below can see when it has arrived.
        norriraNative.requestReadyContent((instance, content, result) -> ready.add(content));
        waitFor(() -> !ready.isEmpty());
        assertSame(NorriraNative.NorriraNativeContentType.Image, ready.get(0).contentType);
        ready.get(0).bind(frame);
        waitFor(() -> count("impressions", "n2img") == impressions + 2); // time offsets 0 s and 1 s

        frame.getChildAt(0).performClick();
        // The selection callback must run during performClick itself, since it is checked before
        // the looper runs again.
        assertTrue(selected[0]);
        // The landing page opens later, so the looper runs until an activity start is queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(StubServer.BASE + "/files/landing.html", page.getDataString());
    }

    @Test
    public void splashShowsFullScreenAdInItsContainerAndClosesAfterItsStay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        NorriraSplash splash = new NorriraSplash(activity, container);
        splash.setAdUnitID("splash_1");
        SplashCalls calls = new SplashCalls();
        splash.setCallback(calls);
        splash.load();
        // The first callback must be a successful load result before show is called.
        waitFor(() -> !calls.isEmpty());
        assertEquals("loaded 0", calls.get(0));
        assertTrue(splash.isReady());
        splash.show();
        // show places the ad's views in the container immediately.
        assertNotNull(findText(container, "GIF表情"));
        // At 2.9 s the splash is still the container's one child; after 0.1 s more, the stay is
        // over, the callback reports closed and the container is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(1, container.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // stayoffset 3 s
        assertEquals("closed", calls.get(calls.size() - 1));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void failuresComeBackAsTheirResultCodes() throws Exception {
        // Each unit name is paired with the result code it must produce: empty 4, busy 5, limit 6,
        // no_such_unit 1.
        String[] units = {"empty", "busy", "limit", "no_such_unit"};
        int[] codes = {4, 5, 6, 1};
        for (int i = 0; i < units.length; i++) {
            // The unit name is the assertion message, so a failure names the unit.
            assertEquals(units[i], codes[i], nativeResult(units[i]));
        }
        // A splash on the limit unit must report the same code 6 as the native request.
        NorriraSplash splash = new NorriraSplash(app, new FrameLayout(app));
        splash.setAdUnitID("limit");
        SplashCalls calls = new SplashCalls();
        splash.setCallback(calls);
        splash.load();
        waitFor(() -> !calls.isEmpty());
        assertEquals("loaded 6", calls.get(0));
        AppContext.application = null; // SDK not started in this process
        // Once the library's application is cleared, even the app's real unit fails with 2.
        assertEquals(2, nativeResult("native_1"));
    }

    @Test
    public void nativeTemplateIsPlacedAndScaledFromItsReferWidth() {
        // The library's default native template is rendered 375 px wide; each text field shows its
        // own bind name and there are no images.
        String template = AdTemplateManager.getInstance().getDefaultTemplate(AdTemplateManager.AdFormat.Native);
        View root = TemplateRenderer.render(app, template, 375, new TemplateRenderer.Fields() {
            @Override
            public String text(String bind) {
                return bind;
            }

            @Override
            public Bitmap image(String bind) {
                return null;
            }
        });
        // The asserts below show a 750 wide reference layout, so every size is scaled by 375 /
        // 750, which halves it.
        int height = TemplateRenderer.heightFor(template, 375);
        assertEquals(120, height); // 240 * 375 / 750
        // laid out taller than that, so no font's metrics squeeze the image
        root.measure(View.MeasureSpec.makeMeasureSpec(375, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 375, 400);
        View image = root.findViewById(1004), subtitle = root.findViewById(1005), badge = root.findViewById(1007), title = root.findViewById(1006);
        assertEquals(10, ((View) image.getParent().getParent()).getLeft()); // margin 20 -> 10
        assertEquals(110, image.getWidth());
        assertEquals(62, image.getHeight()); // 123 / 2 rounded
        assertEquals(125, subtitle.getLeft()); // to the right of the image, margin 30 -> 15
        assertEquals(355, badge.getRight()); // parent right, 710 -> 355 wide
        // The badge is 28 wide with its right edge at 355, so its left edge is 327, and the title
        // ends 5 px before it at 322.
        assertEquals(28, badge.getWidth());
        assertEquals(125, title.getLeft());
        assertEquals(322, title.getRight()); // left of the badge, margin 10 -> 5
        assertEquals(badge.getBottom(), title.getBottom());
        // The title shows its bind name because text() returns whatever bind it is given.
        assertEquals("AD_TITLE", ((TextView) title).getText().toString());
        assertEquals("广告", ((TextView) badge).getText().toString());
    }

    @Test
    public void adItemTellsFullScreenFromBannerAndStartsItsScheduledImpressions() throws Exception {
        NorriraModels.Adobj banner = new NorriraModels.Adobj();
        banner.setAdtype(2);
        assertFalse(new AdItem(banner, AdItem.AdStyle.Banner).hasFullScreenAd());
        NorriraModels.Adobj full = new NorriraModels.Adobj();
        full.setAdtype(1);
        // The impression URL points at StubServer with ad id s1full, so its count can be read
        // back.
        full.setImpurl(StubServer.BASE + "/norrira/imp?adid=s1full");
        AdItem item = new AdItem(full, AdItem.AdStyle.InterstitialFull);
        assertTrue(item.hasFullScreenAd());

        int impressions = count("impressions", "s1full");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View shown = new View(activity);
        activity.setContentView(shown);
        // The shown view is tracked before startImpressions, which must then send exactly one
        // impression for it.
        item.trackView(0, shown);
        item.startImpressions();
        waitFor(() -> count("impressions", "s1full") == impressions + 1);
    }

    @Test
    public void tokenSurvivesItsJsonRoundTripAndBadBytesGiveEmpty() throws Exception {
        Token token = new Token();
        // A token JSON stored as bytes must keep both fields through toJsonString and
        // fromJsonString.
        token.setNorriraTokenBytes("{\"token\":\"tk-1\",\"damid\":\"dm-9\"}".getBytes(StandardCharsets.UTF_8));
        Token back = BaseJsonModel.fromJsonString(Token.class, token.toJsonString());
        assertEquals("tk-1", back.getTokenidFromNorriraToken());
        assertEquals("dm-9", back.getDamidFromNorriraToken());
        // Bytes that are not JSON make the getters return an empty string rather than throw.
        token.setNorriraTokenBytes("not json".getBytes(StandardCharsets.UTF_8));
        assertEquals("", token.getTokenidFromNorriraToken());
        // Text in the raw field that is not base64 also yields an empty string.
        token.norriraToken = "%%% not base64";
        assertEquals("", token.getDamidFromNorriraToken());
        try {
            // An empty reply must be rejected with InvalidMessageException instead of giving an
            // empty token.
            NorriraModels.TokenResp.parseFrom(new byte[0]);
            fail("empty token answer parsed");
        } catch (InvalidMessageException expected) {
        }
    }

    @Test
    @Config(instrumentedPackages = "com.norrira.library.util") // TimeUtils follows Robolectric's clock
    public void throttleWaitsTenSecondsDoublingUpToAnHour() {
        // An empty slot name and "default_slot" must give the same slot.
        ImpressionThrottle slot = ImpressionThrottle.ThrottleRegistry.getInstance().getSlot("");
        assertSame(slot, ImpressionThrottle.ThrottleRegistry.getInstance().getSlot("default_slot"));
        assertTrue(slot.isBackoffExpired());
        // Seconds to wait after each failure: 10, doubling each time, capped at 3600, since 2560 *
        // 2 = 5120 is above the cap.
        int[] waits = {10, 20, 40, 80, 160, 320, 640, 1280, 2560, 3600};
        for (int i = 0; i < waits.length; i++) {
            slot.recordFailure();
            // Only failures 1, 2 and 10 are timed; the others are just recorded, so the wait keeps
            // doubling in between.
            if (i > 1 && i < waits.length - 1) continue; // the start, one doubling and the cap are checked
            // One second before the wait ends the slot is still blocked; one more second and it is
            // open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(waits[i] - 1));
            assertFalse(slot.isBackoffExpired());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(slot.isBackoffExpired());
        }
        slot.recordFailure();
        // reset clears a pending backoff at once.
        slot.reset();
        assertTrue(slot.isBackoffExpired());
    }

    // ------------------------------------------------------------------ helpers

    private static class SplashCalls extends ArrayList<String> implements NorriraSplash.Callback {
        /**
         * Each callback appends one string, so tests can check both the order of calls and the
         * last call.
         */
        @Override
        public void splashDidClosed(NorriraSplash instance) {
            add("closed");
        }

        @Override
        public void splashDidSelected(NorriraSplash instance) {
            add("selected");
        }

        @Override
        public void splashLoadComplete(NorriraSplash instance, int result) {
            add("loaded " + result);
        }
    }

    /**
     * Waits until the initialize callback fires and returns its flag; the array lets the lambda
     * write the result, and null means it has not arrived yet.
     */
    private static boolean initialize() throws Exception {
        Boolean[] result = new Boolean[1];
        NorriraManager.initialize(succeed -> result[0] = succeed);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private static int nativeResult(String unit) throws Exception {
        NorriraNative n = new NorriraNative(RuntimeEnvironment.getApplication());
        n.setAdUnitID(unit);
        List<Integer> results = new ArrayList<>();
        // The first request is accepted; a second request on the same instance while the first is
        // pending is refused with false.
        assertTrue(n.requestReadyContent((instance, content, result) -> results.add(result)));
        assertFalse(n.requestReadyContent((instance, content, result) -> results.add(result)));
        waitFor(() -> !results.isEmpty());
        // Only the accepted request's result is returned.
        return results.get(0);
    }

    /** The stats entries this test's app key (gif_client) sent. */
    private static JSONArray mine(String key) {
        JSONArray out = new JSONArray();
        for (Object o : StubServer.norriraStats().getJSONArray(key)) {
            if ("gif_client".equals(((JSONObject) o).getString("appkey"))) out.add(o);
        }
        return out;
    }

    private static int count(String key, String adid) {
        // The key's entry maps ad ids to counts; fastjson's getIntValue gives 0 for an id with no
        // entry yet.
        return StubServer.norriraStats().getJSONObject(key).getIntValue(adid);
    }

    /**
     * Keeps only the download actions recorded for n1app from index from on.
     */
    private static List<String> actions(int from) {
        JSONArray all = StubServer.norriraStats().getJSONArray("downloads");
        List<String> out = new ArrayList<>();
        for (int i = from; i < all.size(); i++) {
            if ("n1app".equals(all.getJSONObject(i).getString("adid"))) out.add(all.getJSONObject(i).getString("action"));
        }
        return out;
    }

    /**
     * Event types from index from on, in the order they were recorded.
     */
    private static List<Integer> eventTypes(int from) {
        JSONArray all = StubServer.norriraStats().getJSONArray("events");
        List<Integer> out = new ArrayList<>();
        for (int i = from; i < all.size(); i++) out.add(all.getJSONObject(i).getIntValue("eventType"));
        return out;
    }

    private static long lastDownloadId(DownloadManager dm) {
        long last = -1;
        // Ids are probed from 0 up to and including the request count; the highest id that has a
        // request is returned, or -1 if there is none.
        for (long id = 0; id <= shadowOf(dm).getRequestCount(); id++) {
            if (shadowOf(dm).getRequest(id) != null) last = id;
        }
        return last;
    }

    private static TextView findText(View view, String text) {
        // Depth-first search for a TextView showing exactly this text; returns null if none is
        // found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper (20 ms of its clock a turn) until the condition holds; 15 s at most. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15 s limit is wall-clock time. Each turn advances the looper's clock by 20 ms and
        // sleeps 10 ms so other threads can deliver results; a timeout fails with the server's
        // stats in the message.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out " + StubServer.norriraStats());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
