/*
 * Drives the browser's page tools end to end under Robolectric. Each test starts HomeActivity on
 * one page, feeding the page's start and full progress by hand to the WebView's clients, then
 * opens the toolbox grid and taps an item found by its type. The assertions read back what each
 * tool leaves behind: settings flags, the top page, the latest dialog, evaluated JavaScript,
 * reload counts, loaded data or a file on disk. Two helpers ask the page's WebViewClient about a
 * URL directly, one to get a request logged or sniffed, the other to poll the served plugin script
 * until its marker shows. A shadow WebView for saving pages supplies a fixed title and writes the
 * archive file.
 */
package com.z28j.feel.nvbar;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.app.feel.webview.BrowsingTest;
import com.app.feel.webview.SingleWebFragment;
import com.app.feel.webview.WebViewController;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.meltera.webtab.WebBrowser;
import com.meltera.webtab.WebTabManager;
import com.z28j.adblock.AdBlockManager;
import com.z28j.feel.adblock.AdMarkJsObject;
import com.z28j.feel.webapp.Browser;
import com.z28j.mango.util.I18nUtils;
import com.z28j.feel.netlog.NetLogFragment;
import com.z28j.feel.sitesettings.SiteConfigFragment;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.TemplateWebView;
import com.z28j.setting.BrowserSettings;
import com.z28j.setting.config.UAModel;
import com.z28j.translate.Translator;
import com.z28j.views.FindInPageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Page tools from the toolbox (NavBarView2) of the running HomeActivity, on a page that
 * was loaded first.
 */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

    /**
     * The one page every test starts on; the QR and page-source tests expect its exact text back,
     * percent-encoded or as a title.
     */
    private static final String PAGE = "http://example.org/page";
    /**
     * Built fresh for each test in startOnAPage; the toolbox, find bar, dialogs and top page are
     * all looked up through its window.
     */
    private HomeActivity activity;
    /**
     * Controller of the browser's WebViews; getCurrentWebView2 on it gives the view whose shadow
     * the tests inspect.
     */
    private WebViewController web;

    @Before
    public void startOnAPage() throws Exception {
        // Started before the activity is built, so that what the app requests at startup gets an
        // answer.
        StubServer.start();
        // Clears saved tabs so the new activity has none to restore and the loaded page becomes
        // the current one.
        WebTabManager.getInstance().deleteTabs(false);
        // Set before the activity is built, so startup finds the terms already accepted.
        BrowserSettings.acceptedTerms.setValue(true);
        activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        WebBrowser browser = BrowsingTest.find(activity.getWindow().getDecorView(), WebBrowser.class);
        web = browser.getWebViewContext();
        BrowsingTest.idle();
        browser.loadUrl(PAGE);
        WebView view = web.getCurrentWebView2();
        // Robolectric's WebView loads nothing by itself, so these two calls deliver to the app's
        // own clients what an engine would report while loading the page.
        shadowOf(view).getWebViewClient().onPageStarted(view, PAGE, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        // Runs the work these callbacks post before any test touches the UI.
        BrowsingTest.idle();
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    /** Opens the toolbox from the address bar's logo and taps the item of this type. */
    private void tapToolboxItem(int type) {
        // The view with id fx on the address bar opens the toolbox; idling lets the grid be built
        // before it is searched.
        BrowsingTest.find(decor(), NavBarView.class).findViewById(R.id.fx).performClick();
        BrowsingTest.idle();
        // The grid is looked up inside NavBarView2 only, so no other GridView in the window can be
        // picked by mistake.
        GridView grid = BrowsingTest.find(BrowsingTest.find(decor(), NavBarView2.class), GridView.class);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item keeps its type in a field named type, read by reflection; the first
            // matching position is clicked, so a type listed twice is tapped at its first
            // position.
            if ((Integer) ReflectionHelpers.getField(adapter.getItem(i), "type") == type) {
                // No item view is passed; position and id are both the index.
                grid.performItemClick(null, i, i);
                BrowsingTest.idle();
                return;
            }
        }
        // Reached only when no item has this type, so the test fails here rather than asserting on
        // an untouched page.
        throw new AssertionError("no toolbox item " + type);
    }

    @Test
    public void findInPageOpensTheFindBarAndCountsMatches() {
        tapToolboxItem(12);
        NavBarView navBar = BrowsingTest.find(decor(), NavBarView.class);
        FindInPageView findView = navBar.findViewById(R.id.d7);
        assertTrue(navBar.isFindMode());
        assertEquals(View.VISIBLE, findView.getVisibility());

        // The match index is zero-based: index 1 of 3 shows as 2/3, while 0 of 0 shows 0/0 rather
        // than 1/0.
        navBar.setFindMatch(1, 3, true);
        assertNotNull(BrowsingTest.findText(findView, "2/3"));
        navBar.setFindMatch(0, 0, true);
        assertNotNull(BrowsingTest.findText(findView, "0/0"));

        // Closing through the bar's Close text must leave find mode and hide the bar entirely
        // (GONE, not INVISIBLE).
        BrowsingTest.findText(findView, "Close").performClick();
        assertFalse(navBar.isFindMode());
        assertEquals(View.GONE, findView.getVisibility());
    }

    @Test
    public void viewSourceShowsThePageHtmlAsText() {
        // Forward option 3 is set first; with it, the button with id ei sends the page the script
        // checked below.
        BrowserSettings.forwardOption.setValue(3);
        decor().findViewById(R.id.ei).performClick();
        BrowsingTest.idle();
        WebView view = web.getCurrentWebView2();
        // The tool asks the page for its HTML through script that calls
        // DevelopJsInterface.showSource, so the test checks that script and then makes the call
        // itself.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("DevelopJsInterface.showSource"));

        // what the page's script hands back
        ((com.z28j.feel.js.DevelopJsInterface) shadowOf(view).getJavascriptInterface("DevelopJsInterface")).showSource("<b>hi</b>");
        BrowsingTest.idle();

        assertTrue(activity.getTopPage() instanceof SingleWebFragment);
        SingleWebFragment page = (SingleWebFragment) activity.getTopPage();
        WebView sourceView = page.webViewContext.getCurrentWebView2();
        // The source page may be filled by loadData or by loadDataWithBaseURL; whichever was used
        // holds the text.
        String shown = shadowOf(sourceView).getLastLoadData() != null ? shadowOf(sourceView).getLastLoadData().data
                : shadowOf(sourceView).getLastLoadDataWithBaseURL().data;
        // The HTML must arrive escaped, so <b>hi</b> is shown as the literal text
        // &lt;b&gt;hi&lt;/b&gt; instead of bold markup; the source page also takes the page URL as
        // its title.
        assertTrue(shown, shown.contains("&lt;b&gt;hi&lt;/b&gt;"));
        assertEquals(PAGE, page.getTitle());
    }

    @Test
    public void pageQrCodeLoadsTheQrServiceForThePage() throws Exception {
        // the QR service's address comes with the online config
        long end = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s, idling on each pass, until ShareHelper.shareSubject is set; past
        // the deadline the test goes on and lets the URL assertion fail.
        while (ShareHelper.shareSubject == null && System.currentTimeMillis() < end) {
            BrowsingTest.idle();
        }

        tapToolboxItem(15);
        // The QR code opens in a dialog, and the TemplateWebView inside it holds the loaded URL.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TemplateWebView qr = BrowsingTest.find(dialog.getWindow().getDecorView(), TemplateWebView.class);
        assertEquals("http://cdn.example/qrcode?text=http%3A%2F%2Fexample.org%2Fpage", shadowOf(qr).getLastLoadedUrl());
    }

    @Test
    public void pageResourcesListTheSniffedRequests() {
        // A null answer lets the request through unchanged; the request is still recorded, as the
        // resources list checked below shows.
        assertNull(request("http://example.org/logo.png"));

        tapToolboxItem(6);
        assertTrue(activity.getTopPage() instanceof NetLogFragment);
        // The recorded URL must appear as text in the NetLogFragment the tool opens.
        assertNotNull(BrowsingTest.findText(activity.getTopPage().getView(), "http://example.org/logo.png"));
    }

    @Test
    public void siteSettingsOpenForTheHostAndItsUaReachesTheNextLoad() {
        tapToolboxItem(14);
        assertTrue(activity.getTopPage() instanceof SiteConfigFragment);
        // The settings page is for the current host, so its title holds example.org.
        assertTrue(activity.getTopPage().getTitle().contains("example.org"));

        // Turns on the per-site UA flag and picks UA model value 1 for the host, as the settings
        // page would store them.
        SiteConfigManager.getInstance().setSiteFlag("example.org", SiteConfigManager.SITE_TYPE_UA, true);
        SiteConfigManager.getInstance().getUaModel("example.org").setValue(1);
        web.loadUrlWithHeaders("http://example.org/next", null);
        String desktopUa = SiteConfigManager.getInstance().getUaModel("example.org").getUAContent();
        // The next load on the same host must apply the site's UA content to the WebView settings.
        assertEquals(desktopUa, web.getCurrentWebView2().getSettings().getUserAgentString());

        web.loadUrlWithHeaders("http://other.example/", null);
        // A load on another host must not keep that UA.
        assertFalse(desktopUa.equals(web.getCurrentWebView2().getSettings().getUserAgentString()));

        // Removing the site also drops its UA, so even example.org then loads without it.
        SiteConfigManager.getInstance().removeSite("example.org");
        web.loadUrlWithHeaders("http://example.org/again", null);
        assertFalse(desktopUa.equals(web.getCurrentWebView2().getSettings().getUserAgentString()));
    }

    /** What the page's WebViewClient answers to a request of the page. */
    private WebResourceResponse request(final String url) {
        // Builds the request by hand: a GET from a subframe for the given URL, with no redirect,
        // no gesture and no headers.
        WebView view = web.getCurrentWebView2();
        // Calls the client directly, as the engine would for each resource; a null answer means
        // the WebView loads the URL itself.
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
    }

    /** The plugin script the page gets, once the served plugins are in. */
    private String pluginBundle() throws Exception {
        // Polls for up to 20 s: each pass idles, asks the client for the root plugin script and
        // reads its body as UTF-8, until the marker data-sq-site-fix is in it.
        long end = System.currentTimeMillis() + 20000;
        String js = "";
        while (!js.contains("data-sq-site-fix") && System.currentTimeMillis() < end) {
            BrowsingTest.idle();
            WebResourceResponse r = request("http://example.org/sq_root_js.js");
            // A null answer counts as an empty script, so the loop keeps waiting.
            js = r == null ? "" : new String(r.getData().readAllBytes(), "UTF-8");
        }
        // Fails here if the marker never showed before the deadline, before callers search the
        // script.
        assertTrue("the served plugins reach the page", js.contains("data-sq-site-fix"));
        return js;
    }

    /** Detection is off at first; the toolbox turns it on, a sniffed .mp4 shows the video button, which opens the player. */
    @Test
    public void videoDetectionFromTheToolboxOpensTheSniffedVideo() throws Exception {
        // Starts with detection off, so the toolbox item is what has to turn it on.
        BrowserSettings.autoDetectVideos.setValue(false);
        tapToolboxItem(18);
        assertTrue(BrowserSettings.autoDetectVideos.getValue());

        // The .mp4 request passes through with null, yet detection picks it up and shows the video
        // button.
        assertNull(request("http://example.org/clip.mp4"));
        View videoButton = BrowsingTest.find(decor(), NavBarView.class).findViewById(R.id.g1);
        // The button appears asynchronously, so the test waits for it rather than checking once.
        Browser.waitUntil(() -> videoButton.getVisibility() == View.VISIBLE);

        videoButton.performClick();
        BrowsingTest.idle();
        com.z28j.video.VideoPlayerView player = BrowsingTest.find(decor(), com.z28j.video.VideoPlayerView.class);
        WebView playerPage = player.findViewById(R.id.im);
        // The player page is loaded as data with a base URL, and that data must hold the sniffed
        // clip's URL.
        assertTrue(shadowOf(playerPage).getLastLoadDataWithBaseURL().data.contains("http://example.org/clip.mp4"));
    }

    /** Fresh install: item 2 offers ad-block; once on, it starts ad marking and the marked element becomes a hiding rule of the host. */
    @Test
    public void adMarkItemTurnsAdBlockOnThenSavesTheMarkedElement() throws Exception {
        // Ad-block starts off, so the item first asks to turn it on.
        BrowserSettings.adBlockOpen.setValue(false);
        // Waits for a key that only this boot's online config holds before the item is tapped.
        Browser.waitUntil(() -> I18nUtils.getString("root/year_update/js_admark") != null); // this boot's online config
        tapToolboxItem(2);
        // Confirms in the latest dialog; the setting must already be on before the next dialog is
        // dismissed with ok.
        BrowsingTest.clickInLatestDialog(ResourceUtils.getString2(R.string.q6));
        assertTrue(BrowserSettings.adBlockOpen.getValue());
        BrowsingTest.clickInLatestDialog(ResourceUtils.getString2(R.string.ok));

        // the page's mark script reports the touched element; the menu hides it, then quits and saves
        ((AdMarkJsObject) shadowOf(web.getCurrentWebView2()).getJavascriptInterface("AdMarker")).onTouchStart("div.deal-ad", 0, 0, 0.5f, 0.2f);
        BrowsingTest.idle();
        // The marking menu is a private field of the top page, read by reflection.
        View menu = ReflectionHelpers.getField(activity.getTopPage(), "menuView");
        ((View) BrowsingTest.findText(menu, ResourceUtils.getString2(R.string.cu)).getParent()).performClick();
        ((View) BrowsingTest.findText(menu, ResourceUtils.getString2(R.string.Quit)).getParent()).performClick();
        // Confirms the save prompt shown on quitting.
        BrowsingTest.clickInLatestDialog(ResourceUtils.getString2(R.string.q6));
        // The rule is saved asynchronously; String.valueOf turns a null rule list into the text
        // null, so the wait keeps going until the selector shows up.
        Browser.waitUntil(() -> String.valueOf(AdBlockManager.getInstance().getHidingRules(PAGE)).contains("div.deal-ad"));
    }

    @Test
    public void consoleToggleAddsAndRemovesTheConsolePlugin() throws Exception {
        BrowserSettings.debugConsole.setValue(false);
        // Each check re-polls the plugin script: with the console off it lacks sq_vconsole, one
        // tap adds it, and a second tap takes it out again.
        assertFalse(pluginBundle().contains("sq_vconsole"));
        tapToolboxItem(16);
        assertTrue(pluginBundle().contains("sq_vconsole"));
        tapToolboxItem(16);
        assertFalse(pluginBundle().contains("sq_vconsole"));
    }

    @Test
    public void skynetToggleFlipsTheSetting() {
        // Compared with the value read first, so the test holds whichever way the setting started.
        boolean before = BrowserSettings.skynet.getValue();
        tapToolboxItem(7);
        assertEquals(!before, BrowserSettings.skynet.getValue());
    }

    @Test
    public void overLongTranslationAsksForVipInstead() {
        // 300 repeats of "hello " give a text of 1800 characters.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("hello ");
        }
        Translator.translateAndShow(text.toString());
        BrowsingTest.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // A dialog must still show, but it must not contain the translated text.
        assertNull(BrowsingTest.findText(dialog.getWindow().getDecorView(), "你好"));
    }

    /**
     * Walks the view tree depth-first and returns the first TextView whose text contains the given
     * text, or null; matching by containment lets extra text around the answer still count.
     */
    private static View findTextContaining(View root, String text) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findTextContaining(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void selectionTranslateShowsTheServiceAnswer() {
        com.app.feel.webview.MultiWebView.ChildWebView view = web.getCurrentWebView2();
        // Fires the selection menu's translate action as if that label had been chosen for the
        // selected words.
        view.onActionSelected(view.translateLabel, "hello world");

        View answer = null;
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 s, idling on each pass and searching the latest dialog, since the
        // answer arrives asynchronously.
        while (answer == null && System.currentTimeMillis() < end) {
            BrowsingTest.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                // The expected answer is written as Unicode escapes and matched as a substring.
                answer = findTextContaining(dialog.getWindow().getDecorView(), "\u4f60\u597d \u4e16\u754c");
            }
        }
        assertNotNull(answer);
    }

    @Test
    public void translateToggleReloadsThePage() {
        boolean before = BrowserSettings.pageTranslate.getValue();
        // Read before the tap, so exactly one more reload is expected after the toggle.
        int reloads = shadowOf(web.getCurrentWebView2()).getReloadInvocations();
        tapToolboxItem(11);

        assertEquals(!before, BrowserSettings.pageTranslate.getValue());
        assertEquals(reloads + 1, shadowOf(web.getCurrentWebView2()).getReloadInvocations());
    }

    @Test
    public void addToHomeOpensTheTileEditorForThePage() {
        tapToolboxItem(8);
        assertTrue(activity.getTopPage() instanceof com.z28j.feel.webapp.MakeWebAppFragment);
    }

    @Test
    public void forceScaleToggleTellsThePage() {
        // Starts with force scale on, so the toggle turns it off and the page must be told false.
        BrowserSettings.openForceScale.setValue(true);
        tapToolboxItem(17);

        assertFalse(BrowserSettings.openForceScale.getValue());
        // The page learns the new value through evaluated script calling sq_setForceScaleOpen.
        assertTrue(shadowOf(web.getCurrentWebView2()).getLastEvaluatedJavascript().contains("sq_setForceScaleOpen(false)"));
    }

    @Test
    public void shareOffersThePageInTheShareDialog() {
        tapToolboxItem(4);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The item must open a ShareDialog, and that dialog must be showing.
        assertTrue(dialog instanceof com.z28j.mango.share.ShareDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    @Config(shadows = ArchivingWebView.class)
    public void savePageWritesAnArchiveNamedAfterTheTitle() {
        // Granted first, so saving is not held up by a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapToolboxItem(13);
        // The file name comes from the shadow's title: "Saved | page: a/b" becomes "Saved - page-
        // a-b" as each |, : and / turns into -, plus .mht; the t9 text must then show.
        assertTrue(new File(StoragePaths.getSavedPagesDir(), "Saved - page- a-b.mht").exists());
        assertNotNull(BrowsingTest.findText(decor(), ResourceUtils.getString2(R.string.t9)));
    }

    /** A WebView that writes the archive it is asked for, as the engine would. */
    @Implements(WebView.class)
    public static class ArchivingWebView extends ShadowWebView {
        /**
         * A fixed title holding |, : and /, so the saved name must have them replaced.
         */
        @Implementation
        protected String getTitle() {
            return "Saved | page: a/b";
        }

        /**
         * Creates an empty file at the given path and reports that path; if the file cannot be
         * created it reports null, the value the WebView callback gets for a failed save.
         */
        @Implementation
        protected void saveWebArchive(String basename, boolean autoname, ValueCallback<String> callback) {
            try {
                new FileOutputStream(basename).close();
            } catch (IOException e) {
                basename = null;
            }
            callback.onReceiveValue(basename);
        }
    }
}
