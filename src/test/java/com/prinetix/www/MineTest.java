/*
 * Opens MainActivity, switches to the mine tab in setUp, then clicks each row. clickRow returns
 * the next intent Robolectric recorded, which tests either check by component or pass to
 * buildActivity to run the target screen. Dialogs are read from ShadowDialog right after the click
 * that opens them. The favourites test writes into the real Config.FAV_PATH directory, so it
 * clears that directory first.
 */
package com.prinetix.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.prinetix.stub.StubServer;
import com.prinetix.www.activity.MainActivity;
import com.prinetix.www.activity.MyDownloadActivity;
import com.prinetix.www.activity.MyFavouriteActivity;
import com.prinetix.www.activity.WebViewActivity;
import com.prinetix.www.app.Config;
import com.prinetix.www.utils.AbFileUtil;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's rows, through MineFragment as MainActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Rebuilt for each test, so every test starts on a fresh activity with the mine tab selected.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The row views exist only once the mine tab is selected; the idle lets its fragment
        // transaction run.
        main.findViewById(R.id.mine).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the recorded intent. For rows that only open a dialog,
     * callers ignore the returned value.
     */
    private Intent clickRow(int id) {
        main.findViewById(id).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void favouritesListAndDeleteAGif() throws Exception {
        // The directory is emptied and given exactly one file, so the grid must count 1. The
        // content is only a GIF header, enough for a .gif entry.
        File dir = new File(Config.FAV_PATH);
        FileUtils.deleteQuietly(dir);
        dir.mkdirs();
        File gif = new File(dir, "1.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write("GIF89a".getBytes());
        }
        Intent intent = clickRow(R.id.myFavorite);
        assertEquals(MyFavouriteActivity.class.getName(), intent.getComponent().getClassName());

        MyFavouriteActivity favourites = Robolectric.buildActivity(MyFavouriteActivity.class, intent).setup().get();
        GridView grid = (GridView) favourites.findViewById(R.id.favGrid);
        assertEquals(1, grid.getAdapter().getCount());
        // An item click opens a sheet dialog. Its delete button must remove the file, shrink the
        // adapter to 0 and dismiss the sheet.
        shadowOf(grid).performItemClick(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.delete).performClick();
        idle();
        assertFalse(gif.exists());
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void downloadsRowOpensTheDownloadsScreen() {
        assertEquals(MyDownloadActivity.class.getName(), clickRow(R.id.myDownloaded).getComponent().getClassName());
    }

    @Test
    public void cleanCacheConfirmsAndShowsZero() {
        clickRow(R.id.cleanCache);
        // The confirmation is the newest dialog. The positive button clears the cache, after which
        // the size label reads 0M and a toast is shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0M", ((TextView) main.findViewById(R.id.cacheSize)).getText().toString());
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheSizeText() {
        // Sizes step by 1024. 512 stays in bytes with no decimals, 1536 is 1.5 × 1024 shown as
        // 1.50K, and 2 × 1024 × 1024 is 2.00M, with two decimals from kilobytes up.
        assertEquals("512B", AbFileUtil.formetFileSize(512));
        assertEquals("1.50K", AbFileUtil.formetFileSize(1536));
        assertEquals("2.00M", AbFileUtil.formetFileSize(2 * 1024 * 1024));
    }

    @Test
    public void ratingOpensTheMarketOrToasts() {
        // Robolectric by default records the intent even when nothing resolves it, so the first
        // click yields the market intent.
        Intent market = clickRow(R.id.good_comment);
        assertEquals("market://details?id=com.prinetix.www", market.getDataString());

        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, which drives the row's toast path instead.
        shadowOf(main.getApplication()).checkActivities(true);
        clickRow(R.id.good_comment);
        assertEquals("您没有安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppShowsTheShareBoard() {
        clickRow(R.id.share_app);
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        assertNotNull(board.findViewById(R.id.wechat_circle));
    }

    @Test
    public void webGameOpensInWebViewActivity() {
        // The row's intent must be runnable as-is: the built WebViewActivity loads the url extra
        // and hides the left top-bar view.
        Intent intent = clickRow(R.id.guaishou);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("怪兽必须死", intent.getStringExtra("title"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webview);
        assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, web.findViewById(R.id.topbar_left).getVisibility());
    }
}
