package com.z28j.adblock;

import android.net.Uri;

import com.z28j.adblock.FilterListParser.FilterList;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.setting.BrowserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * ABP rule syntax as the browser applies it: rules go into the user's custom list, the manager
 * indexes them, and a page's recorder asks about each sub-resource (as WebView interception does).
 */
@RunWith(RobolectricTestRunner.class)
public class FilterListParserTest {

    @Before
    public void setUp() {
        // Runs before every test, so blocking is on whatever a previous test left in the setting.
        BrowserSettings.adBlockOpen.setValue(true);
    }

    /**
     * Each line ends with "\n", the last one included. The reload makes the manager index the
     * stored text, and the blocks checks that follow depend on that.
     */
    private static void useRules(String... lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append("\n");
        }
        PreferenceStore.putString("filter://custom", sb.toString());
        AdBlockManager.getInstance().reload();
    }

    /**
     * A new recorder for each query, so nothing from an earlier page or request carries over.
     */
    private static boolean blocks(String pageUrl, String resourceUrl) {
        AdBlockRecorder recorder = new AdBlockRecorder();
        recorder.setPageUrl(pageUrl);
        return recorder.shouldBlockRequest(Uri.parse(resourceUrl), null);
    }

    @Test
    public void wildcardsAndAnchors() {
        // Worked cases: "*" spans "12" in "/banner/12/ad.png", but "/banner.png" has no "/ad" part
        // after it.
        useRules("/banner/*/ad", "|http://ads.", "swf|");
        assertTrue(blocks("http://site.example/", "http://site.example/banner/12/ad.png"));
        assertFalse(blocks("http://site.example/", "http://site.example/banner.png"));
        // "|" anchors at the start of the address
        assertTrue(blocks("http://site.example/", "http://ads.cdn.example/a.js"));
        assertFalse(blocks("http://site.example/", "http://site.example/?r=http://ads.cdn.example"));
        // a trailing "|" anchors at the end
        assertTrue(blocks("http://site.example/", "http://site.example/movie.swf"));
        // "?x=1" after "swf" breaks the end anchor.
        assertFalse(blocks("http://site.example/", "http://site.example/movie.swf?x=1"));
    }

    @Test
    public void domainAnchorAndSeparator() {
        // "||" matches the host or any subdomain on either scheme. "badads.example" fails because
        // no dot comes before "ads". "ads.example.net" fails because "." is not a separator for
        // "^".
        useRules("||ads.example^", "/ad^");
        assertTrue(blocks("http://site.example/", "http://ads.example/x.js"));
        assertTrue(blocks("http://site.example/", "https://cdn.ads.example/x.js"));
        assertFalse(blocks("http://site.example/", "http://badads.example/x.js"));
        assertFalse(blocks("http://site.example/", "http://ads.example.net/x.js"));
        // "^" is any separator or the end of the address, never a letter
        assertTrue(blocks("http://site.example/", "http://site.example/ad?x=1"));
        assertTrue(blocks("http://site.example/", "http://site.example/ad"));
        assertFalse(blocks("http://site.example/", "http://site.example/adx"));
    }

    @Test
    public void thirdPartyAndDomainOptions() {
        useRules("||tracker.example^$third-party", "/promo.$domain=news.example", "/pixel.$domain=~shop.example");
        assertTrue(blocks("http://news.example/", "http://tracker.example/t.js"));
        assertFalse(blocks("http://tracker.example/", "http://tracker.example/t.js"));
        assertTrue(blocks("http://www.news.example/", "http://cdn.example/promo.js"));
        assertFalse(blocks("http://other.example/", "http://cdn.example/promo.js"));
        assertTrue(blocks("http://other.example/", "http://cdn.example/pixel.gif"));
        assertFalse(blocks("http://shop.example/", "http://cdn.example/pixel.gif"));
    }

    @Test
    public void domainOptionWithAnExcludedSubdomain() {
        // "|" separates the domains. The excluded subdomain wins over its included parent, and a
        // page outside both lists is not blocked.
        useRules("/promo.$domain=news.example|~shop.news.example");
        assertTrue(blocks("http://news.example/", "http://cdn.example/promo.js"));
        assertFalse(blocks("http://shop.news.example/", "http://cdn.example/promo.js"));
        assertFalse(blocks("http://other.example/", "http://cdn.example/promo.js"));
    }

    @Test
    public void aBadRegexRuleKeepsTheRestOfTheList() {
        // The first line is a regex rule whose pattern does not compile. The second rule must
        // still block.
        useRules("/ad[/", "||ads.example^");
        assertTrue(blocks("http://site.example/", "http://ads.example/x.js"));
    }

    @Test
    public void addingRulesWithOneAlreadyListedAddsTheOthers() {
        // The list already holds the first of the two rules, so this checks that the duplicate
        // does not stop "||more.example^" from being added.
        useRules("||ads.example^");
        AdBlockManager.getInstance().addCustomRules(Arrays.asList("||ads.example^", "||more.example^"));
        assertTrue(blocks("http://site.example/", "http://more.example/x.js"));
    }

    @Test
    public void exceptionsWin() {
        // The "@@" exception clears the allowed path, while the blocking rule still covers every
        // other path on the host.
        useRules("||ads.example^", "@@||ads.example/allowed/");
        assertTrue(blocks("http://site.example/", "http://ads.example/other.js"));
        assertFalse(blocks("http://site.example/", "http://ads.example/allowed/x.js"));
    }

    @Test
    public void elementHidingByDomain() {
        // The www subdomain gets the news.example rules. "#@#" cancels the .kept rule, and
        // shop.example's rule belongs to another site.
        useRules("news.example##.sponsored", "news.example#@#.kept", "shop.example##.deal");
        String rules = AdBlockManager.getInstance().getHidingRules("http://www.news.example/a");
        assertTrue(rules, rules.contains(".sponsored"));
        assertFalse(rules, rules.contains(".kept"));
        assertFalse(rules, rules.contains(".deal"));
        assertFalse(AdBlockManager.getInstance().getHidingRules("http://other.example/").contains(".sponsored"));
    }

    @Test
    public void commentsAndBadLines() {
        // "!" lines give the header fields and notes. Blank lines and whitespace-only lines are
        // skipped, which leaves the two rule lines.
        FilterList list = FilterListParser.parseText("! Title: Stub\n! Version: 3\n! Expires: 12 hours\n\n   \n! just a note\n"
                + "/ws/*$websocket\n||ads.example^\n");
        assertEquals("Stub", list.title);
        assertEquals("3", list.version);
        // expiry below one day is raised to one day
        assertEquals(24 * 60 * 60 * 1000L, list.getExpiryMillis());
        // Both rule lines count here, the $websocket one included, even though blocking does not
        // apply it, as the next lines show.
        assertEquals(2, list.getRules().size());
        assertEquals(4 * 24 * 60 * 60 * 1000L, FilterListParser.parseText("! Expires: 4 days").getExpiryMillis());

        // a rule with an option the browser does not know is dropped, not applied
        useRules("/ws/*$websocket");
        assertFalse(blocks("http://site.example/", "http://site.example/ws/1"));
        // A file that cannot be read gives null, not an empty list.
        assertNull(FilterListParser.parseFile(new java.io.File("/nonexistent/list.txt")));
    }
}
