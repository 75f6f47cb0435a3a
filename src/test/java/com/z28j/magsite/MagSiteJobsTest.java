/*
 * Takes mag-site apps from install to display through a real HomeActivity. A magsite: link fetches
 * and installs the package, the update check replaces an older install, a broken package ends in a
 * dialog, and installed apps are registered again after the router forgets them. setUp starts
 * StubServer, resets process state and builds the activity before each test. open turns a link
 * into a started intent, delivers it to the same controller and returns the top MagSiteFragment.
 * Some tests stop the server partway through, so the later steps can only use what is already
 * installed.
 */
package com.z28j.magsite;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.UrlOpener;
import com.z28j.feel.magsite.MagSiteFragment;
import com.z28j.magsite.cache.AppInstaller;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.magsite.reactpage.GridReactPageView;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.view.tab.CategoryTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.z28j.magsite.MagSiteTesting.*;
import static org.robolectric.Shadows.shadowOf;

/** Mag-site apps installed from the stand-in centre (stubs/magsite/). */
@RunWith(RobolectricTestRunner.class)
public class MagSiteJobsTest {
    /**
     * Kept so that open can deliver started intents to the same activity through newIntent.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Process state is reset before the activity is built, because the installer and router
        // are singletons reached through getInstance.
        resetProcessState();
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
    }

    @Test
    public void magsiteLinkInstallsTheAppFromTheCentreThenOpensFromTheInstalledCopy() throws Exception {
        PageFragment page = open("magsite:?xid=demo.gallery&pid=home");
        GridReactPageView grid = waitForView(page, GridReactPageView.class);

        // Version 2 is on disk, in a folder named by app id and version, and it is the first
        // installed record.
        assertTrue(new File(AppInstaller.appsDir, "demo.gallery/2/grid.js").isFile());
        assertEquals(2, AppInstaller.getInstance().loadInstalled().installed[0].version);
        CategoryTabView tabs = find(grid, CategoryTabView.class);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertNotNull(findText(tabs, "Picks"));
        assertNotNull(findText(tabs, "Newest"));
        assertEquals("Gallery", page.getTitle());

        // With the server stopped, the second page can only come from the installed copy.
        StubServer.stop();
        PageFragment again = open("magsite:?xid=demo.gallery&pid=topics&name=Topics");
        assertNotNull(find(again.getView(), com.z28j.magsite.reactpage.ListReactPageView.class));
        assertEquals("Topics", again.getTitle());
    }

    @Test
    public void theUpdateCheckInstallsTheNewerVersionAndRebuildsThePage() throws Exception {
        // Starts from version 1, which has one page entry, so the rebuilt app can be told apart by
        // its four entries once version 2 is in.
        installFromCentre("demo.gallery", 1);
        assertEquals(1, AppLinkRouter.getInstance().getApp("demo.gallery").ReactPage.length);

        final PageFragment page = open("magsite:?xid=demo.gallery&pid=home");
        assertNotNull(find(page.getView(), GridReactPageView.class));

        // The page may already be rebuilt when open() returns, so it waits for the version shown.
        waitUntil(new Callable<Boolean>() {
            // Polls until the grid shows version 2, because a single read could race with the
            // rebuild.
            public Boolean call() throws Exception {
                return shownVersion(find(page.getView(), GridReactPageView.class)) == 2;
            }
        });
        assertEquals(4, AppLinkRouter.getInstance().getApp("demo.gallery").ReactPage.length);
        assertEquals(2, AppInstaller.getInstance().loadInstalled().installed[0].version);
    }

    @Test
    public void aBrokenPackageShowsTheErrorDialogAndClosesThePage() throws Exception {
        PageFragment page = open("magsite:?xid=demo.broken");
        Dialog dialog = waitForDialog();
        // The dialog is matched by its expected text, and its OK button is then clicked to close
        // it.
        assertNotNull(findText(dialog.getWindow().getDecorView(), "加载失败"));

        findText(dialog.getWindow().getDecorView(), "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Once the dialog is dismissed, the page is gone, the app is not registered, and nothing
        // is recorded as installed.
        assertNotSame(page, activity.getTopPage());
        assertNull(AppLinkRouter.getInstance().getApp("demo.broken"));
        assertNull(AppInstaller.getInstance().loadInstalled());
    }

    @Test
    public void installedAppsAreRegisteredAgainWhenTheAppStarts() throws Exception {
        installFromCentre("demo.gallery", 2);
        StubServer.stop();
        // Clearing the router's apps field through reflection leaves only the installed files, as
        // in a fresh start.
        clearField(AppLinkRouter.getInstance(), "apps");
        assertNull(AppLinkRouter.getInstance().getApp("demo.gallery"));

        // loadInstalled registers the app again from disk; with the server down, the photos page
        // can only come from that copy.
        AppLinkRouter.getInstance().loadInstalled();

        PageFragment page = open("magsite:?xid=demo.gallery&pid=photos");
        assertNotNull(find(page.getView(), com.z28j.magsite.reactpage.ImageListReactPageView.class));
    }

    // ---------------------------------------------------------------------------------------

    /** Opens a link the way a page link does (UrlOpener -> LinkDispatcher -> AppLinkRouter). */
    PageFragment open(String url) {
        // The third argument is false, and the intent this starts is read back from the
        // application shadow and must exist.
        UrlOpener.openUrl(activity, url, false);
        Intent pageIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(pageIntent);
        // The intent goes to the existing activity through newIntent, and the looper is then run
        // so the page is pushed before getTopPage reads it.
        controller.newIntent(pageIntent);
        shadowOf(Looper.getMainLooper()).idle();
        PageFragment page = activity.getTopPage();
        assertTrue(page instanceof MagSiteFragment);
        return page;
    }
}
