/*
 * Tests call the static methods of SearchEngineManager after startHome has built the home activity
 * with the served engine config. They cover the order in which search URLs are chosen, reading a
 * query back from result URLs, and the limits of search history.
 */
package com.meltera.search;

import com.z28j.setting.BrowserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.meltera.search.SearchTesting.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of SearchEngineManager, with the engines of the served config. */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineManagerTest {

    @Before
    public void setUp() throws Exception {
        startHome();
    }

    @Test
    public void searchUrlComesFromTheCustomTemplateElseTheEngineElseTheFallback() {
        BrowserSettings.setSearchEngine("root/half_year_update/search_engine_google");
        // Reset is called right after the engine setting changes, so the calls below use that
        // engine.
        SearchEngineManager.reset();
        // Form encoding turns the space into "+" and "&" into "%26".
        assertEquals("https://www.google.com/search?q=red+fox%26co", SearchEngineManager.buildSearchUrl("red fox&co"));
        assertEquals("Google", SearchEngineManager.getCurrentEngineName());

        BrowserSettings.setCustomSearch("http://find.example/?q=%s");
        BrowserSettings.setUseCustomSearch(true);
        // A template that holds "%s" has it replaced by the encoded query.
        assertEquals("http://find.example/?q=red+fox", SearchEngineManager.buildSearchUrl("red fox"));

        BrowserSettings.setCustomSearch("");
        // An empty template with custom search still on gives the fallback engine's URL, not the
        // engine chosen above.
        assertEquals("https://m.baidu.com/s?word=red+fox", SearchEngineManager.buildSearchUrl("red fox"));
    }

    @Test
    public void theQueryIsReadBackFromAResultPageUrl() {
        // The query parameter is found at any position, and %20 and "+" both decode to a space.
        assertEquals("red fox", SearchEngineManager.extractQuery("https://m.baidu.com/s?pn=2&word=red%20fox"));
        assertEquals("red fox", SearchEngineManager.extractQuery("https://www.google.com/search?hl=en&q=red+fox"));
        // A known host on a different path, an unknown host, and a URL without a query all give
        // null.
        assertNull(SearchEngineManager.extractQuery("https://www.google.com/maps?q=paris"));
        assertNull(SearchEngineManager.extractQuery("https://example.org/s?word=x"));
        assertNull(SearchEngineManager.extractQuery("https://m.baidu.com/s"));
    }

    @Test
    public void historyHoldsTenWordsNewestFirstWithoutRepeats() {
        // Twelve adds: "a" drops out when "k" makes an eleventh word, and the second "c" moves to
        // the front instead of repeating.
        for (String word : Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "c")) {
            SearchEngineManager.addSearchHistory(word);
        }
        assertEquals(Arrays.asList("c", "k", "j", "i", "h", "g", "f", "e", "d", "b"),
                SearchEngineManager.getHistory().items);

        // With history turned off the add is ignored, so "c" stays first.
        BrowserSettings.searchHistory.setValue(false);
        SearchEngineManager.addSearchHistory("z");
        assertEquals("c", SearchEngineManager.getHistory().items.get(0));
    }
}
