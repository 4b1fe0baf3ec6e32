/*
 * Robolectric tests that drive the detail screen through real clicks against a local stub HTTP
 * server, covering the title, grid, pager and like count, sharing the current GIF, favouriting
 * from cache or by download, pack download and unzip, the locked-pack dialog and the topbar share
 * board. setUp clears the FileProvider root cache, starts and resets the stub server, and deletes
 * the favourite, unzip and zip folders and the shared GIF, so each test starts with empty storage.
 * Most tests call open, which builds the activity and polls until the grid has an adapter.
 * Background work is then awaited with waitFor, which drains the main looper and rechecks a
 * condition for up to 15 seconds, and with waitForIntent, which takes the next started activity
 * and asserts it is a send action.
 */
package com.prinetix.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prinetix.stub.StubServer;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.adapter.AllExpressionAdapter;
import com.prinetix.www.api.Api;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.Article;
import com.prinetix.www.bean.ArticleItemView;
import com.prinetix.www.bean.Event;
import com.prinetix.www.utils.FrescoManager;
import com.prinetix.www.widget.InnerDownloadView;
import com.prinetix.www.widget.MyGridView;
import com.prinetix.www.widget.ShareDialog;
import com.prinetix.www.widget.Topbar;
import com.facebook.drawee.backends.pipeline.Fresco;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen (DetailActivity) and the share package, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
public class DetailActivityTest {
    private ActivityController<DetailActivity> ctl;
    private DetailActivity act;
    /**
     * The file the share code is expected to write the current GIF to; tests compare its bytes
     * with the server's GIF, and the Weibo test expects it to be gone afterwards.
     */
    private final File shareGif = new File(Environment.getExternalStorageDirectory(), "share.gif");

    /**
     * FileProvider keeps its roots from the first call in a static cache, while Robolectric gives each test
     * another external storage directory.
     */
    static void clearFileProviderRoots() throws Exception {
        // Reads the support library's private static field by name; clearing the map makes the
        // next FileProvider lookup rebuild its roots from this test's storage directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // Must run before any share builds a content URI, or the URI would point under the
        // previous test's storage root.
        clearFileProviderRoots();
        StubServer.ensureStarted();
        StubServer.reset();
        // Emptying these folders stops files from an earlier test from deciding the cached,
        // downloaded or favourited branches here.
        for (String dir : new String[]{Config.FAV_PATH, Config.UNZIP_PATH, Config.ZIP_PATH}) {
            FileUtils.deleteQuietly(new File(dir));
        }
        FileUtils.deleteQuietly(shareGif);
    }

    @After
    public void tearDown() {
        // ctl stays null when a test fails before building the activity.
        if (ctl != null) ctl.pause().stop().destroy();
    }

    // the pack loads at articleItemId: title, intro, grid (download cell + items), pager page, like count
    @Test
    public void loadsPackAtItem() throws Exception {
        // Article 1 opened at item 103; the asserts expect pager page 2, which by the
        // grid-to-pager rule is grid cell 3.
        open(1, 103);
        Topbar topbar = (Topbar) act.findViewById(R.id.topbar);
        assertEquals("萌宠日常", topbar.getTitle().getText().toString());
        assertEquals("猫猫狗狗的日常表情", text(R.id.exp_title));
        // Nine cells: cell 0 is the download-all cell and the other eight are the pack's items.
        assertEquals(9, grid().getAdapter().getCount());
        assertEquals(2, pager().getCurrentItem());
        assertEquals("407", text(R.id.fav_times));
    }

    // grid position p <-> pager page p-1; the arrows stop at the ends with their toasts;
    // a share after the last arrow reads a real item
    @Test
    public void gridPagerAndArrowsStayInStep() throws Exception {
        open(2, null);
        // Grid position 3 maps to pager page 2 because cell 0 is the download cell, and the like
        // count follows the selected item.
        grid().performItemClick(null, 3, 3);
        assertEquals(2, pager().getCurrentItem());
        assertEquals("599", text(R.id.fav_times));
        // getView builds a fresh view from the adapter, so its activated state reflects the
        // adapter's selected position rather than a recycled row.
        assertTrue(adapter().getView(3, null, grid()).isActivated());
        pager().setCurrentItem(5);
        // Runs the page-change callbacks so that grid selection and like count catch up with the
        // pager.
        idle();
        assertTrue(adapter().getView(6, null, grid()).isActivated());
        assertFalse(adapter().getView(3, null, grid()).isActivated());
        assertEquals(adapter().getItem(6).getLikeNum() + "", text(R.id.fav_times));
        // From page 5, one forward reaches page 6, the last page; the second press stays there and
        // shows the last-item toast.
        click(R.id.forward);
        assertEquals(6, pager().getCurrentItem());
        assertEquals("已经是最后一张了", ShadowToast.getTextOfLatestToast());
        click(R.id.forward);
        assertEquals(6, pager().getCurrentItem());
        // Pager page 6 is grid item 7, so the shared file must hold item 7's GIF.
        click(R.id.sendToQQ);
        assertEquals("image/*", waitForIntent().getType());
        assertArrayEquals(gif(adapter().getItem(7)), FileUtils.readFileToByteArray(shareGif));
        // Six presses take page 6 to page 0; the seventh stays at 0 and shows the first-item
        // toast.
        for (int i = 0; i < 7; i++) click(R.id.backforward);
        assertEquals(0, pager().getCurrentItem());
        assertEquals("已经是第一张了", ShadowToast.getTextOfLatestToast());
        assertEquals(adapter().getItem(1).getLikeNum() + "", text(R.id.fav_times));
    }

    // the current GIF, fetched through Fresco, goes to WeChat, QQ and Weibo (sign-in, then upload)
    @Test
    public void sendsCurrentGifToWechatQqAndWeibo() throws Exception {
        open(1, 102);
        // Item 102 is expected to sit at grid position 2, the item this test opens on.
        ArticleItemView item = adapter().getItem(2);
        click(R.id.sendToWechat);
        Intent wx = waitForIntent();
        assertEquals("com.tencent.mm", wx.getPackage());
        assertEquals("image/gif", wx.getType());
        // The stream URI must use the app's FileProvider authority, and the read-grant flag lets
        // the receiving app open it.
        Uri uri = wx.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.prinetix.www.fileprovider", uri.getAuthority());
        assertTrue((wx.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(gif(item), FileUtils.readFileToByteArray(shareGif));

        click(R.id.sendToQQ);
        Intent qq = waitForIntent();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("猫猫狗狗的日常表情", qq.getStringExtra(Intent.EXTRA_TEXT));

        // Weibo starts no intent; the test waits for the success toast, then expects the temporary
        // GIF to be removed and a token saved in the SDK's preferences.
        click(R.id.sendToWeibo);
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shareGif.exists());
        assertTrue(act.getSharedPreferences("com_weibo_sdk_android", Context.MODE_PRIVATE).contains("access_token"));
    }

    // favouriting copies the cached GIF into FAV_PATH, raises the like count and the like stat;
    // a second tap says it is already there and counts nothing
    @Test
    public void favouritesFromCacheOnce() throws Exception {
        open(1, null);
        ArticleItemView item = adapter().getItem(1);
        // Waiting until Fresco has the GIF on disk forces the copy-from-cache branch of
        // favouriting.
        waitFor(() -> FrescoManager.getCachedImageOnDisk(Uri.parse(item.getGifPath())) != null);
        click(R.id.fav_times);
        File fav = new File(Config.FAV_PATH, item.getFileNameWithSuffix());
        assertArrayEquals(gif(item), FileUtils.readFileToByteArray(fav));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("335", text(R.id.fav_times));
        // The like stat reaches the server asynchronously, so it is polled through the stub's
        // stats.
        waitFor(() -> likes(item.getId()) == 1);
        click(R.id.fav_times);
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        assertEquals("335", text(R.id.fav_times));
        // Gives a wrongly sent second like time to reach the server before the count is checked
        // again.
        Thread.sleep(300);
        assertEquals(1, likes(item.getId()));
    }

    // favouriting, the other branch: not in the cache, the GIF is downloaded into FAV_PATH
    @Test
    public void favouritesByDownloadWhenNotCached() throws Exception {
        open(5, null);
        ArticleItemView item = adapter().getItem(1);
        waitFor(() -> FrescoManager.getCachedImageOnDisk(Uri.parse(item.getGifPath())) != null);
        // Clearing the disk cache after the image loaded forces the download branch.
        Fresco.getImagePipeline().clearDiskCaches();
        act.findViewById(R.id.fav_times).performClick(); // the download's answer waits for the main looper
        assertEquals("正在收藏…", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(gif(item), FileUtils.readFileToByteArray(new File(Config.FAV_PATH, item.getFileNameWithSuffix())));
    }

    // "download all" (grid cell 0) downloads and unzips the pack, after a failed try that gives its
    // icon back; shares then read the local file
    @Test
    public void downloadAllThenSharesReadLocalFiles() throws Exception {
        open(3, null);
        // getView(0) inflates a new download cell that is not the one on screen; the test drives
        // this instance directly.
        InnerDownloadView cell = (InnerDownloadView) adapter().getView(0, null, grid());
        Article pack = new Article();
        pack.setId(3);
        // The stub server has no such file, so this download fails first.
        cell.download(StubServer.BASE + "/files/none.zip", pack);
        waitFor(() -> cell.getState() == InnerDownloadView.DownloadState.DOWNLOAD_FAIED);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ic_download).getVisibility());
        assertEquals(View.GONE, cell.findViewById(R.id.progress).getVisibility());
        // Tapping the failed cell starts the real pack download; success is marked by the
        // adapter's downloaded flag plus the unzipped folder.
        cell.performClick();
        File dir = new File(Config.UNZIP_PATH, "3");
        waitFor(() -> adapter().isDownloaded() && dir.isDirectory());
        assertEquals("熊猫头合集下载完毕！", ShadowToast.getTextOfLatestToast());
        ArticleItemView item = adapter().getItem(1);
        File local = new File(dir, item.getFileNameWithSuffix());
        assertArrayEquals(gif(item), FileUtils.readFileToByteArray(local));
        // Overwriting the unzipped file proves the share copies from the local file, not from the
        // network or Fresco.
        FileUtils.writeStringToFile(local, "local copy");
        click(R.id.sendToWechat);
        waitForIntent();
        assertEquals("local copy", FileUtils.readFileToString(shareGif));
    }

    // a download's event while the pack has not loaded (its server is down) breaks nothing
    @Test
    public void downloadEventBeforeLoadBreaksNothing() throws Exception {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        // Points the API at a failing path only while setup runs, so the pack never loads; finally
        // restores it for the rest of the run.
        Api.setBaseUrl(base + "/down");
        try {
            ctl = Robolectric.buildActivity(DetailActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("articleId", 1)).setup();
        } finally {
            Api.setBaseUrl(base);
        }
        act = ctl.get();
        // An event reaches the activity while its grid still has no adapter.
        EventBus.getDefault().post(new Event(4));
        assertNull(grid().getAdapter());
        // EventBus logs a subscriber's exception at error level under its own tag, so no error
        // entry means the handler did not throw.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(EventBus.TAG)) assertNotEquals(log.msg, Log.ERROR, log.type);
    }

    // a locked pack (not unlocked) does not download from its grid: the unlock dialog opens instead
    @Test
    public void lockedPackAsksForUnlockInsteadOfDownloading() throws Exception {
        open(6, null);
        adapter().getView(0, null, grid()).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.edit_unlock_password));
        // Waits and drains the looper so that a download started by mistake would have time to
        // write its zip before the check.
        Thread.sleep(300);
        idle();
        assertFalse(new File(Config.ZIP_PATH, "6.zip").exists());
    }

    // the topbar shares the article as a web page through ShareDialog; a missing app gives a toast;
    // offline, only the toast
    @Test
    public void sharesArticleFromTopbar() throws Exception {
        open(1, null);
        Topbar topbar = (Topbar) act.findViewById(R.id.topbar);
        topbar.getRightView().performClick();
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.wechat_circle).performClick();
        Intent circle = waitForIntent();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", circle.getComponent().getClassName());
        // The shared text is the article title, a newline, then the article page address on the
        // stub server.
        assertEquals("萌宠日常\n" + StubServer.BASE + "/files/article/1.html", circle.getStringExtra(Intent.EXTRA_TEXT));
        // The board closes once a target is chosen.
        assertFalse(board.isShowing());
        Article noPicture = new Article(); // an article without a main picture shares all the same
        noPicture.setTitle("萌宠日常");
        new ShareDialog(act, noPicture).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", waitForIntent().getComponent().getClassName());

        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // the QQ share behaves as if the app were missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        topbar.getRightView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
        idle();
        assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device read as offline; assertSame then shows that no
        // new dialog opened.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        topbar.getRightView().performClick();
        assertEquals("网络不可用，无法分享", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private void open(int articleId, Integer itemId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("articleId", articleId);
        // A null itemId leaves the extra unset.
        if (itemId != null) intent.putExtra("articleItemId", itemId);
        ctl = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        act = ctl.get();
        // The grid adapter is only set once the pack has loaded, so its presence marks the end of
        // loading.
        waitFor(() -> grid().getAdapter() != null);
    }

    private MyGridView grid() {
        return (MyGridView) act.findViewById(R.id.allExpression);
    }

    private AllExpressionAdapter adapter() {
        return (AllExpressionAdapter) grid().getAdapter();
    }

    private ViewPager pager() {
        return (ViewPager) act.findViewById(R.id.viewpager_pic);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        act.findViewById(id).performClick();
        // Drains the main looper so that work posted by the click runs before the test asserts.
        idle();
    }

    /**
     * Fetches the expected bytes straight from the stub server's GIF address.
     */
    private static byte[] gif(ArticleItemView item) throws Exception {
        return IOUtils.toByteArray(new URL(item.getGifPath()));
    }

    private static int likes(int itemId) {
        JSONObject likes = StubServer.stats().getJSONObject("likes");
        // fastjson's getIntValue gives 0 for a missing key, so an item never liked counts as 0.
        return likes.getIntValue(String.valueOf(itemId));
    }

    private Intent waitForIntent() throws Exception {
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took; each call consumes one
        // started activity.
        waitFor(() -> (started[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, started[0].getAction());
        return started[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and idles before each check, so main-thread callbacks posted by
        // background threads can run; after 15 s the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
