/*
 * Helpers the search tests share. startHome starts the StubServer, boots HomeActivity under
 * Robolectric, waits for this boot's config, and then puts the search settings and
 * SearchEngineManager back to their defaults. The view helpers walk the tree depth first and
 * return the first match in child order. clickRow adds a walk through ListView adapters and then
 * climbs to a clickable parent. waitUntil keeps the main looper running while it polls, so work
 * posted by the app can happen. pageUrl reaches the shown page through private fields by way of
 * field.
 */
package com.meltera.search;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.feel.webview.WebViewController;
import com.garralia.feel.HomeActivity;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.util.I18nUtils;
import com.z28j.setting.BrowserSettings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the search tests: the started browser with the served config, finding views. */
final class SearchTesting {

    /** Starts the browser against the stand-in servers and waits until its config, with the engine list, is served. */
    static ActivityController<HomeActivity> startHome() throws Exception {
        StubServer.start();
        // The config of this boot is awaited, so its late arrival cannot load the start page mid-test.
        final boolean[] config = {false};
        EventListener listener = com.z28j.feel.webapp.Browser.listenForConfig(config);
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        com.z28j.feel.webapp.Browser.waitForConfig(config);
        // Only this boot's config is awaited, so the listener is disabled once the wait is over.
        listener.disable();
        // A missing engine list fails here, at boot, rather than in a later search assertion.
        assertNotNull(I18nUtils.getObject("root/half_year_update/search_engine_list", SearchEngineList.class));
        // settings are cached in statics that outlive a test; start each from the defaults
        BrowserSettings.setUseCustomSearch(false);
        BrowserSettings.setSearchEngine(null);
        BrowserSettings.searchHistory.setValue(true);
        BrowserSettings.noFootprint.setValue(false);
        // The engine manager and its stored history are cleared too, so searches made in an
        // earlier test do not show up in this one.
        SearchEngineManager.reset();
        SearchEngineManager.clearHistory();
        return controller;
    }

    /** The URL of the page the browser shows. */
    static String pageUrl(HomeActivity activity) throws Exception {
        // tabManager is looked up on HomeActivity itself, and webContext on the runtime class of
        // that object. If either field is renamed, getDeclaredField throws NoSuchFieldException.
        Object home = field(activity, HomeActivity.class, "tabManager");
        WebViewController web = (WebViewController) field(home, home.getClass(), "webContext");
        return web.getPageUrl();
    }

    /**
     * getDeclaredField sees only fields declared on type itself, not inherited ones, so type must
     * be the declaring class. A null owner reads a static field.
     */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Polls the condition, and between tries runs the main looper's queued work and sleeps 20 ms.
     * The test fails with "timed out" once more than 20000 ms have passed. For example, a
     * condition that turns true on its third check returns after two sleeps, about 40 ms.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs the work that the awaited change posted, so the caller sees its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the row (the nearest clickable parent) that shows the text; a list row scrolled out of
     * sight is taken from its list's adapter, as the list would build it.
     */
    static void clickRow(View root, String text) {
        // Shown TextViews are searched first; the adapters are searched only when none of them
        // matches.
        View view = findText(root, text);
        if (view == null) {
            view = findInLists(root, text);
        }
        assertNotNull("no row " + text, view);
        // Walks up from the text to the first ancestor that has a click listener, since the row
        // and not its label takes the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling lets the handlers the click posted run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For each shown ListView, every adapter position is built with no recycled view. The built
     * rows are not attached, so they are matched with shownOnly off, and a row counts only when it
     * has its own click listener. The walk also goes into each ListView's current children,
     * because a ListView is a ViewGroup.
     */
    private static View findInLists(View root, String text) {
        if (root instanceof ListView && root.isShown()) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && row.hasOnClickListeners() && findText(row, text, false) != null) {
                    return row;
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findInLists(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first instance of type in pre-order, counting root itself.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View root, String text) {
        return findText(root, text, true);
    }

    static TextView findText(View root, String text, boolean shownOnly) {
        // contentEquals compares characters against the CharSequence, so styled text still
        // matches. With shownOnly false, hidden and detached views are found as well.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && (!shownOnly || root.isShown())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
