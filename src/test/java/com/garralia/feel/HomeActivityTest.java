package com.garralia.feel;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltera.webtab.WebTabManager;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.util.I18nUtils;
import com.z28j.rpc.RpcManager;
import com.z28j.setting.BrowserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** BrowserSettings keeps its values across tests of one run: each test starts as a first run. */
    @Before
    public void firstRun() {
        BrowserSettings.acceptedTerms.removeValue();
    }

    /**
     * setup() carries the activity through create, start and resume, so its overlay and bars can
     * be checked right away.
     */
    private static ActivityController<HomeActivity> start(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    @Test
    public void firstRunShowsTermsUntilAccepted() {
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        DisclaimerView overlay = activity.guideOverlay;
        assertNotNull(overlay);
        // The overlay is expected to sit directly on the activity's root view.
        assertSame(activity.getRootView(), overlay.getParent());

        ((CheckBox) overlay.findViewById(R.id.ha)).setChecked(false);
        // With ha unchecked before h_ is clicked, the terms count as accepted while statistics
        // stay off.
        overlay.findViewById(R.id.h_).performClick();

        assertNull(activity.guideOverlay);
        // Acceptance detaches the overlay and shows the nav and control bars; a second launch then
        // builds no overlay.
        assertNull(overlay.getParent());
        assertTrue(activity.tabManager.navBar.isShown());
        assertTrue(activity.tabManager.controlBar.isShown());
        assertTrue(BrowserSettings.acceptedTerms.getValue());
        assertFalse(BrowserSettings.acceptedStatistics.getValue());
        assertNull(start(new Intent(Intent.ACTION_MAIN)).get().guideOverlay);
    }

    @Test
    public void backWhileTermsShownLeavesTheApp() {
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        // While the terms are shown, back is consumed and closes the activity at once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnTheHomePageExitsOnlyWhenPressedTwice() {
        BrowserSettings.acceptedTerms.setValue(true);
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // On the home page the first press is consumed without finishing, and only the second
        // press finishes.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlineConfigArrivesFromTheServer() throws Exception {
        StubServer.start();
        final boolean[] arrived = {false};
        // Registered before the activity is built so that a config arriving during startup is not
        // missed; the listener sets arrived[0].
        EventListener listener = com.z28j.feel.webapp.Browser.listenForConfig(arrived);

        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        com.z28j.feel.webapp.Browser.waitForConfig(arrived);
        // After the config arrives, one second of looper time lets posted UI updates run before
        // the home grid labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertTrue(arrived[0]);
        assertTrue(shows(activity.getWindow().getDecorView(), "Wikipedia"));
        assertEquals("rpc.example", I18nUtils.getString("root/year_update/rpc_host"));
        assertTrue(I18nUtils.getString("root/month_update/default_home_webapps").contains("\"name\""));
        assertTrue(RpcManager.initialized);
        // Disabled so that the listener does not react to config events in later tests.
        listener.disable();
    }

    /** True when a TextView under view shows text (the home grid's app labels). */
    private static boolean shows(View view, String text) {
        // Depth-first text search like BrowsingTest.findText, but it only answers whether some
        // match exists.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void configTimeoutLeavesTheHomePageWithoutConfig() {
        StubServer.stop();
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);

        assertNull(I18nUtils.getString("root/year_update/webapp_version"));
        assertFalse(activity.isFinishing());
        assertEquals("page://home", activity.tabManager.webContext.getPageUrl());
    }

    @Test
    public void viewIntentOpensItsUrlInATab() {
        ActivityController<HomeActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        int tabsBefore = WebTabManager.getInstance().getAllTabs().size();

        // The VIEW intent is delivered to the running activity, and the looper is idled 500 ms
        // before the page is checked.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page")));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);

        assertEquals("https://example.org/page", controller.get().tabManager.webContext.getPageUrl());
        // The URL opens in a new tab, not in the current one.
        assertEquals(tabsBefore + 1, WebTabManager.getInstance().getAllTabs().size());
    }

    @Test
    public void sqLinkOpensItsPageThroughTheDispatcher() {
        ActivityController<HomeActivity> controller = start(new Intent(Intent.ACTION_MAIN));
        HomeActivity activity = controller.get();
        // The same dispatcher object comes back on each call.
        assertSame(activity.getLinkDispatcher(), activity.getLinkDispatcher());
        assertFalse(activity.getLinkDispatcher().dispatch("https://example.org/"));

        assertTrue(activity.getLinkDispatcher().dispatch("sq://history"));
        Application app = RuntimeEnvironment.getApplication();
        Intent pageIntent = shadowOf(app).getNextStartedActivity();
        controller.newIntent(pageIntent);

        assertTrue(activity.getTopPage() instanceof HistoryFragment);
    }
}
