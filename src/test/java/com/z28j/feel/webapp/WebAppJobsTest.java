/*
 * Drives web-app flows end to end inside a started Browser: editing the home grid, subscribing
 * from the discovery pages, making and editing a tile, opening a category from the home pager, and
 * filtering by a black list. Each test starts its own Browser and then polls with waitUntil before
 * touching child views, because adapters and pages fill in asynchronously. homeAppNames reads the
 * shared WebAppSubscriptionManager singleton, so assertions on order or membership check the app
 * list the manager holds rather than what the grid draws. touch sends synthetic motion events
 * straight to the grid's onTouchEvent to drive a drag.
 */
package com.z28j.feel.webapp;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.app.feel.webview.SingleWebFragment;
import com.garralia.feel.R;
import com.z28j.db.dao.WebApp;
import com.z28j.feel.navigation.CategoryPanel;
import com.z28j.setting.BrowserSettings;
import com.z28j.views.CategoryListView;
import com.z28j.widget.HomeGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.z28j.feel.webapp.Browser.find;
import static com.z28j.feel.webapp.Browser.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Web app jobs, each from the running HomeActivity with the config served by stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppJobsTest {

    /**
     * Collects names in the order getAllApps returns them, so the list assertions compare order as
     * well as membership; after the drag below, Weather must come first.
     */
    private static List<String> homeAppNames() {
        List<String> names = new ArrayList<>();
        for (WebApp app : WebAppSubscriptionManager.getInstance().getAllApps()) {
            names.add(app.getName());
        }
        return names;
    }

    /**
     * Builds one event at the centre of target in the grid's coordinates, because getLeft and
     * getTop are relative to the parent; a 100-wide cell at left 200 gives x = 250. Down time and
     * event time are the same, and the event is recycled after dispatch because MotionEvent.obtain
     * takes it from a pool.
     */
    private static void touch(View grid, int action, View target) {
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0);
        grid.onTouchEvent(ev);
        ev.recycle();
    }

    /** Home grid: defaults seeded, long press + drag + delete + done keeps the order, tap opens. */
    @Test
    public void homeGridEditAndOpen() throws Exception {
        final Browser b = Browser.start();
        final HomeGridView grid = find(b.home.getWebBrowser(), HomeGridView.class);
        // Waits for the four seeded defaults to be laid out, because getChildAt returns null for
        // positions that have no child yet.
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        assertEquals(Arrays.asList("Wikipedia", "News", "Weather", "Maps"), homeAppNames());

        // long press "Weather", drag it onto the first cell, lift
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 2);
        // The long click must put the grid into drag mode, or the move and up events that follow
        // would not be treated as a drag.
        assertTrue(grid.isDragging());
        // Moving onto cell 0 and lifting there drops Weather at the first position, so Wikipedia
        // and News each shift right by one.
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(0));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(0));
        assertFalse(grid.isDragging());
        // The drop rebuilds the children, so the test waits for four again before it reads cell 3.
        waitUntil(() -> grid.getChildCount() == 4);
        // delete "Maps" with its badge, then "done"
        View badge = grid.getChildAt(3).findViewById(R.id.j2);
        // Asserting visibility first makes sure the click below lands on a shown view.
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        // The list is read only after onPause, and the expected order shows the drag and the
        // removal together: Weather first, then Wikipedia and News, with Maps gone.
        b.home.getWebBrowser().onPause();
        waitUntil(() -> homeAppNames().equals(Arrays.asList("Weather", "Wikipedia", "News")));

        waitUntil(() -> grid.getChildCount() == 3);
        // Cell 0 now holds Weather, so tapping it must load the Weather URL in the browser's web
        // view.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        waitUntil(() -> "https://weather.example/".equals(b.home.getWebBrowser().getWebViewContext().getPageUrl()));
    }

    /** Discovery: sq://discovery, a category, subscribe (once only), open an app. */
    @Test
    public void discoverSubscribeAndOpen() throws Exception {
        final Browser b = Browser.start();
        b.activity.getLinkDispatcher().dispatch("sq://discovery");
        // The test waits for the discovery page only after the intent started by the dispatch has
        // been delivered back to the activity.
        b.deliverStartedIntent();
        waitUntil(() -> b.activity.getTopPage() instanceof WebAppHomeFragment);
        final CategoryListView categories = find(b.activity.getTopPage().getView(), CategoryListView.class);
        // The served config gives two categories; the first one opens a list of two apps.
        waitUntil(() -> categories.getChildCount() == 2);
        categories.getChildAt(0).performClick();
        waitUntil(() -> b.activity.getTopPage() instanceof WebAppListFragment);
        final ListView list = find(b.activity.getTopPage().getView(), ListView.class);
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // "News" is already on the home grid: it cannot be subscribed twice
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.iy).isEnabled());
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(row.findViewById(R.id.iy).isEnabled());
        row.findViewById(R.id.iy).performClick();
        // Subscribing is asynchronous, so the test polls the manager's subscribed ids rather than
        // the row.
        waitUntil(() -> WebAppSubscriptionManager.getInstance().getSubscribedIds().contains("dailynews"));
        // Rows are built fresh by getView, so a new row for index 1 now shows the same disabled
        // state as row 0 did.
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.iy).isEnabled());

        // This reuses the row built before subscribing; clicking this view opens the app in a
        // SingleWebFragment.
        row.findViewById(R.id.j1).performClick();
        waitUntil(() -> b.activity.getTopPage() instanceof SingleWebFragment);
    }

    /** Make a text tile with a served theme, then edit it from the grid. */
    @Test
    public void makeAndEditTile() throws Exception {
        final Browser b = Browser.start();
        final MakeWebAppFragment page = new MakeWebAppFragment();
        b.home.pushPage(page);
        waitUntil(() -> page.getView() != null && page.getView().getWidth() > 0);
        View root = page.getView();
        ((android.widget.EditText) root.findViewById(R.id.bl)).setText("https://notes.example/");
        ((android.widget.EditText) root.findViewById(R.id.bk)).setText("Notes");
        ((android.widget.EditText) root.findViewById(R.id.bn)).setText("N");
        // The three fields are filled before the right button's listener runs, and the listener is
        // called with a null view.
        page.getRightButton().listener.onClick(null);
        waitUntil(() -> homeAppNames().contains("Notes"));
        // made stays null if no app is named Notes; if there are several, the loop keeps the last
        // match.
        WebApp made = null;
        for (WebApp app : WebAppSubscriptionManager.getInstance().getAllApps()) {
            if ("Notes".equals(app.getName())) {
                made = app;
            }
        }
        // A made tile gets the CUSTOM category and the served theme colour, written as ARGB hex.
        assertEquals("CUSTOM", made.getCategory());
        assertEquals("#FF2E86C1", made.getBgcolor());
        assertTrue(made.getIconurl().startsWith("file://"));
        assertTrue(new java.io.File(made.getIconurl().substring(7)).exists());

        final MakeWebAppFragment edit = new MakeWebAppFragment();
        // setWebApp is called before pushPage, so the form opens pre-filled with the tile's
        // current name.
        edit.setWebApp(made);
        b.home.pushPage(edit);
        waitUntil(() -> edit.getView() != null && edit.getView().getWidth() > 0);
        assertEquals("Notes", ((android.widget.EditText) edit.getView().findViewById(R.id.bk)).getText().toString());
        ((android.widget.EditText) edit.getView().findViewById(R.id.bk)).setText("My notes");
        edit.getRightButton().listener.onClick(null);
        // The edit renames the tile in place: the new name appears and the old one is gone, rather
        // than a second tile being added.
        waitUntil(() -> homeAppNames().contains("My notes") && !homeAppNames().contains("Notes"));
    }

    /** The home pager's second page: a category from the panel opens its list page. */
    @Test
    public void categoryPanelOpensList() throws Exception {
        // showHomeMore is a shared static setting, so the finally block sets it back to false to
        // keep it from leaking into later tests.
        BrowserSettings.showHomeMore.setValue(true);
        try {
            openFromPanel();
        } finally {
            BrowserSettings.showHomeMore.setValue(false);
        }
    }

    private void openFromPanel() throws Exception {
        final Browser b = Browser.start();
        // After the setting change and this refresh, the pager is expected to hold two pages.
        b.home.getWebBrowser().refresh();
        // swipe to the pager's second page
        final android.support.v4.view.ViewPager pager = find(b.home.getWebBrowser(), android.support.v4.view.ViewPager.class);
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        // Passing false skips the smooth scroll, so the second page is selected without any
        // animation running.
        pager.setCurrentItem(1, false);
        waitUntil(() -> find(b.home.getWebBrowser(), CategoryPanel.class) != null);
        CategoryPanel panel = find(b.home.getWebBrowser(), CategoryPanel.class);
        // as WebBrowser does each time the home page shows
        panel.refresh();
        final CategoryListView categories = find(panel, CategoryListView.class);
        waitUntil(() -> categories.getChildCount() == 2);
        // Clicks the second category this time, where the discovery test clicks the first.
        categories.getChildAt(1).performClick();
        waitUntil(() -> b.activity.getTopPage() instanceof WebAppListFragment);
    }

    /** Apps whose id is on the served black list are left out on a listed device. */
    @Test
    public void blacklistedAppsAreLeftOut() throws Exception {
        final Browser b = Browser.start();
        // The private static blackState is set through reflection to 1 for this test, and the
        // finally block puts it back to -1 so the static does not carry over to other tests.
        java.lang.reflect.Field state = com.z28j.common.BlackListChecker.class.getDeclaredField("blackState");
        state.setAccessible(true);
        state.setInt(null, 1);
        try {
            com.z28j.gson.model.WebAppCategoryInfo tools = new com.z28j.gson.model.WebAppCategoryInfo();
            // This category id names the served list the page loads.
            tools.id = "root/month_update/webapp_list_tools";
            final WebAppListFragment page = new WebAppListFragment();
            page.setCategory(tools);
            b.home.pushPage(page);
            // Waits for a non-empty adapter so that the count below is taken after loading has
            // finished, not before.
            waitUntil(() -> page.getView() != null && find(page.getView(), ListView.class).getAdapter().getCount() > 0);
            ListView shown = find(page.getView(), ListView.class);
            // Of the served tools list, only calc remains once the black-listed ids are dropped.
            assertEquals(1, shown.getAdapter().getCount());
            assertEquals("calc", ((com.z28j.gson.model.WebAppInfo) shown.getAdapter().getItem(0)).id);
        } finally {
            state.setInt(null, -1);
        }
    }
}
