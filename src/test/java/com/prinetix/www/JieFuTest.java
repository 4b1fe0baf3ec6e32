/*
 * Robolectric tests drive the JieFu feed in two hosts, HomeActivity and MainActivity's JieFu tab,
 * against the StubServer HTTP server, whose stats record each share report. Static helpers do the
 * plumbing: waitFor and idle run the main looper so background results get delivered, jieFuTab and
 * pagesOf find the page fragments, items waits for a page's rows, and tap and shareWith drive the
 * guide and share-sheet dialogs. setUp resets the server before every test and makes the shadow
 * MediaPlayer report one minute for any source, which the video test's times depend on. Recorder
 * captures JsonResponseHandler callbacks for the HTTP test.
 */
package com.prinetix.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinetix.stub.StubServer;
import com.prinetix.www.activity.MainActivity;
import com.prinetix.www.home.HomeActivity;
import com.prinetix.www.home.HomeFragment;
import com.prinetix.www.home.bean.PubResponseJson;
import com.prinetix.www.home.http.BXHttpAgent;
import com.prinetix.www.home.http.HttpParams;
import com.prinetix.www.home.http.JsonResponseHandler;
import com.prinetix.www.home.utils.SettingUtils;
import com.prinetix.www.home.widght.FullscreenVideoLayout;
import com.prinetix.www.home.widght.GuideUpAndDownDialog;
import com.prinetix.www.service.UpdateService;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

/**
 * The JieFu feed (MainActivity's JieFu tab and HomeActivity), its video player, guide and share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class JieFuTest {

    /**
     * Expected tab labels in strip order; index i is also the page type that items(fm, i) looks
     * up.
     */
    static final String[] TITLES = {"精选", "图片", "视频", "最新", "最热"};

    @Before
    public void setUp() {
        // reset clears what earlier tests recorded, so counts such as shareCount see only this
        // test's reports.
        StubServer.ensureStarted();
        StubServer.reset();
        // The shadow MediaPlayer plays any source as one minute of media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Polls condition until it returns true and fails after 60 seconds; between polls it runs due
     * main-looper tasks and sleeps 20 ms so background threads can post their results. The
     * condition may itself call items, which nests a second wait.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants the camera, storage, settings and phone-state permissions before MainActivity is
     * built, then clicks the jiefu button and idles so the tab's fragments are attached.
     */
    static MainActivity jieFuTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.jiefu).performClick();
        idle();
        return main;
    }

    /**
     * In MainActivity the pages are children of the fragment tagged JIEFU; when no such fragment
     * exists, the activity's own manager is searched, which is how HomeActivity is handled.
     */
    static FragmentManager pagesOf(FragmentActivity a) {
        Fragment tab = a.getSupportFragmentManager().findFragmentByTag("JIEFU");
        return tab != null ? tab.getChildFragmentManager() : a.getSupportFragmentManager();
    }

    /** The feed's item views of the page for type (0 choice ... 4 hottest), once loaded. */
    static List<View> items(FragmentManager fm, int type) throws Exception {
        final List<View> items = new ArrayList<>();
        // The list is cleared on each poll so rows are not counted twice; every HomeFragment of
        // the type that has a view contributes its rows, and the wait ends as soon as at least one
        // row exists.
        waitFor(() -> {
            items.clear();
            for (Fragment f : fm.getFragments()) {
                if (f instanceof HomeFragment && f.getArguments().getInt(HomeFragment.KEY_TYPE) == type && f.getView() != null) {
                    LinearLayout list = (LinearLayout) f.getView().findViewById(R.id.home_list);
                    for (int i = 0; i < list.getChildCount(); i++) items.add(list.getChildAt(i));
                }
            }
            return !items.isEmpty();
        });
        return items;
    }

    static List<String> titles(List<View> items) {
        List<String> titles = new ArrayList<>();
        for (View item : items) titles.add(((TextView) item.findViewById(R.id.item_title)).getText().toString());
        return titles;
    }

    /**
     * A row counts as video only when its item_video container is visible and its first child is a
     * FullscreenVideoLayout.
     */
    static boolean isVideo(View item) {
        ViewGroup video = (ViewGroup) item.findViewById(R.id.item_video);
        return video.getVisibility() == View.VISIBLE && video.getChildAt(0) instanceof FullscreenVideoLayout;
    }

    static void assertFeeds(FragmentActivity a) throws Exception {
        // The tab strip is the first child of home_tabs and holds one TextView per page, in TITLES
        // order.
        LinearLayout strip = (LinearLayout) ((ViewGroup) a.findViewById(R.id.home_tabs)).getChildAt(0);
        assertEquals(5, strip.getChildCount());
        for (int i = 0; i < 5; i++) assertEquals(TITLES[i], ((TextView) strip.getChildAt(i)).getText().toString());
        FragmentManager fm = pagesOf(a);
        // Each items call waits for its own page, so pages that load at different times are all
        // awaited.
        List<View> choice = items(fm, 0), pictures = items(fm, 1), videos = items(fm, 2), newest = items(fm, 3), hottest = items(fm, 4);
        assertEquals(8, choice.size());
        assertTrue(titles(choice).containsAll(Arrays.asList("姐夫又翻车了", "当代年轻人的周一", "最后一秒反转")));
        assertEquals(10, pictures.size());
        for (View item : pictures) assertFalse(isVideo(item));
        assertEquals(5, videos.size());
        for (View item : videos) assertTrue(isVideo(item));
        assertEquals(Arrays.asList("一秒破防", "当代年轻人的周一", "下雨天的快乐"), titles(hottest).subList(0, 3));
        // the newest page holds 10 of the 15; its footer loads the next page
        assertEquals(10, newest.size());
        // An item's parent is the home_list, and that list's parent holds the same page's
        // home_more footer.
        TextView more = (TextView) ((View) newest.get(0).getParent().getParent()).findViewById(R.id.home_more);
        more.performClick();
        // The click adds 5 rows, 10 + 5 = 15, after which the footer text says there is no more.
        waitFor(() -> items(fm, 3).size() == 15);
        assertEquals("没有更多了", more.getText().toString());
    }

    @Test
    public void jieFuTabAndHomeActivityShowFiveFeeds() throws Exception {
        // Both hosts must show the same five feeds from the same server data.
        assertFeeds(Robolectric.buildActivity(HomeActivity.class).setup().get());
        assertFeeds(jieFuTab());
    }

    @Test
    public void videoPlaysPausesSeeksGoesFullScreenAndWarnsOnMobileData() throws Exception {
        MainActivity main = jieFuTab();
        View item = items(pagesOf(main), 2).get(0);
        ViewGroup container = (ViewGroup) item.findViewById(R.id.item_video);
        FullscreenVideoLayout video = (FullscreenVideoLayout) container.getChildAt(0);
        // The layout's SurfaceView is found by type; if there were several, the last one would
        // win.
        SurfaceView surface = null;
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof SurfaceView) surface = (SurfaceView) video.getChildAt(i);
        }
        // the platform reports the video's surface
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(surface.getHolder());
        }
        idle();
        assertEquals(FullscreenVideoLayout.State.PREPARED, video.getCurrentState());
        assertEquals("01:00", ((TextView) video.findViewById(R.id.vcv_txt_total)).getText().toString());
        assertTrue(((TextView) video.findViewById(R.id.play_count)).getText().toString().endsWith(" 次播放"));

        // Robolectric's network is mobile data: the first play warns, "不再提醒" is kept
        View play = video.findViewById(R.id.vcv_img_play);
        // Until the warning is accepted the state stays PREPARED; accepting starts playback and
        // stores show_traffic as false.
        play.performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您现在是3G/4G网络，会比较消耗您的手机流量！", shadowOf(warning).getMessage().toString());
        assertEquals(FullscreenVideoLayout.State.PREPARED, video.getCurrentState());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FullscreenVideoLayout.State.STARTED, video.getCurrentState());
        assertFalse(SettingUtils.getSharedPreferences(main, "show_traffic", true));

        // The seek bar's max equals the 60000 ms duration. Calling the listener's start and stop
        // around setProgress mimics a drag, and the stop seeks the player to 30000 ms.
        SeekBar seekBar = (SeekBar) video.findViewById(R.id.vcv_seekbar);
        assertEquals(60000, seekBar.getMax());
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(30000);
        seek.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(FullscreenVideoLayout.State.STARTED, video.getCurrentState());
        assertTrue(video.getCurrentPosition() >= 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the time counts on, the controls hide
        // 30 s from the seek plus the 3 s idled gives 00:33.
        assertEquals("00:33", ((TextView) video.findViewById(R.id.vcv_txt_elapsed)).getText().toString());
        assertFalse(seekBar.isShown());

        // One click pauses and the next resumes without a new warning, because show_traffic is now
        // false, so the latest dialog is still the first one.
        play.performClick();
        assertEquals(FullscreenVideoLayout.State.PAUSED, video.getCurrentState());
        play.performClick();
        idle();
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(FullscreenVideoLayout.State.STARTED, video.getCurrentState());

        // Full screen moves this same view into the activity's content frame and shows
        // top_controller while playback keeps running; back returns it to its row container.
        video.findViewById(R.id.vcv_img_fullscreen).performClick();
        idle();
        assertTrue(video.isFullscreen());
        assertSame(main.findViewById(android.R.id.content), video.getParent());
        assertEquals(View.VISIBLE, video.findViewById(R.id.top_controller).getVisibility());
        assertEquals(FullscreenVideoLayout.State.STARTED, video.getCurrentState());
        video.findViewById(R.id.back).performClick();
        idle();
        assertFalse(video.isFullscreen());
        assertSame(container, video.getParent());

        // leaving the JieFu tab pauses it
        main.findViewById(R.id.mine).performClick();
        idle();
        assertEquals(FullscreenVideoLayout.State.PAUSED, video.getCurrentState());
    }

    /**
     * Sends a down and an up with the same timestamp at (5, 5) to the dialog's decor view, which
     * the guide takes as a tap, then runs pending tasks.
     */
    static void tap(Dialog dialog) {
        View decor = dialog.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
    }

    /**
     * Exactly the shown tip must be VISIBLE; the other two must be INVISIBLE, not GONE.
     */
    static void assertTip(Dialog guide, int shown) {
        for (int id : new int[]{R.id.action_tips, R.id.share_tips, R.id.comment_tips}) {
            assertEquals(id == shown ? View.VISIBLE : View.INVISIBLE, guide.findViewById(id).getVisibility());
        }
    }

    @Test
    public void guideShowsOnceAndStepsThroughThreeTips() throws Exception {
        // Waiting for the choice page's rows gives the guide its trigger, and idle then lets it
        // show.
        items(pagesOf(Robolectric.buildActivity(HomeActivity.class).setup().get()), 0);
        idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideUpAndDownDialog);
        assertTrue(guide.isShowing());
        // Each tap steps from the action tip to the share tip to the comment tip, and the third
        // tap closes the guide.
        assertTip(guide, R.id.action_tips);
        tap(guide);
        assertTip(guide, R.id.share_tips);
        tap(guide);
        assertTip(guide, R.id.comment_tips);
        tap(guide);
        assertFalse(guide.isShowing());

        // The JieFu tab, opened later in the same test, must not show a new guide: any guide among
        // the shown dialogs must be the first one.
        items(pagesOf(jieFuTab()), 0);
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertTrue(d == guide || !(d instanceof GuideUpAndDownDialog));
    }

    /** Opens the item's share sheet and taps one of its buttons. */
    static void shareWith(View item, int buttonId) throws Exception {
        // After the share click, the sheet is the latest dialog.
        item.findViewById(R.id.share).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View button = sheet.findViewById(buttonId);
        if (buttonId == R.id.wechat || buttonId == R.id.wechat_circle || buttonId == R.id.wechat_favourite) {
            // WeChat shares wait for the sheet's cover picture to be saved
            Object listener = shadowOf(button).getOnClickListener();
            Field path = listener.getClass().getDeclaredField("mainPicFilePath");
            path.setAccessible(true);
            waitFor(() -> path.get(listener) != null);
        }
        button.performClick();
        idle();
        // Every button, Cancel included, must close the sheet.
        assertFalse(sheet.isShowing());
    }

    /**
     * A MAIN/LAUNCHER filter, registered below for the full app's activity so the package manager
     * can resolve a launch intent for it.
     */
    static IntentFilter launcher() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    /**
     * Number of share reports the server has received so far.
     */
    static int shareCount() {
        return StubServer.stats().getJSONArray("shares").size();
    }

    @Test
    public void shareSheetSharesSavesAndReportsEachAction() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<View> pictures = items(pagesOf(home), 1);
        View item = pictures.get(titles(pictures).indexOf("姐夫又翻车了")); // id 1001, a GIF
        // targets[i] pairs with buttons[i]: the first three are checked by component class name,
        // the rest by the intent's package.
        String[] targets = {"com.tencent.mm.ui.tools.ShareImgUI", "com.tencent.mm.ui.tools.ShareToTimeLineUI",
                "com.tencent.mm.ui.tools.AddFavoriteUI", "com.tencent.mobileqq", "com.tencent.mobileqq", "com.sina.weibo"};
        int[] buttons = {R.id.wechat, R.id.wechat_circle, R.id.wechat_favourite, R.id.qq, R.id.qzone, R.id.weibo};
        for (int i = 0; i < buttons.length; i++) {
            shareWith(item, buttons[i]);
            Intent sent = shadowOf(home).getNextStartedActivity();
            assertNotNull(sent);
            assertEquals(targets[i], i < 3 ? sent.getComponent().getClassName() : sent.getPackage());
        }
        // Copy puts the article's page URL, under StubServer.BASE, on the clipboard.
        shareWith(item, R.id.share_copy);
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(StubServer.BASE + "/files/jiefu/1001.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shareWith(item, R.id.download);
        // Saving writes exactly one non-empty file into this external-storage folder, and its .gif
        // extension matches the GIF row.
        File dir = new File(Environment.getExternalStorageDirectory(), "-爆笑姐夫视频图片");
        waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        assertTrue(dir.listFiles()[0].getName().endsWith(".gif"));

        // WeChat chat, moments, favourites, QQ, QZone, Weibo, copy link, save: one report each, by type
        waitFor(() -> shareCount() >= 8);
        // Each listed type must count exactly 1; the order follows the button list in the comment
        // above, and the JSON text is the failure message.
        JSONObject byType = StubServer.stats().getJSONObject("jiefuShares");
        for (String type : new String[]{"0", "1", "5", "2", "3", "4", "7", "8"}) assertEquals(byType.toString(), 1, byType.getIntValue(type));

        // Cancel only closes the sheet; favourite offers the full app's download
        shareWith(item, R.id.cancel);
        // With the full app absent, the favourite tap offers its download; accepting starts
        // UpdateService with the app name and a download URL.
        shareWith(item, R.id.favourite);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("爆笑姐夫", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent service = shadowOf(home).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals("爆笑姐夫", service.getStringExtra("appName"));
        // The URL is fetched and read as a zip: the first entry must be AndroidManifest.xml, and
        // that entry's text must name the full app's package.
        try (ZipInputStream apk = new ZipInputStream(new URL(service.getStringExtra("url")).openStream())) {
            assertEquals("AndroidManifest.xml", apk.getNextEntry().getName());
            assertTrue(new String(apk.readAllBytes(), "UTF-8").contains("package=\"com.gif.baoxiao\""));
        }
        // with the full app installed, favourite opens it
        ComponentName full = new ComponentName("com.gif.baoxiao", "com.gif.baoxiao.MainActivity");
        // Registering the activity together with a launcher filter makes the full app look
        // installed.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(full);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(full, launcher());
        shareWith(item, R.id.favourite);
        assertEquals(full, shadowOf(home).getNextStartedActivity().getComponent());
        // Ten reports in all: the eight above plus two from the last three taps. The 300 ms sleep
        // and idle give any late extra report time to arrive, so the exact count also checks that
        // none is sent twice.
        waitFor(() -> shareCount() >= 10);
        Thread.sleep(300);
        idle();
        assertEquals(10, shareCount());
        for (Object share : StubServer.stats().getJSONArray("shares")) assertEquals(1001, ((JSONObject) share).getIntValue("articleId"));
        // the sheets' picture fetches share their executors: no pool a sheet
        long pools = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("FrescoBackgroundExecutor-1")).count();
        assertTrue(pools + " pools", pools <= 3);
    }

    /** Records the callback JsonResponseHandler made. */
    static class Recorder extends JsonResponseHandler<PubResponseJson> {
        /**
         * success stays null, and status stays -1, until a callback runs, so waitFor can tell a
         * delivered result from a pending one.
         */
        Boolean success;
        int status = -1;
        PubResponseJson response;
        Throwable throwable;
        /**
         * Records whether the callback ran on the main looper's thread.
         */
        boolean onMainThread;

        Recorder() {
            super(PubResponseJson.class);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String raw, PubResponseJson response) {
            record(true, statusCode, response, null);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String raw, PubResponseJson response) {
            record(false, statusCode, response, throwable);
        }

        void record(boolean success, int status, PubResponseJson response, Throwable throwable) {
            this.success = success;
            this.status = status;
            this.response = response;
            this.throwable = throwable;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void jsonResponseHandlerSuccessAndFailurePaths() throws Exception {
        BXHttpAgent.init(RuntimeEnvironment.getApplication());
        Recorder saved = new Recorder(), missing = new Recorder();
        // Both requests send the same share parameters; only save.html exists on the server, so
        // the other request gets a 404.
        BXHttpAgent.post("user/share/save.html", HttpParams.getShareSaveParams(1002, 7), saved);
        BXHttpAgent.post("user/share/none.html", HttpParams.getShareSaveParams(1002, 7), missing);
        waitFor(() -> saved.success != null && missing.success != null);
        assertTrue(saved.success);
        assertEquals(200, saved.status);
        assertEquals("0", saved.response.getCode());
        assertTrue(saved.onMainThread);
        // The stats show one type-7 report, so only the successful request was counted.
        assertEquals(1, StubServer.stats().getJSONObject("jiefuShares").getIntValue("7"));
        assertFalse(missing.success);
        assertEquals(404, missing.status);
        assertNotNull(missing.throwable);
        assertTrue(missing.onMainThread);

        Recorder notJson = new Recorder(), noAnswer = new Recorder();
        // sendResponse and sendFailure are called directly, with no network: a 200 with a non-JSON
        // body still counts as success, with a null response, and a ConnectException fails with
        // status 0.
        notJson.sendResponse(200, new Header[0], "<html></html>");
        assertTrue(notJson.success);
        assertNull(notJson.response);
        noAnswer.sendFailure(new ConnectException("refused"));
        assertFalse(noAnswer.success);
        assertEquals(0, noAnswer.status);
        assertTrue(noAnswer.throwable instanceof ConnectException);
    }
}
