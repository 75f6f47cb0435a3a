package com.z28j.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garralia.feel.HomeActivity;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.settings.SettingItem2;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the started browser for the settings, theme, about and support tests: boots
 * HomeActivity past the first-run terms, pushes pages and taps list rows by their titles.
 */
public class Ui {

    /** Boots the browser; with online = true it waits until the served online config arrived. */
    public static HomeActivity start(boolean online) throws Exception {
        StubServer.start();
        BrowserSettings.acceptedTerms.setValue(true);
        final boolean[] config = {false};
        EventListener listener = com.z28j.feel.webapp.Browser.listenForConfig(config);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        if (online) {
            com.z28j.feel.webapp.Browser.waitForConfig(config);
        }
        listener.disable();
        idle();
        return activity;
    }

    /** Runs the main looper a little, letting background tasks post their results to it. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pushes the page as the app does and lets it build its views. */
    public static <T extends PageFragment> T push(HomeActivity activity, T page) {
        activity.pushPage(page);
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        return page;
    }

    /** Opens the home page's "more" menu (MoreMenuView) and taps the grid cell with this label. */
    public static void menu(HomeActivity activity, String label) {
        ((com.garralia.feel.HomeFragment) activity.getTopPage()).titleOrDefault();
        idle();
        MoreMenuView menu = find(activity.getWindow().getDecorView(), MoreMenuView.class);
        android.widget.GridView grid = find(menu, android.widget.GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            View labelView = cell.findViewById(com.garralia.feel.R.id.fl);
            if (labelView instanceof android.widget.TextView
                    && label.contentEquals(((android.widget.TextView) labelView).getText())) {
                grid.performItemClick(cell, i, i);
                shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    public static <T extends View> T find(View root, Class<T> type) {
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

    /** The settings item with this title on the page (null if none). */
    public static SettingItem2 item(PageFragment page, String title) {
        ListAdapter adapter = find(page.getView(), ListView.class).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SettingItem2 && title.equals(((SettingItem2) item).title)) {
                return (SettingItem2) item;
            }
        }
        return null;
    }

    /** The row view of the settings item with this title on the page (null if none). */
    public static View row(PageFragment page, String title) {
        ListView list = find(page.getView(), ListView.class);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SettingItem2 && title.equals(((SettingItem2) item).title)) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }

    /** Taps the row with this title (its switch, for a switch row). */
    public static void tap(PageFragment page, String title) {
        View row = row(page, title);
        if (row == null) {
            throw new AssertionError("no row " + title);
        }
        View sw = find(row, com.z28j.mango.switchbutton.SwitchButton.class);
        (sw != null ? sw : row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
