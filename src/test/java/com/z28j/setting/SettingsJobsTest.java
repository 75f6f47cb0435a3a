/*
 * Reaches settings pages the way a user does, from the settings home opened through the "more"
 * menu and then a row on it. It checks that rows change stored settings and their visible effects:
 * the window's full-screen flag, browsing switches, clearing only the chosen stores, a confirmed
 * language switch, a per-site user agent, withdrawing consent and the custom search template.
 * Ui.tap clicks a row's switch if it has one, otherwise the row itself, and then runs the main
 * looper. restoreDefaults removes the stored value of each model the tests change. acceptedTerms
 * is not in that list, and Ui.start sets it to true again for each test.
 */
package com.z28j.setting;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.meltera.search.SearchEngineManager;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.mango.R2;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.config.UAModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings pages from the home settings page, clear data, language and per-site UA.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @org.junit.After
    public void restoreDefaults() {
        // Settings models cache their values for the process; later tests expect the defaults.
        for (com.z28j.setting.config.ConfigModel<?> model : new com.z28j.setting.config.ConfigModel<?>[]{
                BrowserSettings.fullScreen, BrowserSettings.keepLastPage, BrowserSettings.noFootprint,
                BrowserSettings.searchHistory, BrowserSettings.customLocale, BrowserSettings.userAgent,
                BrowserSettings.acceptedStatistics, BrowserSettings.clearWebCache, BrowserSettings.clearFormData,
                BrowserSettings.clearHistory, BrowserSettings.clearCookies, BrowserSettings.clearPassword,
                BrowserSettings.clearSearchHistory, BrowserSettings.clearFilesCache}) {
            model.removeValue();
        }
    }

    private static String s(int id) {
        return ResourceUtils.getString2(id);
    }

    /** Opens the settings home page from the "more" menu, then the named page from it. */
    private static SettingListFragment open(HomeActivity activity, String rowTitle) {
        Ui.menu(activity, s(R.string.tg));
        PageFragment home = activity.getTopPage();
        // Checking the default title here makes a wrong menu label fail at this step instead of as
        // a missing row later; the cast requires the top page to be a SettingListFragment.
        assertEquals("HomeSettingFragment", ((SettingListFragment) home).getDefaultTitle());
        Ui.tap(home, rowTitle);
        // The row tap pushes the chosen page, so the new top page is the one returned.
        return (SettingListFragment) activity.getTopPage();
    }

    @Test
    public void generalPageFullScreenSwitchReachesTheWindow() throws Exception {
        HomeActivity activity = Ui.start(false);
        // Starting from false means the first tap must switch full screen on and the second must
        // switch it off again.
        BrowserSettings.fullScreen.setValue(false);
        SettingListFragment general = open(activity, s(R.string.ti));
        assertEquals("GeneralSettingFragment", general.getDefaultTitle());

        Ui.tap(general, s(R.string.td));

        assertTrue(BrowserSettings.fullScreen.getValue());
        // The flag is tested by masking: any nonzero result of flags & FLAG_FULLSCREEN means it is
        // set, and 0 after the second tap means it was cleared.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Ui.tap(general, s(R.string.td));
        assertFalse(BrowserSettings.fullScreen.getValue());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void browsePageSwitchesStoreTheirSettings() throws Exception {
        HomeActivity activity = Ui.start(false);
        // Both values start false, so one tap on each row must turn it on.
        BrowserSettings.setDoNotTrack(false);
        BrowserSettings.keepLastPage.setValue(false);
        SettingListFragment browse = open(activity, s(R.string.a3));

        Ui.tap(browse, s(R.string.az));
        Ui.tap(browse, s(R.string.te));

        assertTrue(BrowserSettings.isDoNotTrack());
        assertTrue(BrowserSettings.keepLastPage.getValue());
    }

    /**
     * Sets all seven clear-data choices so a test starts from a known selection whatever an
     * earlier test left; only history and search history come from the arguments, so choose(true,
     * false) ticks history alone.
     */
    private static void choose(boolean history, boolean searchHistory) {
        BrowserSettings.clearWebCache.setValue(false);
        BrowserSettings.clearFormData.setValue(false);
        BrowserSettings.clearHistory.setValue(history);
        BrowserSettings.clearCookies.setValue(false);
        BrowserSettings.clearPassword.setValue(false);
        BrowserSettings.clearSearchHistory.setValue(searchHistory);
        BrowserSettings.clearFilesCache.setValue(false);
    }

    @Test
    public void clearDataEmptiesTheChosenStoreOnly() throws Exception {
        HomeActivity activity = Ui.start(false);
        // noFootprint is off so the saved visit is kept; the more-menu test shows that visits are
        // dropped when it is on.
        BrowserSettings.noFootprint.setValue(false);
        BrowserSettings.searchHistory.setValue(true);
        HistoryManager.getInstance().saveHistory("http://a.example/", "A", false, 0, 0);
        SearchEngineManager.addSearchHistory("kittens");
        choose(true, false);
        SettingListFragment clear = open(activity, s(R.string.a_));

        Ui.tap(clear, s(R.string.a8));

        assertTrue(HistoryManager.getInstance().getAllHistory().isEmpty());
        // With only history chosen, the search term added above must still be the first
        // search-history item after clearing.
        assertEquals("kittens", SearchEngineManager.getHistory().items.get(0));
    }

    @Test
    public void clearDataCheckRowsChooseTheStores() throws Exception {
        HomeActivity activity = Ui.start(false);
        BrowserSettings.noFootprint.setValue(false);
        BrowserSettings.searchHistory.setValue(true);
        HistoryManager.getInstance().saveHistory("http://b.example/", "B", false, 0, 0);
        SearchEngineManager.addSearchHistory("puppies");
        int history = HistoryManager.getInstance().getAllHistory().size();
        choose(true, false);
        SettingListFragment clear = open(activity, s(R.string.a_));

        // Untick history, tick search history, then clear.
        Ui.tap(clear, s(R.string.ad));
        Ui.tap(clear, s(R.string.af));
        Ui.tap(clear, s(R.string.a8));

        assertFalse(BrowserSettings.clearHistory.getValue());
        // A positive count makes the unchanged-size check meaningful, because an empty history
        // would pass it even if the untick did nothing.
        assertTrue(history > 0);
        assertEquals(history, HistoryManager.getInstance().getAllHistory().size());
        // A null item list and an empty one both count as cleared search history.
        assertTrue(SearchEngineManager.getHistory().items == null || SearchEngineManager.getHistory().items.isEmpty());
    }

    @Test
    public void languageChoiceRestartsHomeInIt() throws Exception {
        HomeActivity activity = Ui.start(false);
        // Starting from 0 lets the final check show that the language choice stored index 1.
        BrowserSettings.customLocale.setValue(0);
        SettingListFragment general = open(activity, s(R.string.ti));
        Ui.tap(general, s(R.string.oh));
        PageFragment language = activity.getTopPage();

        // Only the page's rows refer to the language group; a collection must not take it away.
        System.gc();
        Ui.tap(language, "中文 (简体)");
        Dialog dialog = Ui.latestDialog();
        assertTrue(dialog.isShowing());
        // The language row opens a confirm dialog; its right button accepts, and idle runs the
        // resulting work before the checks.
        dialog.findViewById(R2.Id.dialog_alert_Button_right).performClick();
        Ui.idle();

        assertEquals(1, (int) BrowserSettings.customLocale.getValue(activity));
        // The language is read from the application context's configuration, so the change must
        // reach the application resources, not just the activity.
        assertEquals("zh", activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void uaPageSetsTheSitesOwnUserAgent() throws Exception {
        HomeActivity activity = Ui.start(false);
        BrowserSettings.userAgent.setValue(0);
        // Built directly with a tabId so the page edits the setting of the site "ua.example"
        // rather than the global one.
        SettingListFragment ua = SettingListFragment.newInstance("UaSettingFragment");
        ua.tabId = "ua.example";
        Ui.push(activity, ua);

        Ui.tap(ua, UAModel.getName(2));

        UAModel site = SiteConfigManager.getInstance().getUaModel("ua.example");
        assertEquals(2, (int) site.getValue());
        assertNotNull(site.getUAContent());
        assertTrue(site.getUAContent().contains("iPhone"));
        // The global user agent stays at 0 with no UA content, so the per-site choice does not
        // leak into the browser-wide setting.
        assertEquals(0, (int) BrowserSettings.userAgent.getValue());
        assertNull(BrowserSettings.userAgent.getUAContent());
    }
    @Test
    public void withdrawingConsentClosesTheBrowser() throws Exception {
        HomeActivity activity = Ui.start(false);
        SettingListFragment terms = open(activity, s(R.string.oj));

        Ui.tap(terms, s(R.string.s7));
        // The row asks for confirmation; after the right button both consent settings read false
        // and the activity is finishing.
        Ui.latestDialog().findViewById(R2.Id.dialog_alert_Button_right).performClick();

        assertFalse(BrowserSettings.acceptedTerms.getValue());
        assertFalse(BrowserSettings.acceptedStatistics.getValue());
        assertTrue(activity.isFinishing());
    }

    /**
     * Taps the ao row, types the template into the first EditText found in the dialog that opens,
     * clicks the view whose text is string q6, then idles so the result is applied before the
     * caller checks it.
     */
    private static void typeCustomSearch(SettingListFragment page, String template) {
        Ui.tap(page, s(R.string.ao));
        View root = Ui.latestDialog().getWindow().getDecorView();
        Ui.find(root, android.widget.EditText.class).setText(template);
        clickText(root, s(R.string.q6));
        Ui.idle();
    }

    /**
     * Uses the same depth-first walk as the more-menu test: every matching TextView is clicked,
     * not just the first.
     */
    private static void clickText(View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    @Test
    public void customSearchNeedsATemplateWithThePlaceholder() throws Exception {
        // Started online so the served config has arrived before the search-engine page is built.
        HomeActivity activity = Ui.start(true);
        BrowserSettings.setUseCustomSearch(false);
        SettingListFragment engines = SettingListFragment.newInstance("SearchEngineSettingFragment");
        Ui.push(activity, engines);

        typeCustomSearch(engines, "https://find.example/?q=");
        // A template without %s is rejected, so custom search stays off.
        assertFalse(BrowserSettings.isUseCustomSearch());

        typeCustomSearch(engines, "https://find.example/?q=%s");
        assertTrue(BrowserSettings.isUseCustomSearch());
        // With %s present the template is accepted and stored exactly as typed.
        assertEquals("https://find.example/?q=%s", BrowserSettings.getCustomSearch());
    }
}
