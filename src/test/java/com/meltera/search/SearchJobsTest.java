/*
 * Tests exercise search end to end in a home activity built by startHome, with find, clickRow,
 * field, pageUrl and waitUntil statically imported from SearchTesting. Settings pages are driven
 * by clicking rows by their label, searches arrive as intents delivered to the ActivityController,
 * and results are read from the page URL, the hidden WebView's shadow and the history manager.
 */
package com.meltera.search;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.UrlOpener;
import com.z28j.feel.history.HistoryItem;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.nvbar.NvUrlView;
import com.z28j.feel.nvbar.SuggestBar;
import com.z28j.feel.nvbar.Suggestion;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.setting.BrowserSettings;
import com.z28j.setting.SettingListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.meltera.search.SearchTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search engines from the served config, the search page, search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void theEngineChosenInSettingsIsTheOneSearchesUse() throws Exception {
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity activity = controller.get();
        // The engine list is pushed as a settings page and idled so its rows exist before clickRow
        // looks for one by label.
        activity.pushPage(SettingListFragment.newInstance("SearchEngineSettingFragment"));
        shadowOf(Looper.getMainLooper()).idle();

        clickRow(activity.getWindow().getDecorView(), "Google");
        // The search intent carries the words in the "query" extra; idleFor advances the looper
        // clock so delayed work also runs.
        controller.newIntent(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "red fox"));
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);

        assertEquals("root/half_year_update/search_engine_google", BrowserSettings.getSearchEngine());
        assertEquals("https://www.google.com/search?q=red+fox", pageUrl(activity));
    }

    @Test
    public void aCustomSearchTemplateMustHoldThePlaceholder() throws Exception {
        HomeActivity activity = startHome().get();
        activity.pushPage(SettingListFragment.newInstance("SearchEngineSettingFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        // The row with the R.string.ao label opens the template editor dialog.
        clickRow(activity.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.ao));
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText template = find(editor.getWindow().getDecorView(), EditText.class);
        String ok = RuntimeEnvironment.getApplication().getString(R.string.q6);

        template.setText("http://find.example/?q=");
        clickRow(editor.getWindow().getDecorView(), ok);
        assertFalse(BrowserSettings.isUseCustomSearch());
        // A template without "%s" leaves custom search off and another dialog is shown on top of
        // the editor.
        assertNotSame(editor, ShadowDialog.getLatestDialog());

        template.setText("http://find.example/?q=%s");
        clickRow(editor.getWindow().getDecorView(), ok);
        assertTrue(BrowserSettings.isUseCustomSearch());
        // The accepted template is used at once for built URLs.
        assertEquals("http://find.example/?q=red+fox", SearchEngineManager.buildSearchUrl("red fox"));
    }

    @Test
    public void theSearchPageShowsTheEngineTipsAndOpensTheResult() throws Exception {
        ActivityController<HomeActivity> controller = startHome();
        final HomeActivity activity = controller.get();
        String link = "search://root/half_year_update/search_engine_baidu";
        // openUrl starts an activity; the next started intent is fed back to the same controller
        // so this activity handles the link.
        UrlOpener.openUrl(activity, link, false);
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        final SearchFragment page = (SearchFragment) activity.getTopPage();
        final SearchEngineNavView nav = find(page.getView(), SearchEngineNavView.class);
        // The engine's entries load asynchronously, so the test waits for all three.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return nav.getAdapter().getCount() == 3;
            }
        });
        assertEquals("Baidu", page.getTitle());
        assertEquals("News", nav.getNav(0).title);

        EditText input = find(page.getView(), EditText.class);
        input.requestFocus();
        input.setText("wea");
        // Reflection reaches the private webBridge of the page and then the WebView inside that
        // controller.
        final WebView hidden = (WebView) field(field(page, SearchFragment.class, "webBridge"),
                com.z28j.webctrl.WebViewController.class, "webView");
        assertEquals("file:///android_asset/JsWebSearchEngien.html", shadowOf(hidden).getLastLoadedUrl());
        // Typing sends the tips request through JavaScript in the hidden WebView; the test waits
        // until the script holds the expected tip.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                String js = shadowOf(hidden).getLastEvaluatedJavascript();
                return js != null && js.contains("weather radar");
            }
        });
        assertTrue(shadowOf(hidden).getLastEvaluatedJavascript().contains("jsbridge://app.search/onTips"));

        // what the tips script does in a real WebView: navigate to the bridge URL with the tips
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "jsbridge://app.search/onTips?args="
                + URLEncoder.encode("{\"tips\":[\"weather\",\"weather radar\"]}", "UTF-8")));
        shadowOf(Looper.getMainLooper()).idle();
        SearchEngineTipsView tips = find(page.getView(), SearchEngineTipsView.class);
        // Once tips arrive the tips list shows, holding both tips, and the engine entries are
        // hidden.
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(2, tips.getAdapter().getCount());
        assertEquals(View.GONE, nav.getVisibility());

        // Position 1 is "weather radar"; the result page opens through another started intent.
        tips.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // The space in the tip becomes "+" in the engine's result URL.
        assertEquals("https://m.baidu.com/s?word=weather+radar", pageUrl(activity));
        assertNotSame(page, activity.getTopPage());
        boolean saved = false;
        for (HistoryItem item : HistoryManager.getInstance().getAllHistory()) {
            saved |= link.equals(item.getUrl());
        }
        assertTrue(saved);
    }

    @Test
    public void searchHistoryKeepsTheLastTenWordsUntilClearedInSettings() throws Exception {
        HomeActivity activity = startHome().get();
        // Twelve result-page URLs are saved; search history is built from the words in them.
        for (int i = 1; i <= 12; i++) {
            HistoryManager.getInstance().saveHistory("https://m.baidu.com/s?word=w" + i, "w" + i, false, 0, 0);
        }
        // The word saved while noFootprint is on must not enter search history; the setting is
        // switched back right after.
        BrowserSettings.noFootprint.setValue(true);
        HistoryManager.getInstance().saveHistory("https://m.baidu.com/s?word=secret", "secret", false, 0, 0);
        BrowserSettings.noFootprint.setValue(false);

        // Newest first and capped at ten, so w1 and w2 are gone.
        assertEquals(Arrays.asList("w12", "w11", "w10", "w9", "w8", "w7", "w6", "w5", "w4", "w3"),
                SearchEngineManager.getHistory().items);

        // the address bar lists them when it gets the focus with nothing typed
        EditText bar = find(find(activity.getWindow().getDecorView(), NvUrlView.class), EditText.class);
        bar.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ListView shown = find(find(activity.getWindow().getDecorView(), SuggestBar.class), ListView.class);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < shown.getAdapter().getCount(); i++) {
            words.add(((Suggestion) shown.getAdapter().getItem(i)).text);
        }
        // The list in the message shows the words on failure; w12 must come before w3.
        assertTrue(words.toString(), words.indexOf("w12") >= 0 && words.indexOf("w12") < words.indexOf("w3"));
        bar.clearFocus();

        activity.pushPage(SettingListFragment.newInstance("ClearSettingFragment"));
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the rows with labels R.string.af and then R.string.a8 on the clear-data page
        // clears search history.
        clickRow(activity.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.af));
        clickRow(activity.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.a8));

        assertEquals(null, SearchEngineManager.getHistory().items);
        // The stored preference is left as an empty string instead of being removed.
        assertEquals("", PreferenceStore.getString("SEARCH_HISTORY_KEY", (String) null));
    }
}
