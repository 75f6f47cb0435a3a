/*
 * Exercises the four mag-site page types (grid, list, image list and web) by calling each page's
 * window.magsite slot directly from Java, as the installed script would, and then checking the
 * native views the slot fills. setUp installs demo.gallery version 2 after building the activity,
 * so every page opens from the installed copy. The helpers deal with timing and wrapping: open
 * delivers the started intent and idles, idle runs queued main-looper work after slot calls, pull
 * fakes a drag on a pull-to-refresh view, and unwrap strips the header adapter a list adds. Each
 * slot is fetched from the docker WebView's JavaScript interfaces under the name magsite.
 */
package com.z28j.magsite;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.UrlOpener;
import com.z28j.feel.magsite.MagSiteFragment;
import com.z28j.magsite.cache.AppInstaller;
import com.z28j.magsite.pagedocker.dockerslot.BaseDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.GridDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.ImageListDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.ListDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.WebDockerSlot;
import com.z28j.magsite.reactpage.GridReactPageView;
import com.z28j.magsite.reactpage.ImageListReactPageView;
import com.z28j.magsite.reactpage.ListReactPageView;
import com.z28j.magsite.reactpage.ReactPageView;
import com.z28j.magsite.reactpage.WebReactPageView;
import com.z28j.magsite.widget.grid.GridPageView;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.view.BaseListAdapter;
import com.z28j.mango.view.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

import static com.z28j.magsite.MagSiteRulesTest.dockerOf;
import static com.z28j.magsite.MagSiteRulesTest.webViewOf;
import static com.z28j.magsite.MagSiteTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The four page types fed through the docker. No page script runs here, so each
 * test calls the window.magsite slot the way the installed script (stubs/magsite/demo.gallery/2)
 * does and checks the native view it drives.
 */
@RunWith(RobolectricTestRunner.class)
public class MagSitePagesTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        resetProcessState();
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        installFromCentre("demo.gallery", 2);
    }

    @Test
    public void gridPageRunsTheScriptInTheDockerAndShowsWhatItSends() throws Exception {
        PageFragment page = open("magsite:?xid=demo.gallery&pid=home");
        GridReactPageView view = find(page.getView(), GridReactPageView.class);
        WebView docker = webViewOf(dockerOf(view));
        ShadowWebView web = shadowOf(docker);
        GridDockerSlot slot = (GridDockerSlot) web.getJavascriptInterface("magsite");
        assertEquals("http://centers.example/sites/picks.html", web.getLastLoadedUrl());
        // The grid docker loads the site with automatic image loading turned off, unlike the web
        // page type checked further down.
        assertFalse(docker.getSettings().getLoadsImagesAutomatically());

        // the site loaded: the DockerEvent bootstrap goes in, and once it reports ready the app's script
        web.getWebViewClient().onPageStarted(docker, web.getLastLoadedUrl(), null);
        web.getWebViewClient().onPageFinished(docker, web.getLastLoadedUrl());
        // The regex takes the argument of magsite.onReady(...) from the last evaluated script and
        // accepts quotes that may be backslash-escaped, so magsite.onReady(\"abc\") yields abc.
        Matcher ready = Pattern.compile("magsite\\.onReady\\(\\\\?\"(.*?)\\\\?\"\\)").matcher(web.getLastEvaluatedJavascript());
        assertTrue(ready.find());
        // Answering onReady with that token lets the app's grid.js be evaluated, and the next
        // assert checks that the evaluated text equals the installed file.
        slot.onReady(ready.group(1));
        idle();
        assertEquals(FileUtils.readText(new File(AppInstaller.appsDir, "demo.gallery/2/grid.js")),
                web.getLastEvaluatedJavascript());

        // grid.js subscribes to onLoad (queued since the page loaded) and sends the tiles
        slot.subEvent("{\"event\":\"onLoad\"}");
        idle();
        assertEquals("if(DockerEvent!=null){DockerEvent.emit('onLoad',null);}", web.getLastEvaluatedJavascript());
        // setEndPull turns on pull-up loading with its three labels, setData then fills two tiles,
        // and setTitle renames the page.
        slot.setEndPull("true", "Pull for more", "Release for more", "Loading");
        slot.setData("{\"mData\":[{\"imgUrl\":\"http://centers.example/sites/tile.png\",\"title\":\"Photos\","
                + "\"targetUrl\":\"magsite:?xid=demo.gallery&pid=photos\"},{\"title\":\"Topics\","
                + "\"targetUrl\":\"magsite:?xid=demo.gallery&pid=topics\"}]}");
        slot.setTitle("Picks");
        idle();
        GridPageView gridPage = find(view, GridPageView.class);
        GridView grid = gridPage.getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Picks", page.getTitle());

        // a tile opens its magsite: link as a new page
        grid.performItemClick(null, 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("magsite:?xid=demo.gallery&pid=topics", next.getBundleExtra("KEY_BUNDLE").getString("magsite"));

        // pull-up asks the script for more, pull-down empties the grid and loads the site again
        slot.subEvent("{\"event\":\"onLoadMore\"}");
        idle();
        pull(gridPage, -1);
        // Because onLoadMore was subscribed before the pull-up, the pull emits that event;
        // appendData then adds one cell, making 3.
        assertEquals("if(DockerEvent!=null){DockerEvent.emit('onLoadMore',null);}", web.getLastEvaluatedJavascript());
        slot.appendData("{\"mData\":[{\"title\":\"Newest only\",\"targetUrl\":\"magsite:?xid=demo.gallery&pid=home\"}]}");
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        // The docker is moved away from the site so that the pull-down can be shown to load the
        // site URL again, not the current page.
        docker.loadUrl("about:blank"); // meanwhile the docker followed a link
        pull(gridPage, 1);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals("http://centers.example/sites/picks.html", web.getLastLoadedUrl());
    }

    @Test
    public void listPageShowsRowsAndTheScriptKeepsItsPrivateCache() throws Exception {
        PageFragment page = open("magsite:?xid=demo.gallery&pid=topics");
        ListReactPageView view = find(page.getView(), ListReactPageView.class);
        ListDockerSlot slot = (ListDockerSlot) shadowOf(webViewOf(dockerOf(view))).getJavascriptInterface("magsite");

        // getPrivateCache returns the given default 0 while the key is unset; setPrivateCache
        // writes to the shared preferences file named after the app id, which is checked below.
        assertEquals("0", slot.getPrivateCache("seen", "0"));
        slot.setPrivateCache("seen", "2");
        slot.setData("{\"mData\":[{\"leftImgUrl\":\"http://centers.example/sites/tile.png\",\"title\":\"Reading\","
                + "\"info\":\"new  Articles without ads\",\"targetUrl\":\"magsite:?xid=demo.gallery&pid=reader\"},"
                + "{\"title\":\"Photography\",\"info\":\"new  The photo stream\"}]}");
        idle();

        ListView list = find(view, ListView.class);
        // unwrap is needed because the list wraps its adapter to add the pull header.
        assertEquals(2, ((com.z28j.magsite.listpage.ListPageAdapter) unwrap(list)).getCount());
        assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("demo.gallery", 0).getString("seen", null));

        // the list's first row sits under the pull header; tapping it opens the row's link
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("magsite:?xid=demo.gallery&pid=reader", next.getBundleExtra("KEY_BUNDLE").getString("magsite"));
    }

    @Test
    public void imageListPageShowsPicturesAndTheVolumeKeysScrollIt() throws Exception {
        PageFragment page = open("magsite:?xid=demo.gallery&pid=photos");
        ImageListReactPageView view = find(page.getView(), ImageListReactPageView.class);
        ImageListDockerSlot slot = (ImageListDockerSlot) shadowOf(webViewOf(dockerOf(view))).getJavascriptInterface("magsite");

        slot.setData("{\"mData\":[{\"imgUrl\":\"http://centers.example/sites/tile.png\",\"info\":\"1 / 2\"},"
                + "{\"imgUrl\":\"http://centers.example/sites/tile.png\",\"info\":\"2 / 2\"}]}");
        idle();

        ListView list = find(view, ListView.class);
        assertEquals(2, unwrap(list).getCount());
        // The image list page consumes volume-down (returns true) but not an ordinary key such as
        // A.
        assertTrue(((MagSiteFragment) page).handleKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(((MagSiteFragment) page).handleKeyDown(KeyEvent.KEYCODE_A,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void webPageShowsTheDockerWebViewWhichTheScriptCanSendElsewhere() throws Exception {
        PageFragment page = open("magsite:?xid=demo.gallery&pid=reader");
        WebReactPageView view = find(page.getView(), WebReactPageView.class);
        WebView docker = webViewOf(dockerOf(view));
        // The web page type places the docker WebView itself in the page, so a view of its class
        // is found in the layout.
        assertNotNull(find(page.getView(), docker.getClass()));
        assertTrue(docker.getSettings().getLoadsImagesAutomatically());
        assertEquals("Mozilla/5.0 (Linux; Android 10) Mobile", docker.getSettings().getUserAgentString());

        WebDockerSlot slot = (WebDockerSlot) shadowOf(docker).getJavascriptInterface("magsite");
        // slot.loadUrl takes JSON with a url and a default title; setTitle and an idle follow
        // before the checks.
        slot.loadUrl("{\"url\":\"http://centers.example/sites/article.html\",\"defaultTitle\":\"Today's article\"}");
        slot.setTitle("Today's article");
        idle();
        assertEquals("http://centers.example/sites/article.html", shadowOf(docker).getLastLoadedUrl());
        assertEquals("Today's article", page.getTitle());
    }

    @Test
    public void insertDataPutsCellsBeforeTheShownOnesAndEndsTheLoading() throws Exception {
        // The same steps run for the grid, list and image list pages, and pid is the assertion
        // message, so a failure names its page.
        String[] pids = {"home", "topics", "photos"};
        for (String pid : pids) {
            ReactPageView<?, ?> view = find(open("magsite:?xid=demo.gallery&pid=" + pid).getView(), ReactPageView.class);
            BaseDockerSlot slot = (BaseDockerSlot) shadowOf(webViewOf(dockerOf(view))).getJavascriptInterface("magsite");
            // the page script's calls on window.magsite (found by name, as the JS bridge does)
            slot.getClass().getMethod("setData", String.class).invoke(slot, "{\"mData\":[{\"title\":\"Old\",\"imgUrl\":\"http://centers.example/sites/tile.png\"}]}");
            slot.getClass().getMethod("setEndPull", String.class, String.class, String.class, String.class)
                    .invoke(slot, "true", "Pull for more", "Release for more", "Loading");
            idle();
            // the user pulls up: the loading row shows until the script sends cells
            PullToRefreshBase<?> ptr = find(view, PullToRefreshBase.class);
            // Pulling up shows the loading row that setEndPull configured.
            pull(ptr, -1);
            TextView loading = findText(ptr, "Loading");
            assertTrue(pid, loading != null && loading.isShown());

            // insertData must put the new cell before the old one, giving 2 cells with New at 0,
            // and hide the loading row.
            slot.getClass().getMethod("insertData", String.class).invoke(slot,
                    "{\"mData\":[{\"title\":\"New\",\"imgUrl\":\"http://centers.example/sites/tile.png\"}]}");
            idle();
            BaseListAdapter<?, ?> cells = (BaseListAdapter<?, ?>) unwrap((AbsListView) ptr.getRefreshableView());
            assertEquals(pid, 2, cells.getCount());
            // Each page type uses its own model class, so the public title field is read by
            // reflection.
            assertEquals(pid, "New", cells.getModelAt(0).getClass().getField("title").get(cells.getModelAt(0)));
            assertEquals(pid, "Old", cells.getModelAt(1).getClass().getField("title").get(cells.getModelAt(1)));
            assertFalse(pid, loading.isShown());
        }
    }

    // ---------------------------------------------------------------------------------------

    private PageFragment open(String url) {
        UrlOpener.openUrl(activity, url, false);
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
        return activity.getTopPage();
    }

    /** A finger drags the view down (1) or up (-1) far enough to trigger its refresh. */
    private static void pull(PullToRefreshBase<?> view, int direction) {
        // All events share the down time t; x stays at 50 while y runs from 10 to 600 for a
        // pull-down, or from 600 to 10 for a pull-up, through the midpoint 305.
        long t = SystemClock.uptimeMillis();
        float from = direction > 0 ? 10 : 600;
        float to = direction > 0 ? 600 : 10;
        // The first two events go through onInterceptTouchEvent so the view can claim the gesture,
        // and the rest go to onTouchEvent, as a parent sends them after an intercept.
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
        // Idles so that any refresh work the release started runs before the caller checks the
        // result.
        idle();
    }

    private static android.widget.ListAdapter unwrap(AbsListView list) {
        android.widget.ListAdapter adapter = (android.widget.ListAdapter) list.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added;
        // any other adapter is returned as it is.
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            return ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
