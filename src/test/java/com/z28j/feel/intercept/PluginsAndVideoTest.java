/*
 * Robolectric tests for page plugins served through request interception, and for video sniffing.
 * The @Before step starts StubServer, clears tabs, sets the browsing settings and builds a
 * HomeActivity. It then polls for up to 20 s until the plugin bundle URL returns a non-empty body,
 * and only then loads a page. Tests fetch resources either through the current WebView's
 * WebViewClient.shouldInterceptRequest (request) or directly from PluginManager, read the body as
 * UTF-8 and check which plugin snippets it contains. The video tests feed JSON into the
 * SQInterface JavaScript interface and check the sorted video list, the nav bar button and the
 * player view.
 */
package com.z28j.feel.intercept;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.app.feel.webview.BrowsingTest;
import com.app.feel.webview.WebViewController;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.meltera.webtab.WebBrowser;
import com.meltera.webtab.WebTabManager;
import com.z28j.common.FontManager;
import com.z28j.feel.nvbar.NavBarView;
import com.z28j.feel.webview.resource.ResourceSniffer;
import com.z28j.mango.util.LocaleUtils;
import com.z28j.setting.BrowserSettings;
import com.z28j.video.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page plugins and video sniffing: plugins come with the online config from the stand-in
 * server; the page's requests for the plugin bundle are answered by the browser itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsAndVideoTest {

    private HomeActivity activity;
    private WebViewController web;

    @Before
    public void startWithConfig() throws Exception {
        StubServer.start();
        // Clearing tabs and setting the settings before building the activity lets it start from a
        // known state. Translation is off, so the base bundle has no translate plugin.
        WebTabManager.getInstance().deleteTabs(false);
        BrowserSettings.acceptedTerms.setValue(true);
        BrowserSettings.pageTranslate.setValue(false);
        BrowserSettings.autoDetectVideos.setValue(true);
        BrowserSettings.adBlockOpen.setValue(true);
        activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        WebBrowser browser = BrowsingTest.find(activity.getWindow().getDecorView(), WebBrowser.class);
        web = browser.getWebViewContext();
        // web is already assigned, so bundle goes through the WebView client here. If the bundle
        // stays empty for 20 s, the loop ends anyway and the tests then fail on content.
        long end = System.currentTimeMillis() + 20000;
        while (bundle("http://example.org/sq_root_js.js").isEmpty() && System.currentTimeMillis() < end) {
            BrowsingTest.idle();
        }
        browser.loadUrl("http://example.org/page");
        BrowsingTest.idle();
    }

    /**
     * Builds a minimal sub-frame GET request with no headers and no gesture, and hands it to the
     * WebViewClient installed on the current WebView. It returns that client's response, or null
     * when the request is not intercepted.
     */
    private WebResourceResponse request(String url) {
        final Uri uri = Uri.parse(url);
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return uri; }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebView view = web.getCurrentWebView2();
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request);
    }

    /**
     * example.org URLs go through the WebView client once web is set; any other URL goes straight
     * to PluginManager with the URL as page URL, an empty list and false. A null response becomes
     * "".
     */
    private String bundle(String url) throws Exception {
        WebResourceResponse response = url.startsWith("http://example.org/") && web != null ? request(url)
                : PluginManager.getInstance().interceptRequest(Uri.parse(url), url, new java.util.ArrayList<String>(), false);
        return response == null ? "" : read(response.getData());
    }

    /**
     * Reads in 4 KB chunks until read returns 0 or -1 and decodes the collected bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void pageAsksForThePluginBundle() throws Exception {
        // The bundle must contain the video and ad plugin code and the example.org site fix, with
        // no $SQDefaultBlockPathArray$ token left in it. With translation off it must have no
        // translate attribute, and it is served as text/javascript.
        String js = bundle("http://example.org/sq_root_js.js");

        assertTrue(js.contains("SQInterface.updateVideoInfoList"));
        assertTrue(js.contains("AdMarker.onBlock"));
        assertFalse(js.contains("$SQDefaultBlockPathArray$"));
        assertTrue(js.contains("data-sq-site-fix"));
        assertFalse(js.contains("data-sq-translate"));
        assertEquals("text/javascript", request("http://example.org/sq_root_js.js").getMimeType());
    }

    @Test
    public void translateToggleAddsTheTranslatePluginWithTheLanguage() throws Exception {
        // Turning the setting on alone is not asserted; the published event and the idle let
        // subscribers rebuild the bundles before the fetch.
        BrowserSettings.pageTranslate.setValue(true);
        com.z28j.mango.event.EventBus.getInstance().publish("EVENT_PAGE_TRANSLATE_CONFIG_UPDATE");
        BrowsingTest.idle();

        String js = bundle("http://example.org/sq_root_js.js");
        // Both the JS and the CSS bundle now carry the translate attribute, and the JS one also
        // carries the current language code.
        assertTrue(js.contains("'data-sq-translate', '" + LocaleUtils.getCurrentLanguage() + "'"));
        assertTrue(bundle("http://example.org/sq_root_css.css").contains("data-sq-translate"));
    }

    @Test
    public void pluginsMatchTheirHostsAndPaths() throws Exception {
        // A bundle for another host lacks the site fix, so that plugin is matched by host.
        WebResourceResponse other = PluginManager.getInstance().interceptRequest(Uri.parse("http://other.example/sq_root_js.js"),
                "http://other.example/", new java.util.ArrayList<String>(), false);
        assertFalse(read(other.getData()).contains("data-sq-site-fix"));

        // ads.js on example.org is answered with an empty body, while the same path on another
        // host and a plain page script are not intercepted at all (null).
        WebResourceResponse ads = request("http://example.org/ads.js");
        assertNotNull(ads);
        assertEquals("", read(ads.getData()));
        assertNull(PluginManager.getInstance().interceptRequest(Uri.parse("http://other.example/ads.js"),
                "http://other.example/", new java.util.ArrayList<String>(), false));
        assertNull(request("http://example.org/page.js"));
    }

    @Test
    public void fontsAreServedFromTheFontFolder() throws Exception {
        // Three bytes are written into FontManager's font folder; any request path with an
        // sq_fonts/ segment is served from that folder.
        File font = FontManager.fontFile("demo.ttf");
        font.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(font);
        out.write(new byte[] {1, 2, 3});
        out.close();

        WebResourceResponse response = request("http://example.org/x/sq_fonts/demo.ttf");
        // Bytes 1, 2 and 3 decode as three UTF-8 characters, so length 3 means the file was served
        // unchanged; a missing file gives no response.
        assertEquals(3, read(response.getData()).length());
        assertNull(request("http://example.org/x/sq_fonts/missing.ttf"));
    }

    @Test
    public void aVideoSniffedAgainAfterTheListIsClearedShowsAgain() throws Exception {
        WebView view = web.getCurrentWebView2();
        ResourceSniffer sniffer = (ResourceSniffer) shadowOf(view).getJavascriptInterface("SQInterface");
        // The clip is reported, the list is cleared, then the same src is reported again with
        // another sq_vid; it must reappear exactly once, so clearing also forgets seen sources.
        sniffer.updateVideoInfoList("{\"videoInfoList\":[{\"src\":\"http://example.org/clip.mp4\",\"type\":\"video\",\"sq_vid\":7}]}");
        BrowsingTest.idle();
        web.getNetLoger2().clear();
        BrowsingTest.idle();

        sniffer.updateVideoInfoList("{\"videoInfoList\":[{\"src\":\"http://example.org/clip.mp4\",\"type\":\"video\",\"sq_vid\":0}]}");
        BrowsingTest.idle();
        assertEquals(1, web.getNetLoger2().getSortedVideoInfos().size());
    }

    @Test
    public void sniffedVideoShowsTheBadgeAndOpensThePlayer() throws Exception {
        WebView view = web.getCurrentWebView2();
        ResourceSniffer sniffer = (ResourceSniffer) shadowOf(view).getJavascriptInterface("SQInterface");
        // what the video-detect plugin reports from the page
        sniffer.updateVideoInfoList("{\"videoInfoList\":[{\"src\":\"http://example.org/clip.mp4\",\"type\":\"video\",\"sq_vid\":0,\"duration\":30}]}");
        BrowsingTest.idle();

        assertEquals(1, web.getNetLoger2().getSortedVideoInfos().size());
        NavBarView navBar = BrowsingTest.find(activity.getWindow().getDecorView(), NavBarView.class);
        View videoButton = navBar.findViewById(R.id.g1);
        assertEquals(View.VISIBLE, videoButton.getVisibility());

        videoButton.performClick();
        BrowsingTest.idle();
        VideoPlayerView player = BrowsingTest.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        assertNotNull(player);
    }
}
