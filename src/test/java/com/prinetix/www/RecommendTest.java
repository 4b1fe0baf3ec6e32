/*
 * Runs MainActivity's recommend tab against the stub server, and reads the same endpoints over
 * plain HTTP (json, data) to learn what the screens should show. Helpers find the RECOMMEND
 * fragment, its pager pages by FragmentPagerAdapter's "android:switcher:" tag, and each page's
 * RecyclerView. cells orders laid-out item views by row, so tap(grid, k, …) is paired with the
 * k-th item of the list read over HTTP. Tests change shared state: the Api base URL, the stub.data
 * property, FAV_PATH and share counters. tearDown restores the URL, resets the stub and destroys
 * the activity, and setUp clears favourites. Waiting uses DetailActivityTest's waitFor and idle.
 */
package com.prinetix.www;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinetix.stub.StubServer;
import com.prinetix.www.activity.MainActivity;
import com.prinetix.www.api.Api;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.Advertise;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.fragment.RecyclerViewFragment;
import com.prinetix.www.presenter.AdvertisePresenter;
import com.prinetix.www.utils.AdvertiseManager;
import com.prinetix.www.utils.SettingUtils;
import com.prinetix.www.view.AdvertiseView;
import com.prinetix.www.widget.RecommandShareDialog;
import com.squareup.okhttp.Request;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.prinetix.www.DetailActivityTest.idle;
import static com.prinetix.www.DetailActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The recommend tab (banner, hot and new grids, item sharing, the lock, the advert header). */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {
    private Application app;
    private String base;
    /**
     * Set by each test that launches the activity, so tearDown can destroy it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        DetailActivityTest.clearFileProviderRoots();
        StubServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The configured base URL is kept, so tests can point Api at base + "/down" and restore it
        // afterwards.
        base = app.getString(R.string.api_base_url);
        // Granted up front so MainActivity does not stop to request permissions.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS, Manifest.permission.READ_PHONE_STATE);
        // Cleared so the share test's closing count of exactly one favourite holds.
        FileUtils.deleteQuietly(new File(Config.FAV_PATH));
    }

    @After
    public void tearDown() {
        // Runs even after a failed assertion, so a test left on "/down" cannot break the next one.
        Api.setBaseUrl(base);
        // clearProperty returns the previous value, so the stub is reset to its default data only
        // when a test pointed it at other data.
        if (System.clearProperty("stub.data") != null) StubServer.reset();
        if (main != null) main.pause().stop().destroy();
    }

    // no banner articles hide the head only; a failed index shows the empty view, a tap retries;
    // banner dots rotate; two tabs over grids of 48
    @Test
    public void indexShowsRotatingBannerOverTwoPagedGrids() throws Exception {
        // Loads the stub's data file, relative to the working directory, and marks every article
        // banner false. It writes the result to a temp file, points stub.data at it and resets the
        // stub so the server serves it. The hot grid still fills, but the head view must be GONE.
        JSONObject noBanners = JSON.parseObject(FileUtils.readFileToString(new File("stubs/server/com/prinetix/stub/data.json"), "UTF-8"));
        for (Object article : noBanners.getJSONArray("articles")) ((JSONObject) article).put("banner", false);
        File data = File.createTempFile("stub", ".json");
        FileUtils.writeStringToFile(data, noBanners.toJSONString(), "UTF-8");
        System.setProperty("stub.data", data.getPath());
        StubServer.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView hot = grid(0);
        waitFor(() -> cells(hot).size() > 0);
        assertEquals(View.GONE, recommend().getView().findViewById(R.id.rl_head).getVisibility());
        // Destroys this launch and returns the stub to its default data before the next phase.
        main.pause().stop().destroy();
        System.clearProperty("stub.data");
        StubServer.reset();

        // Requests under "/down" fail, so the index fails and the empty view shows. The base is
        // restored before the tap, so the retry succeeds, the head shows and the empty view hides.
        Api.setBaseUrl(base + "/down");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View root = recommend().getView();
        View empty = root.findViewById(R.id.emptyView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        Api.setBaseUrl(base);
        empty.performClick();
        waitFor(() -> root.findViewById(R.id.rl_head).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());

        ViewPager banner = (ViewPager) root.findViewById(R.id.viewpager_default);
        ViewGroup dots = (ViewGroup) root.findViewById(R.id.indicator_default);
        // Both the pager and the dots must have one entry per adArticle from the same index
        // endpoint.
        int banners = json("/api/bq/article/index.html").getJSONObject("data").getJSONArray("adArticles").size();
        assertEquals(banners, banner.getAdapter().getCount());
        assertEquals(banners, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // Advancing the looper clock by 3000 ms must move the banner from page 0 to 1 and move the
        // selected dot with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(1, banner.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        // The strip's first child holds one TextView per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(R.id.pagerStrip)).getChildAt(0);
        assertEquals("最热表情", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("最新上传", ((TextView) tabs.getChildAt(1)).getText().toString());
        for (int i = 0; i < 2; i++) {
            RecyclerView grid = grid(i);
            // At least 49 means a full first page of 48 plus the header row.
            waitFor(() -> cells(grid).size() > 0 && grid.getAdapter().getItemCount() >= 49);
        }

        // after recreation the 最新上传 tab still shows the newest items
        JSONObject newest = data("/api/bq/item/newList.html?page=0&size=48").getJSONObject(0);
        // The two lists must differ at their first item; otherwise the favourite check below could
        // not tell which list tab 1 shows.
        assertNotEquals(newest.getIntValue("id"), data("/api/bq/item/hotList.html?page=0&size=48").getJSONObject(0).getIntValue("id"));
        // After recreation the grid is looked up again. Favouriting its first cell must produce
        // the file named after newList's first item, which shows that tab 1 is still bound to the
        // new list.
        main.recreate();
        RecyclerView grid = grid(1);
        waitFor(() -> cells(grid).size() > 0);
        tap(grid, 0, R.id.favourite).findViewById(R.id.favourite).performClick();
        waitFor(() -> new File(Config.FAV_PATH, newest.getString("fileNameWithSuffix")).exists());
    }

    // the endless paging: the next page when the end shows; an empty page ends it and the loading row goes
    @Test
    public void endlessGridPagesOnUntilAnEmptyPage() throws Exception {
        // Counts every item by fetching pages of 48 until a page is empty. The bounds then require
        // a full page plus a partial one; for example, 60 items come as pages of 48, 12 and 0.
        int all = 0;
        for (int p = 0; ; p++) {
            int n = data("/api/bq/item/newList.html?page=" + p + "&size=48").size();
            if (n == 0) break;
            all += n;
        }
        assertTrue(all > 48 && all < 96);
        RecyclerView grid = open(1);
        // The first load holds 48 items, the header and the loading row, which is 50. Removing the
        // 48 items and the loading row leaves the header, so with 60 items the total is 60 + 50 −
        // 49 = 61.
        int total = all + grid.getAdapter().getItemCount() - 48 - 1; // the header row stays, the loading row goes
        waitFor(() -> {
            // Scrolls far on each poll, so the end keeps coming into view and each next page is
            // requested until the empty one.
            grid.scrollBy(0, 100000);
            return grid.getAdapter().getItemCount() == total;
        });
    }

    // WeChat and QQ get the GIF file, Weibo posts it, favourite saves it; offline only a toast
    @Test
    public void shareDialogButtonsSendTheGif() throws Exception {
        JSONArray hot = data("/api/bq/item/hotList.html?page=0&size=48");
        RecyclerView grid = open(0);
        // The first unlocked item is used, so taps open the share dialog without the password
        // dialog.
        int k = index(hot, true);
        JSONObject item = hot.getJSONObject(k);
        // The GIF is fetched directly, so the shared and favourited copies can be compared byte
        // for byte.
        byte[] gif = IOUtils.toByteArray(new URL(item.getString("gifPath")));
        File shared = new File(Environment.getExternalStorageDirectory(), "share.gif");

        // The WeChat button must close the dialog, send an image/gif intent to WeChat's package,
        // and leave share.gif on external storage holding the same bytes.
        Dialog dialog = tap(grid, k, R.id.wechatShare);
        dialog.findViewById(R.id.wechatShare).performClick();
        assertFalse(dialog.isShowing());
        Intent wechat = sent("com.tencent.mm");
        assertEquals("image/gif", wechat.getType());
        assertArrayEquals(gif, FileUtils.readFileToByteArray(shared));

        tap(grid, k, R.id.qqShare).findViewById(R.id.qqShare).performClick();
        assertNotNull(sent("com.tencent.mobileqq").getParcelableExtra(Intent.EXTRA_STREAM));

        // After the success toast, share.gif must no longer exist.
        tap(grid, k, R.id.editPic).findViewById(R.id.editPic).performClick();
        waitFor(() -> app.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shared.exists());

        tap(grid, k, R.id.favourite).findViewById(R.id.favourite).performClick();
        // The favourite is saved under the item's fileNameWithSuffix in FAV_PATH, holding the
        // fetched bytes.
        File fav = new File(Config.FAV_PATH, item.getString("fileNameWithSuffix"));
        waitFor(() -> app.getString(R.string.fav_success).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(gif, FileUtils.readFileToByteArray(fav));

        // a GIF that can't be fetched: the loading dialog goes and a toast says so
        ArticleItemView missing = hot.getObject(k, ArticleItemView.class);
        missing.setGifPath(base + "/files/none.gif");
        int before = ShadowDialog.getShownDialogs().size();
        new RecommandShareDialog(main.get(), missing).show();
        shown(R.id.wechatShare).findViewById(R.id.wechatShare).performClick();
        waitFor(() -> app.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) assertFalse(d.isShowing());

        // A null active network simulates being offline. Both buttons then only toast, the dialog
        // stays open, no activity starts, and FAV_PATH still holds just the earlier favourite.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog offline = tap(grid, k, R.id.wechatShare);
        offline.findViewById(R.id.wechatShare).performClick();
        offline.findViewById(R.id.favourite).performClick();
        assertEquals(app.getString(R.string.can_not_share_for_no_network), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isShowing());
        // Idles so any posted work runs before checking that no activity was started.
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, new File(Config.FAV_PATH).list().length);
    }

    // two free shares, then a locked item opens UnlockDialog, which refuses a wrong password
    @Test
    public void thirdTapOnLockedItemAsksForPasswordAndRefusesWrongOne() throws Exception {
        JSONArray hot = data("/api/bq/item/hotList.html?page=0&size=48");
        RecyclerView grid = open(0);
        // The first locked item is used. Each of the first two taps opens the share dialog and
        // raises the "times" preference, to 1 and then 2.
        int k = index(hot, false);
        for (int i = 0; i < 2; i++) {
            // Dismissed so shown() cannot match this dialog on the next tap.
            tap(grid, k, R.id.wechatShare).dismiss();
            assertEquals(i + 1, (int) SettingUtils.getSharedPreferences(app, "times", 0));
        }
        // The third tap must open the dialog holding the password field, with no share dialog
        // shown.
        Dialog unlock = tap(grid, k, R.id.edit_unlock_password);
        assertNull(shown(R.id.wechatShare));
        ((EditText) unlock.findViewById(R.id.edit_unlock_password)).setText("111111");
        // The wrong password 111111 gives the error toast, keeps the dialog open and leaves
        // "unlock" false.
        unlock.findViewById(R.id.btn_unlock).performClick();
        assertEquals("解锁密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(unlock.isShowing());
        assertFalse(SettingUtils.getSharedPreferences(app, "unlock", false));
    }

    // the free-share counter: past two it is held at two, and unlocked items stay free
    @Test
    public void freeShareCounterHeldAtTwoAndUnlockedItemsStayFree() throws Exception {
        // The counter starts at 5. Tapping an unlocked item still opens the share dialog, and
        // afterwards the counter reads 2.
        SettingUtils.setEditor(app, "times", 5);
        JSONArray hot = data("/api/bq/item/hotList.html?page=0&size=48");
        RecyclerView grid = open(0);
        assertNotNull(tap(grid, index(hot, true), R.id.wechatShare));
        assertEquals(2, (int) SettingUtils.getSharedPreferences(app, "times", 0));
    }

    // the advert header comes once both game banners are in; zero height below the launch threshold
    @Test
    public void advertHeaderAfterBothGameBannersAtZeroHeightBelowThreshold() throws Exception {
        // Precondition: the launch count is below the advert threshold, so the header exists but
        // has height 0, both in its layout params and as laid out.
        assertTrue(SettingUtils.getSharedPreferences(app, "show_ad", 0) < AdvertiseManager.getAdShowCondition(app));
        RecyclerView grid = open(0);
        View header = header(grid);
        assertEquals(0, header.getLayoutParams().height);
        assertEquals(0, header.getHeight());

        // Raising show_ad to the threshold and handing the second game banner straight to page 0's
        // fragment replaces the header with a new WRAP_CONTENT view. The item count stays 50.
        SettingUtils.setEditor(app, "show_ad", AdvertiseManager.getAdShowCondition(app));
        Advertise second = json("/api/bq/advertise/detail.html?code=GAME_BANNER_2").getObject("data", Advertise.class);
        ((RecyclerViewFragment) page(0)).showAdvertise(second);
        idle();
        View shown = header(grid);
        assertNotSame(header, shown);
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, shown.getLayoutParams().height);
        assertEquals(50, grid.getAdapter().getItemCount());

        // a failed slot is reported with its request tagged by the slot's code
        List<Object> failed = new ArrayList<>();
        // With the base on "/down", the first game slot's request fails. hideAdvertise receives
        // that request, tagged "GAME_BANNER_1"; the list collects whichever callback runs, and the
        // test waits for one entry.
        Api.setBaseUrl(base + "/down");
        new AdvertisePresenter(main.get(), new AdvertiseView() {
            public void showAdvertise(Advertise advertise) { failed.add(advertise); }
            public void hideAdvertise(Request request) { failed.add(request.tag()); }
        }).getGameOneAdvertise();
        waitFor(() -> failed.size() == 1);
        assertEquals("GAME_BANNER_1", failed.get(0));
    }

    private Fragment recommend() {
        return main.get().getSupportFragmentManager().findFragmentByTag("RECOMMEND");
    }

    private Fragment page(int i) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the lookup
        // returns null until that page has been instantiated.
        return recommend().getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    private RecyclerView grid(int i) throws Exception {
        // Waits until the page and its view exist, since the pager creates pages after the
        // activity is set up.
        waitFor(() -> page(i) != null && page(i).getView() != null);
        return (RecyclerView) page(i).getView().findViewById(R.id.recyclerview);
    }

    /** Launches the app and waits for grid i's first page and its advert header. */
    private RecyclerView open(int i) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = grid(i);
        // 50 is the first page of 48 plus the header and the loading row; cells must be laid out
        // as well before a tap can reach them.
        waitFor(() -> grid.getAdapter().getItemCount() == 50 && cells(grid).size() > 0);
        return grid;
    }

    /** The item cells laid out so far, in order. */
    private static List<View> cells(RecyclerView grid) {
        // Only children holding R.id.image count, which leaves out the header and the loading row.
        // Only children currently laid out are included.
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.image) != null) cells.add(grid.getChildAt(i));
        }
        // Sorting by top and then left gives row-by-row reading order, whatever order the children
        // were attached in.
        cells.sort((a, b) -> a.getTop() != b.getTop() ? a.getTop() - b.getTop() : a.getLeft() - b.getLeft());
        return cells;
    }

    private static View header(RecyclerView grid) {
        // Returns the first laid-out child holding adView and fails when none is laid out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.adView) != null) return grid.getChildAt(i);
        }
        throw new AssertionError("no advert header");
    }

    /** Taps item k; returns the dialog that opens (the one holding id). */
    private Dialog tap(RecyclerView grid, int k, int id) throws Exception {
        // Scrolls one grid height at a time until more than k cells are laid out, then clicks cell
        // k. It returns the newest showing dialog that holds id and asserts that one exists.
        while (cells(grid).size() <= k) {
            grid.scrollBy(0, grid.getHeight());
            idle();
        }
        cells(grid).get(k).performClick();
        idle();
        Dialog dialog = shown(id);
        assertNotNull(dialog);
        return dialog;
    }

    private static Dialog shown(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches newest first and skips dialogs that are no longer showing; it returns null when
        // none holds the id.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    private static int index(JSONArray items, boolean unlocked) {
        for (int i = 0; i < items.size(); i++) {
            // getBooleanValue reads a missing flag as false, so an item without "unlock" counts as
            // locked.
            if (items.getJSONObject(i).getBooleanValue("unlock") == unlocked) return i;
        }
        throw new AssertionError("no such item");
    }

    private Intent sent(String pkg) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains every recorded started-activity intent and keeps the last one
            // addressed to pkg; intents for other packages are discarded.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (pkg.equals(i.getPackage())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private JSONObject json(String path) throws Exception {
        // Reads from the app's configured base URL, the same server the screens use; data takes
        // the "data" array of the response.
        return JSON.parseObject(IOUtils.toString(new URL(base + path), "UTF-8"));
    }

    private JSONArray data(String path) throws Exception {
        return json(path).getJSONArray("data");
    }
}
