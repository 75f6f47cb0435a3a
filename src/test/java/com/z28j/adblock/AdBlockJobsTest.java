package com.z28j.adblock;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.feel.webview.WebViewController;
import com.garralia.feel.R;
import com.z28j.feel.adblock.AdMarkJsObject;
import com.z28j.feel.webapp.Browser;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.z28j.feel.webapp.Browser.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ad-block jobs from the running HomeActivity, with the filter lists served by stubs/. The
 * WebView engine is absent under Robolectric, so the tests play its part: they report the page
 * start and hand the page's sub-resource requests to the browser's WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockJobsTest {
    private static final String LIST = "http://filters.example/easylist.txt";

    private Browser b;
    private WebView view;
    private WebViewClient client;

    private void openPage(String url) throws Exception {
        BrowserSettings.adBlockOpen.setValue(true);
        b = Browser.start();
        // The manager outlives a test under Robolectric: load the lists of this boot's config afresh.
        AdBlockManager.getInstance().reload();
        waitUntil(() -> AdBlockManager.getInstance().findCustomFilter(LIST) != null);
        final WebViewController tab = b.home.getWebBrowser().getWebViewContext();
        b.home.getWebBrowser().loadUrl(url);
        waitUntil(() -> tab.getCurrentWebView2() != null);
        view = tab.getCurrentWebView2();
        client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
    }

    private WebResourceResponse request(final String url) {
        return client.shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    private static boolean isEmptyAnswer(WebResourceResponse r) {
        return r != null && r.getData() == null;
    }

    private static String text(WebResourceResponse r) throws Exception {
        InputStream in = r.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Network rules: a listed sub-resource gets an empty answer, exceptions pass, the badge counts; a whitelisted site loads unblocked. */
    @Test
    public void networkRulesBlockRequests() throws Exception {
        openPage("http://news.example/");
        assertTrue(isEmptyAnswer(request("http://ads.example/banner.js")));
        assertFalse(isEmptyAnswer(request("http://ads.example/allowed/ok.js")));
        assertNull(request("http://news.example/app.js"));
        assertEquals(2, AdBlockManager.getInstance().getBlockCount());

        AdBlockManager.getInstance().addWhiteListDomain("news.example");
        try {
            assertNull(request("http://ads.example/banner.js"));
        } finally {
            AdBlockManager.getInstance().removeWhiteListDomain("news.example");
        }
    }

    private static <T extends View> T findType(View root, Class<T> type) {
        return Browser.find(root, type);
    }

    /** The per-page rules dialog (touching the badge): this page's blocked requests, and its switch whitelists the site. */
    @Test
    public void perPageRulesDialog() throws Exception {
        openPage("http://news.example/");
        assertTrue(isEmptyAnswer(request("http://ads.example/banner.js")));
        java.lang.reflect.Field controller = com.garralia.feel.HomeFragment.class.getDeclaredField("homeController");
        controller.setAccessible(true);
        ((com.garralia.feel.MainPanelController) controller.get(b.home)).showAdblockRules();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "http://ads.example/banner.js"));
        findType(dialog, android.widget.CompoundButton.class).performClick();
        try {
            assertTrue(AdBlockManager.getInstance().isWhitelisted("news.example"));
            assertNull(request("http://ads.example/banner.js"));
        } finally {
            AdBlockManager.getInstance().removeWhiteListDomain("news.example");
        }
    }

    /** Element hiding: the page's plugin script carries the hiding selectors for its host. */
    @Test
    public void hidingRulesReachThePluginScript() throws Exception {
        openPage("http://news.example/story");
        // the plugin script text arrives from the online config on first use
        waitUntil(() -> text(request("http://news.example/sq_root_js.js")).contains("\".sponsored\""));
    }

    /** abp:subscribe link: info dialog, subscribe (which enables it), the list is downloaded and applied. */
    @Test
    public void subscribeThroughAbpLink() throws Exception {
        openPage("http://news.example/");
        final String extra = "http://filters.example/extra.txt";
        b.activity.getLinkDispatcher().dispatch("abp:subscribe?location=" + Uri.encode(extra) + "&title=Extra");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog info = ShadowDialog.getLatestDialog();
        View subscribe = findText(info.getWindow().getDecorView(), ResourceUtils.getString2(R.string.q6));
        assertNotNull(subscribe);
        subscribe.performClick();
        waitUntil(() -> AdBlockManager.getInstance().findSourceByUrl(extra) != null);
        waitUntil(() -> AdBlockManager.getInstance().findCustomFilter(extra) != null);
        assertEquals("2", AdBlockManager.getInstance().findCustomFilter(extra).version);
        assertTrue(AdBlockManager.getInstance().getFilterFile(extra).exists());
        // the next page load blocks what the list names and lets the rest pass
        b.home.getWebBrowser().loadUrl("http://news.example/next");
        client.onPageStarted(view, "http://news.example/next", null);
        assertTrue(isEmptyAnswer(request("http://cdn.example/popunder.js")));
        assertNull(request("http://cdn.example/lib.js"));
        // the same version again: nothing to update
        assertEquals(2, AdBlockManager.getInstance().checkUpdate(extra, AdBlockManager.getInstance().findCustomFilter(extra)));
    }

    /** Custom rules: added (as the resource page does), listed with hits on the rule page, deleted. */
    @Test
    public void customRulesOnTheRulePage() throws Exception {
        openPage("http://news.example/");
        AdBlockManager.getInstance().addCustomRules(Arrays.asList("||cdn.example/promo^"));
        assertTrue(isEmptyAnswer(request("http://cdn.example/promo/1.png")));

        final AdBlockRuleListFragment page = new AdBlockRuleListFragment();
        page.subscription = AdBlockManager.getInstance().findCustomFilter("filter://custom");
        b.home.pushPage(page);
        waitUntil(() -> page.getView() != null && page.getTitle().endsWith("(1)"));
        FilterListParser.Rule rule = page.subscription.getRules().get(0);
        assertEquals("||cdn.example/promo^", rule.rawText);
        assertEquals(Integer.valueOf(1), AdBlockManager.getInstance().hitCounts.get(rule.normalizedText));

        AdBlockManager.getInstance().removeCustomRules(Arrays.asList(rule));
        page.reloadRules();
        waitUntil(() -> page.getTitle().endsWith("(0)"));
        assertNull(request("http://cdn.example/promo/2.png"));
    }

    /** Ad marking saves the picked element as a hiding rule; skynet blocks other sites' hosts. */
    @Test
    public void adMarkAndSkynet() throws Exception {
        BrowserSettings.skynet.setValue(true);
        try {
            markAndBlock();
        } finally {
            BrowserSettings.skynet.setValue(false);
        }
    }

    private void markAndBlock() throws Exception {
        openPage("http://shop.example/");
        b.home.getWebBrowser().getWebViewContext().container.startAdMark();
        // the page's mark script reports the touched element through the AdMarker bridge
        ((AdMarkJsObject) shadowOf(view).getJavascriptInterface("AdMarker")).onTouchStart("div.deal-ad", 0, 0, 0.5f, 0.2f);
        waitUntil(() -> true);
        b.home.getWebBrowser().getWebViewContext().container.removeAdNodes();
        b.home.getWebBrowser().getWebViewContext().container.exitAdMark(true);
        waitUntil(() -> String.valueOf(AdBlockManager.getInstance().getHidingRules("http://shop.example/")).contains("div.deal-ad"));

        assertTrue(isEmptyAnswer(request("http://tracker.other/t.gif")));
        assertNull(request("http://img.shop.example/a.png"));
    }
}
