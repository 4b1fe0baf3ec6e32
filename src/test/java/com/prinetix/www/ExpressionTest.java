/*
 * Robolectric tests for the expression tab's two pack lists, row downloads and unzipping, the
 * downloads screen, UnZipper and DownQueue, run against the stub server through the app's API base
 * URL. setUp starts the server and empties the unzip and zip folders; tearDown restores the base
 * URL, which some tests point at a failing path, and destroys the main activity. openTab and
 * openList build MainActivity, switch to the expression tab, find a ViewPager page by its
 * generated fragment tag and wait for rows below the header. Expected values are read straight
 * from the server's JSON with json, data and downNum, and waitFor polls for up to 60 seconds.
 */
package com.prinetix.www;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinetix.stub.StubServer;
import com.prinetix.www.activity.DetailActivity;
import com.prinetix.www.activity.MainActivity;
import com.prinetix.www.activity.MyDownloadActivity;
import com.prinetix.www.adapter.ExpListAdapter;
import com.prinetix.www.api.Api;
import com.prinetix.www.app.Config;
import com.prinetix.www.bean.Advertise;
import com.prinetix.www.bean.ArticleView;
import com.prinetix.www.bean.Event;
import com.prinetix.www.download.DownListener;
import com.prinetix.www.download.DownQueue;
import com.prinetix.www.fragment.ExpressionListFragment;
import com.prinetix.www.utils.FileSize;
import com.prinetix.www.utils.UnZipper;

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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The expression tab's pack lists, pack download and unzip, and the downloads screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h2000dp")
public class ExpressionTest {
    /**
     * Stays null in tests that never open MainActivity, which tearDown checks.
     */
    private ActivityController<MainActivity> main;
    /**
     * The API base from resources, used for restoring Api and for reading the server's JSON
     * directly.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureStarted();
        base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        FileUtils.deleteQuietly(new File(Config.UNZIP_PATH));
        FileUtils.deleteQuietly(new File(Config.ZIP_PATH));
    }

    @After
    public void tearDown() {
        Api.setBaseUrl(base);
        if (main != null) main.pause().stop().destroy();
    }

    // both lists load the server's packs; a failed load shows the empty view, a tap retries
    @Test
    public void listsLoadAndRetryAfterFailure() throws Exception {
        // Starting on a failing base makes both lists' first loads fail.
        Api.setBaseUrl(base + "/down");
        openTab();
        for (int type = 0; type < 2; type++) {
            // Type 0 is the list backed by list.html and type 1 the one backed by hotList.html;
            // clicking the hottest switch brings up its page while the base is still failing.
            if (type == 1) main.get().findViewById(R.id.type_hotest).performClick();
            View page = page(type).getView();
            final TextView empty = (TextView) page.findViewById(R.id.emptyView);
            final ListView lv = (ListView) page.findViewById(R.id.ex_list);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            // Restored before the empty-view tap so the retry reaches the working API.
            Api.setBaseUrl(base);
            empty.performClick();
            // Rows beyond the header count mean the retried load has filled the list.
            waitFor(() -> lv.getChildCount() > lv.getHeaderViewsCount());
            assertEquals(View.GONE, empty.getVisibility());
            JSONArray server = data(type == 0 ? "/api/bq/article/list.html" : "/api/bq/article/hotList.html");
            ExpListAdapter ad = adapter(lv);
            assertEquals(server.size(), ad.getCount());
            // The adapter keeps the server's order, compared id by id.
            for (int i = 0; i < server.size(); i++) assertEquals(server.getJSONObject(i).getIntValue("id"), ad.getItem(i).getId());
            JSONObject first = server.getJSONObject(0);
            View row = row(lv, 0);
            assertEquals(first.getString("title"), text(row, R.id.ex_list_title));
            assertEquals("下载：" + first.getIntValue("clickNum") + " 次", text(row, R.id.ex_list_times));
            assertEquals(FileSize.convertSizeToString(first.getIntValue("zipSize")), text(row, R.id.ex_list_des));
            assertEquals("未下载", text(row, R.id.ex_list_state));
            // Fails the base again so the next list's first load also fails.
            Api.setBaseUrl(base + "/down");
        }
    }

    // download from the row, unzip under the article's folder, both lists show it; icon taps
    @Test
    public void downloadFromRowUnzipsAndMarksBothLists() throws Exception {
        ListView lv = openList(0);
        ExpListAdapter ad = adapter(lv);
        ArticleView item = ad.getItem(0);
        int locked = 0;
        while (!ad.getItem(locked).isLock()) locked++;
        int id = item.getId(), lockedId = ad.getItem(locked).getId();
        // Server download counts taken before any tap, so the increments can be checked at the
        // end.
        int down = downNum(id), lockedDown = downNum(lockedId);
        assertFalse(item.isLock());

        row(lv, 0).findViewById(R.id.ic_download).performClick();
        // The row is looked up again on each poll because the list may rebind its views.
        waitFor(() -> "已下载".equals(text(row(lv, 0), R.id.ex_list_state)));
        File dir = new File(Config.UNZIP_PATH, String.valueOf(id));
        // The des file marks a finished unzip, and each item named in the article detail must be a
        // file beside it.
        waitFor(() -> new File(dir, UnZipper.DES_FILE).exists());
        for (Object o : json("/api/bq/article/detail.html?id=" + id).getJSONObject("data").getJSONArray("itemViewList")) {
            assertTrue(new File(dir, ((JSONObject) o).getString("fileNameWithSuffix")).isFile());
        }
        ListView hot = (ListView) page(1).getView().findViewById(R.id.ex_list);
        waitFor(() -> adapter(hot).getCount() > 0);
        // The other list shows the download as well: state 3 for this pack and 1 for every other
        // pack.
        for (ArticleView a : adapter(hot).getExpressions()) assertEquals(a.getId() == id ? 3 : 1, a.getDownloadState());

        // A second icon tap on a downloaded row opens its detail screen instead of downloading.
        row(lv, 0).findViewById(R.id.ic_download).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("articleId", 0));

        row(lv, locked).findViewById(R.id.ic_download).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.edit_unlock_password));
        // The first pack's count rises by 2 over its two icon taps, and the locked pack's by 1,
        // even though its tap only opened the unlock dialog.
        waitFor(() -> downNum(id) == down + 2 && downNum(lockedId) == lockedDown + 1);
    }

    // a row tap opens its article; progress is drawn on its own row; one header
    @Test
    public void rowTapOpensArticleBelowTheAdHeader() throws Exception {
        ListView lv = openList(0);
        // The single header is the ad banner, added once the advertise loads.
        waitFor(() -> lv.getHeaderViewsCount() == 1);
        ExpListAdapter ad = adapter(lv);
        int last = ad.getCount() - 1;
        // ListView positions count the header, so adapter item last sits at position last + 1.
        lv.performItemClick(row(lv, last), last + 1, last + 1);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ad.getItem(last).getId(), started.getIntExtra("articleId", 0));
        assertEquals(ad.getItem(last).getItemView().getId(), started.getIntExtra("articleItemId", 0));

        ad.getItem(1).setDownloadState(2);
        ad.getItem(1).setProgress(40);
        // updateView redraws only the row at that adapter position; row 0 keeps its not-downloaded
        // text.
        ad.updateView(1, 40);
        assertEquals("40%", text(row(lv, 1), R.id.ex_list_state));
        assertEquals("未下载", text(row(lv, 0), R.id.ex_list_state));

        Advertise again = json("/api/bq/advertise/detail.html?code=GAME_BANNER_1").getObject("data", Advertise.class);
        ((ExpressionListFragment) page(0)).showAdvertise(again);
        assertEquals(1, lv.getHeaderViewsCount());
    }

    // the downloads screen lists the packs; deleting the last row's pack resets it in the list;
    // deleting the last pack brings the empty text back
    @Test
    public void downloadsScreenDeletesPackAndResetsListRow() throws Exception {
        JSONArray newest = data("/api/bq/article/list.html");
        ArticleView last = newest.getObject(newest.size() - 1, ArticleView.class);
        ArticleView first = newest.getObject(0, ArticleView.class);
        // Seeding downloads and unzips both packs before the list opens, so their rows start as
        // downloaded.
        seed(last);
        seed(first);
        ListView lv = openList(0);
        int lastPos = adapter(lv).getCount() - 1;
        assertEquals("已下载", text(row(lv, lastPos), R.id.ex_list_state));

        ActivityController<MyDownloadActivity> downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup();
        downloads.recreate();
        idle();
        // The support FragmentManager's list can hold null slots, which are dropped before
        // counting.
        List<Fragment> fragments = new ArrayList<>(downloads.get().getSupportFragmentManager().getFragments());
        fragments.removeIf(f -> f == null);
        assertEquals(1, fragments.size());
        FragmentManager fm = downloads.get().getSupportFragmentManager(); // the fragment gets a new view
        fm.beginTransaction().detach(fragments.get(0)).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragments.get(0)).commit();
        fm.executePendingTransactions();
        ListView mine = (ListView) fragments.get(0).getView().findViewById(R.id.ex_list);
        idle();
        assertEquals(2, mine.getCount());
        // The order of rows on the downloads screen is not assumed, so the test finds the row
        // holding the last pack.
        int at = last.getTitle().equals(text(mine.getChildAt(0), R.id.ex_list_title)) ? 0 : 1;
        assertEquals(last.getTitle(), text(mine.getChildAt(at), R.id.ex_list_title));

        mine.getChildAt(at).findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_confirm).performClick();
        idle();
        assertFalse(new File(Config.UNZIP_PATH, String.valueOf(last.getId())).exists());
        assertEquals(1, mine.getCount());
        assertEquals(first.getTitle(), text(mine.getChildAt(0), R.id.ex_list_title));
        // Deleting on the downloads screen resets the matching row in the expression list to state
        // 1, while the other seeded pack stays downloaded.
        assertEquals(1, adapter(lv).getItem(lastPos).getDownloadState());
        assertEquals("未下载", text(row(lv, lastPos), R.id.ex_list_state));
        assertEquals("已下载", text(row(lv, 0), R.id.ex_list_state));
        View empty = fragments.get(0).getView().findViewById(R.id.emptyView);
        // The empty text stays hidden while one pack remains.
        assertEquals(View.GONE, empty.getVisibility());
        mine.getChildAt(0).findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_confirm).performClick();
        idle();
        assertEquals(0, mine.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        downloads.pause().stop().destroy();
    }

    // the unzip layout (<root>/<id>/ entries + des.json of the article), its notices; a bad zip leaves nothing
    @Test
    public void unzipperLaysOutArticleFolderWithDesFile() throws Exception {
        File zipDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "z");
        zipDir.mkdirs();
        // Builds a two-entry zip in the cache dir, each entry holding its own name as bytes.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(new File(zipDir, "pack.zip")))) {
            for (String name : new String[]{"a.gif", "b.gif"}) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write(name.getBytes());
                zos.closeEntry();
            }
        }
        File root = new File(zipDir, "out");
        ArticleView article = new ArticleView();
        article.setId(42);
        article.setTitle("测试包");
        List<Object> notices = new ArrayList<>();
        Recorder events = new Recorder();
        EventBus.getDefault().register(events);
        try {
            // The first argument is the zip's base name inside zipDir; entries go under
            // root/<article id>.
            UnZipper ok = new UnZipper("pack", zipDir.getPath(), root.getPath(), article);
            ok.addObserver((o, arg) -> notices.add(arg));
            ok.unzip();
            UnZipper bad = new UnZipper("missing", zipDir.getPath(), root.getPath(), article);
            // The id changes after the bad unzipper is built but before it runs, so a folder 43
            // would reveal output from a failed unzip.
            article.setId(43);
            bad.addObserver((o, arg) -> notices.add(arg));
            bad.unzip();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        File dir = new File(root, "42");
        assertEquals("a.gif", FileUtils.readFileToString(new File(dir, "a.gif")));
        assertTrue(new File(dir, "b.gif").isFile());
        ArticleView des = JSON.parseObject(FileUtils.readFileToString(new File(dir, UnZipper.DES_FILE), "UTF-8"), ArticleView.class);
        assertEquals(42, des.getId());
        assertEquals("测试包", des.getTitle());
        // Only the successful unzip notified its observers, and it posted one EventBus event, of
        // type 2.
        assertEquals(1, notices.size());
        assertEquals("[2]", events.types.toString());
        assertFalse(new File(root, "43").exists());
    }

    // the queue reports by row position, one download at a time, and goes on after a failure
    @Test
    public void downQueueReportsRowPositionsOneAtATime() throws Exception {
        List<String> seen = new ArrayList<>();
        // The queue is a shared singleton, so its listener is replaced here.
        DownQueue queue = DownQueue.getIntance();
        queue.setmListener(new DownListener() {
            public void loadWriting(int pos) { seen.add("W" + pos); }
            public void loading(int pos, int percent) { seen.add("L" + pos + ":" + percent); }
            public void loadFinish(int pos, int progress, String path) { seen.add("F" + pos + ":" + path); }
        });
        // The last argument is the row position the listener gets back.
        queue.addDownThread(base + "/files/zip/1.zip", new ArticleView(), 3);
        queue.addDownThread(base + "/files/zip/missing.zip", new ArticleView(), 4);
        queue.addDownThread(base + "/files/zip/2.zip", new ArticleView(), 5);
        waitFor(() -> seen.stream().anyMatch(s -> s.startsWith("F5")));
        // loadWriting fires for all three positions, in queue order, before any progress.
        assertEquals("[W3, W4, W5]", seen.subList(0, 3).toString());
        int f3 = seen.indexOf("F3:" + new File(Config.ZIP_PATH, "1.zip").getAbsolutePath());
        // Position 3 finishes with its zip path, right after its progress reaches 100.
        assertTrue(seen.toString(), f3 > 3 && seen.get(f3 - 1).equals("L3:100"));
        // Straight after 3 finishes comes progress for 5, so the missing zip at 4 reported nothing
        // and did not stop the queue.
        assertEquals(seen.toString(), "L5:", seen.get(f3 + 1).substring(0, 3));
        assertEquals("L5:100", seen.get(seen.size() - 2));
        assertTrue(new File(Config.ZIP_PATH, "2.zip").isFile());
        assertFalse(seen.toString().contains("F4") || seen.toString().contains("L4"));
    }

    /**
     * EventBus of this package finds handlers by the public method name onEvent, so the class and
     * method are public.
     */
    public static class Recorder {
        final List<Integer> types = new ArrayList<>();

        public void onEvent(Event event) { types.add(event.getType()); }
    }

    private void seed(ArticleView article) throws Exception {
        // Same layout as a real download: the zip saved as <id>.zip in ZIP_PATH, then unzipped
        // into UNZIP_PATH/<id>.
        FileUtils.copyURLToFile(new URL(article.getZipPath()), new File(Config.ZIP_PATH, article.getId() + ".zip"));
        new UnZipper(String.valueOf(article.getId()), Config.ZIP_PATH, Config.UNZIP_PATH, article).unzip();
    }

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the tab switch and fragment creation finish before pages are looked up.
        main.get().findViewById(R.id.expression).performClick();
        idle();
    }

    private ListView openList(int type) throws Exception {
        openTab();
        if (type == 1) main.get().findViewById(R.id.type_hotest).performClick();
        ListView lv = (ListView) page(type).getView().findViewById(R.id.ex_list);
        waitFor(() -> lv.getChildCount() > lv.getHeaderViewsCount());
        return lv;
    }

    private Fragment page(int type) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; null until
        // that page has been created.
        return main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.typePager + ":" + type);
    }

    private static ExpListAdapter adapter(ListView lv) {
        Object a = lv.getAdapter();
        // With a header present, ListView wraps the adapter in a HeaderViewListAdapter, which is
        // unwrapped here.
        return (ExpListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static View row(ListView lv, int pos) {
        // The child index counts headers and skips rows scrolled off the top: adapter position 0
        // with one header and first visible 0 gives child 1.
        return lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JSONObject json(String path) throws Exception {
        return JSON.parseObject(IOUtils.toString(new URL(base + path), "UTF-8"));
    }

    private JSONArray data(String path) throws Exception {
        return json(path).getJSONArray("data");
    }

    private int downNum(int id) throws Exception {
        for (Object o : data("/api/bq/article/list.html")) {
            if (((JSONObject) o).getIntValue("id") == id) return ((JSONObject) o).getIntValue("downNum");
        }
        // -1 when the id is not in the newest list.
        return -1;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms after draining the main looper; the 60 s limit covers real zip
        // downloads and unzipping.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
