/*
 * Drives the browser end to end under Robolectric, where a WebView only records what it is asked
 * to load. Each test starts a fresh HomeActivity, finds its WebBrowser and that browser's
 * WebViewController, then plays the WebView's part by calling the WebViewClient and
 * WebChromeClient the app installed. Results are read back from the shadow WebView (last URL,
 * extra headers, pause), from dialogs found by their text, from started intents, and from the
 * shared WebTabManager, HistoryManager and settings. After each action, idle() must run so that
 * main-looper posts and background work land before the assertions.
 */
package com.app.feel.webview;

import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.HomeFragment;
import com.garralia.feel.R;
import com.meltera.downloader.SQDownloadService;
import com.meltera.webtab.WebBrowser;
import com.meltera.webtab.WebTabManager;
import com.z28j.db.dao.History;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.nvbar.NavBarView;
import com.z28j.setting.BrowserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing jobs from the running HomeActivity. A WebView under Robolectric only records
 * what it is asked to load, so each job is shown by what the current WebView was given.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Kept so that restart() and the pause test can drive the activity lifecycle after setup.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    /**
     * Replaced on every start(), so after a restart currentWebView() and the page checks follow
     * the new activity.
     */
    private WebViewController web;

    /**
     * Searches depth first in pre-order: the root is tested before its children, children go left
     * to right, and the first match wins. With two WebTabCardViews, the one earlier in child order
     * is returned, and null comes back when no view has the type.
     */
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

    /** Runs the main looper while background tasks (TaskScheduler) finish. */
    public static void idle() {
        // Ten rounds, each advancing the main looper's clock 100 ms and running what is due, then
        // sleeping 20 ms of real time so other threads can post back. That is 1 s of looper time
        // for about 200 ms of wall time, and an interrupt ends the wait early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Before
    public void startBrowser() {
        // The tab and history tables outlive a test, so each test starts from no saved tab.
        WebTabManager.getInstance().deleteTabs(false);
        WebTabManager.getInstance().deleteTabs(true);
        // The first-run terms overlay is shown until the terms are accepted, so they are set in
        // advance. noFootprint is off so that only the privacy test sees its headers.
        BrowserSettings.acceptedTerms.setValue(true);
        BrowserSettings.noFootprint.setValue(false);
        BrowserSettings.keepLastPage.setValue(true);
        start();
    }

    private void start() {
        // setup() carries the activity through create, start and resume, so its views are attached
        // before they are searched.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // Fails with a NullPointerException if the decor tree holds no WebBrowser.
        web = find(activity.getWindow().getDecorView(), WebBrowser.class).getWebViewContext();
        // Lets startup work posted to the looper finish before a test acts.
        idle();
    }

    /**
     * Matches a TextView whose text equals text character for character; contentEquals also works
     * on styled text. It uses the same depth-first order as find, so the first matching label is
     * returned.
     */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the item with this text in the dialog or popup shown last. */
    public static void clickInLatestDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog is the last dialog created; the assert fails here when nothing was
        // shown.
        assertNotNull(dialog);
        View item = findText(dialog.getWindow().getDecorView(), text);
        // The label itself becomes the failure message, so a missing menu item is named in the
        // report.
        assertNotNull(text, item);
        item.performClick();
        idle();
    }

    private void loadPage(String url) {
        // loadUrl only records the URL on the shadow; finishLoading then replays the callbacks a
        // real page load would send.
        find(activity.getWindow().getDecorView(), WebBrowser.class).loadUrl(url);
        finishLoading(url);
    }

    /** What the WebView reports while a page loads: started, then progress up to 100. */
    private void finishLoading(String url) {
        WebView view = currentWebView();
        // Page start must come before progress 100, in the order a real WebView sends them.
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        idle();
    }

    private WebView currentWebView() {
        // Read anew on every call, because opening or switching tabs changes which WebView is
        // current.
        return web.getCurrentWebView2();
    }

    private void typeInAddressBar(String text) {
        NavBarView navBar = find(activity.getWindow().getDecorView(), NavBarView.class);
        // The text goes into field g2 and is submitted by clicking fo; idle then lets the
        // resulting load run.
        EditText input = navBar.findViewById(R.id.g2);
        input.requestFocus();
        input.setText(text);
        navBar.findViewById(R.id.fo).performClick();
        idle();
    }

    /** The page's request to pick an image. */
    private static android.webkit.WebChromeClient.FileChooserParams imageChooser() {
        return new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
    }

    @Test
    public void addressBarLoadsUrlInCurrentTab() {
        typeInAddressBar("example.org/a");

        assertEquals("http://example.org/a", shadowOf(currentWebView()).getLastLoadedUrl());
        assertEquals("http://example.org/a", web.getPageUrl());
    }

    @Test
    public void addressBarSearchesWords() {
        // Words with a space are not taken as an address, so the loaded URL is expected to be a
        // search that holds the words; startsWith("http") also accepts https.
        typeInAddressBar("hello world");

        String loaded = shadowOf(currentWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("hello"));
        assertTrue(loaded, loaded.startsWith("http"));
    }

    @Test
    public void privacySettingsAddTheirHeaders() {
        // Set before typing so that the headers go out with this very load: dnt is 1 and
        // x-requested-with is empty.
        BrowserSettings.noFootprint.setValue(true);
        typeInAddressBar("https://example.org/");

        assertEquals("1", shadowOf(currentWebView()).getLastAdditionalHttpHeaders().get("dnt"));
        assertEquals("", shadowOf(currentWebView()).getLastAdditionalHttpHeaders().get("x-requested-with"));
    }

    @Test
    public void emptyAddressBarLoadsNothing() {
        typeInAddressBar("");

        // Empty input leaves the shadow with no loaded URL and the browser still in home mode.
        assertNull(shadowOf(currentWebView()).getLastLoadedUrl());
        assertTrue(web.isHomeMode());
    }

    @Test
    public void linkMenuOpensNewAndBackgroundTabs() {
        loadPage("http://example.org/page");
        BrowserWebView tab = web.tabManager.getCurrentView();
        // The count taken before the clicks is compared against, so the checks hold whatever tabs
        // already exist.
        int tabs = WebTabManager.getInstance().getAllTabs().size();
        WebView.HitTestResult link = ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.org/link");

        tab.showLinkMenu(link, "http://example.org/bg", null, "Link", 10, 10);
        clickInLatestDialog("Open in background");
        // Background open adds one tab, and the current page stays the same.
        assertEquals(tabs + 1, WebTabManager.getInstance().getAllTabs().size());
        assertEquals("http://example.org/page", web.getPageUrl());

        tab.showLinkMenu(link, "http://example.org/link", null, "Link", 10, 10);
        clickInLatestDialog("Open in new tab");
        // New-tab open adds a second tab and makes it current; its WebView loads the link with the
        // page it came from as the Referer.
        assertEquals(tabs + 2, WebTabManager.getInstance().getAllTabs().size());
        assertNotSame(tab, web.tabManager.getCurrentView());
        assertEquals("http://example.org/link", shadowOf(currentWebView()).getLastLoadedUrl());
        assertEquals("http://example.org/page", shadowOf(currentWebView()).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void linkMenuSavesAnImage() {
        loadPage("http://example.org/page");
        WebView.HitTestResult image = ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://example.org/a.png");

        // For an image hit, the image URL is passed as the third argument and the link URL is
        // null.
        web.tabManager.getCurrentView().showLinkMenu(image, null, "http://example.org/a.png", null, 10, 10);
        clickInLatestDialog("Save image");

        // Saving does not download in the test process: it starts SQDownloadService with action
        // START_DOWNLOAD_ALBUM and the image URL as the first element of ALBUM_DATA.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SQDownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("START_DOWNLOAD_ALBUM", service.getAction());
        assertEquals("http://example.org/a.png", service.getStringArrayExtra("ALBUM_DATA")[0]);
    }

    @Test
    public void jsAlertShowsADialogThatConfirms() {
        loadPage("http://example.org/page");
        // One-element arrays let the anonymous callbacks store a result that the test reads
        // afterwards.
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });

        // Returning true tells the WebView that the app handles the alert itself. The dialog must
        // show the message, and clicking OK must confirm the JsResult.
        assertTrue(shadowOf(currentWebView()).getWebChromeClient().onJsAlert(currentWebView(), "http://example.org/page", "Hello", result));
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Hello"));
        clickInLatestDialog("OK");
        assertTrue(confirmed[0]);
    }

    @Test
    public void sslErrorFollowsTheSetting() {
        loadPage("https://example.org/page");
        // 0 means not answered, 1 means proceed and -1 means cancel.
        final int[] answer = {0};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = 1;
            }

            @Override
            public void cancel() {
                answer[0] = -1;
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED,
                new android.net.http.SslCertificate("example.org", "nobody", "20200101", "20300101"), "https://example.org/page");

        // With the alert setting off, the error is cancelled at once and no dialog is needed.
        BrowserSettings.showSslErrorAlert.setValue(false);
        shadowOf(currentWebView()).getWebViewClient().onReceivedSslError(currentWebView(), handler, error);
        assertEquals(-1, answer[0]);

        // With the alert setting on, a dialog appears, and clicking the label of string ec makes
        // the handler proceed.
        BrowserSettings.showSslErrorAlert.setValue(true);
        shadowOf(currentWebView()).getWebViewClient().onReceivedSslError(currentWebView(), handler, error);
        clickInLatestDialog(activity.getString(R.string.ec));
        assertEquals(1, answer[0]);
    }

    @Test
    public void visitedPagesGoToHistoryAndTheTab() throws Exception {
        loadPage("http://example.org/visited");
        // This callback is the one that records the visit; idle lets the history write and the tab
        // update finish.
        shadowOf(currentWebView()).getWebViewClient().doUpdateVisitedHistory(currentWebView(), "http://example.org/visited", false);
        idle();

        List<History> rows = HistoryManager.getInstance().searchHistory("example.org/visited");
        // Exactly one row is expected, so a duplicate history entry for the same visit fails here.
        assertEquals(1, rows.size());
        assertEquals("http://example.org/visited", WebTabManager.getInstance().getNowTab().getUrl());
    }

    @Test
    public void backGoesThroughHistoryThenHome() {
        loadPage("http://example.org/one");
        loadPage("http://example.org/two");
        HomeFragment home = (HomeFragment) activity.getTopPage();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // First back goes back in the WebView history to page one, and the second returns to home
        // mode. From home, the third press must not finish the activity, but the fourth must.
        home.handleKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("http://example.org/one", web.getPageUrl());

        home.handleKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(web.isHomeMode());

        home.handleKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        home.handleKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    private void restart(boolean keepLastPage) {
        // Destroys the running activity, then rebuilds tab state through the application's
        // initWebTabs, called by reflection, as on a fresh launch. Only then does start() build a
        // new activity, which reads the tabs back.
        controller.pause().stop().destroy();
        BrowserSettings.keepLastPage.setValue(keepLastPage);
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "initWebTabs");
        start();
    }

    @Test
    public void tabsComeBackOnlyWithKeepLastPage() {
        loadPage("http://example.org/kept");
        // Reports progress 100 once more; anything thrown is printed instead of failing the test.
        try { shadowOf(currentWebView()).getWebChromeClient().onProgressChanged(currentWebView(), 100); } catch (Throwable t) { t.printStackTrace(System.out); }
        restart(true);
        // With keepLastPage on, the restored tab loads its last URL again.
        assertEquals("http://example.org/kept", shadowOf(currentWebView()).getLastLoadedUrl());

        restart(false);
        assertEquals(1, WebTabManager.getInstance().getAllTabs().size());
        assertEquals("page://home", web.getPageUrl());
    }

    @Test
    public void geolocationIsAskedForAndFileChooserStartsThePicker() {
        loadPage("http://example.org/page");
        // Starts as {false, true} so both changes show: allow must turn true and retain must turn
        // false.
        final boolean[] granted = {false, true};
        android.webkit.GeolocationPermissions.Callback callback = new android.webkit.GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                granted[0] = allow;
                granted[1] = retain;
            }
        };
        shadowOf(currentWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.org", callback);
        // The prompt only opens a dialog; the callback is not called until the user answers.
        assertFalse(granted[0]);
        clickInLatestDialog("OK");
        assertTrue(granted[0]);
        // retain is false, so the choice is not remembered and the second prompt asks again.
        assertFalse(granted[1]);
        shadowOf(currentWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.org", callback);
        clickInLatestDialog("Cancel");
        assertFalse(granted[0]);

        android.webkit.WebChromeClient.FileChooserParams params = imageChooser();
        // Even with a null callback, the chooser is accepted and an activity is started with
        // ACTION_GET_CONTENT.
        assertTrue(shadowOf(currentWebView()).getWebChromeClient().onShowFileChooser(currentWebView(), null, params));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
    }

    @Test
    public void httpAuthDialogSendsTheCredentials() {
        loadPage("http://example.org/private");
        final String[] sent = {null};
        android.webkit.HttpAuthHandler handler = new android.webkit.HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                // Records username and password joined by a colon, so one string shows both values
                // and their order.
                sent[0] = username + ":" + password;
            }
        };
        shadowOf(currentWebView()).getWebViewClient().onReceivedHttpAuthRequest(currentWebView(), handler, "example.org", "realm");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        // The fields come in tree order: the first takes the user name and the second the
        // password.
        collectEditTexts(dialog, fields);
        fields.get(0).setText("ann");
        fields.get(1).setText("secret");
        clickInLatestDialog("OK");

        assertEquals("ann:secret", sent[0]);
    }

    @Test
    public void httpAuthDialogHidesThePassword() {
        loadPage("http://example.org/private");
        shadowOf(currentWebView()).getWebViewClient().onReceivedHttpAuthRequest(currentWebView(),
                new android.webkit.HttpAuthHandler() {}, "example.org", "realm");
        java.util.List<EditText> fields = new java.util.ArrayList<>();
        collectEditTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fields);
        // The second field must mask its text with PasswordTransformationMethod.
        assertTrue(fields.get(1).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void fileChooserWithoutAPickerAppAnswersTheCallback() {
        loadPage("http://example.org/page");
        // With this check on, Robolectric makes startActivity throw when no activity resolves the
        // intent, just as on a device with no picker app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The "none" marker makes assertNull prove that the callback was called with null rather
        // than never called.
        final Object[] answer = {"none"};
        android.webkit.WebChromeClient.FileChooserParams params = imageChooser();
        shadowOf(currentWebView()).getWebChromeClient().onShowFileChooser(currentWebView(),
                new android.webkit.ValueCallback<android.net.Uri[]>() {
                    @Override
                    public void onReceiveValue(android.net.Uri[] value) {
                        answer[0] = value;
                    }
                }, params);
        assertNull(answer[0]);
    }

    /**
     * Collects every EditText depth first, in child order, so that index 0 and index 1 match their
     * order on screen.
     */
    private static void collectEditTexts(View root, java.util.List<EditText> out) {
        if (root instanceof EditText) {
            out.add((EditText) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    @Test
    public void shownPageRunsUntilTheAppStops() {
        loadPage("http://example.org/page");
        // A page that is shown keeps running until the activity is paused and stopped, which must
        // pause the WebView.
        assertFalse(shadowOf(currentWebView()).wasOnPauseCalled());

        controller.pause().stop();
        assertTrue(shadowOf(currentWebView()).wasOnPauseCalled());
    }

    /**
     * Like find, but it adds every match, nested ones included, to out and returns that same list.
     */
    private static <T extends View> java.util.List<T> findAll(View root, Class<T> type, java.util.List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void tabListShowsCardsThatOpenAndClose() {
        loadPage("http://example.org/page");
        // Opens a second tab in the background so that the tab list holds two cards.
        web.tabManager.getCurrentView().showLinkMenu(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.org/bg"),
                "http://example.org/bg", null, "Link", 10, 10);
        clickInLatestDialog("Open in background");
        View decor = activity.getWindow().getDecorView();

        // Clicking el must make the WebTabContainer visible, with one card per tab.
        decor.findViewById(R.id.el).performClick();
        idle();
        com.meltera.webtab.WebTabContainer list = find(decor, com.meltera.webtab.WebTabContainer.class);
        assertEquals(View.VISIBLE, list.getVisibility());
        java.util.List<com.meltera.webtab.WebTabCardView> cards =
                findAll(list, com.meltera.webtab.WebTabCardView.class, new java.util.ArrayList<com.meltera.webtab.WebTabCardView>());
        assertEquals(2, cards.size());

        // Clicking j_ adds a tab, which brings the count to 3.
        decor.findViewById(R.id.j_).performClick();
        idle();
        assertEquals(3, WebTabManager.getInstance().getAllTabs().size());

        decor.findViewById(R.id.el).performClick();
        idle();
        cards = findAll(list, com.meltera.webtab.WebTabCardView.class, new java.util.ArrayList<com.meltera.webtab.WebTabCardView>());
        // Clicking ip inside the first card closes that tab, leaving 2.
        cards.get(0).findViewById(R.id.ip).performClick();
        idle();
        assertEquals(2, WebTabManager.getInstance().getAllTabs().size());

        // Clicking j9 must leave at most one tab.
        decor.findViewById(R.id.j9).performClick();
        idle();
        assertTrue(WebTabManager.getInstance().getAllTabs().size() <= 1);
    }

    @Test
    public void otherSchemesGoToOtherAppsByTheSiteChoice() {
        loadPage("http://example.org/page");
        WebView view = currentWebView();
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // For an http link the method returns false, so the WebView loads it itself.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/next"));

        // A mailto link is taken by the app, which starts an activity with the address as the
        // first EXTRA_EMAIL entry.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mailto:ann@example.org"));
        Intent mail = app.getNextStartedActivity();
        assertNotNull(mail);
        assertEquals("ann@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        String appLink = "intent://open#Intent;scheme=demoapp;package=org.example.demo;end";
        // The open-intent flag is turned on for the site. With the model at 2 the intent link is
        // taken but nothing is started; with 0, an activity for the link's package is started.
        com.z28j.feel.sitesettings.SiteConfigManager.getInstance().setSiteFlag("example.org",
                com.z28j.feel.sitesettings.SiteConfigManager.SITE_TYPE_OPENINTENT, true);
        com.z28j.feel.sitesettings.SiteConfigManager.getInstance().getOpenIntentModel("example.org").setValue(2);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, appLink));
        assertNull(app.getNextStartedActivity());

        com.z28j.feel.sitesettings.SiteConfigManager.getInstance().getOpenIntentModel("example.org").setValue(0);
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, appLink));
        Intent started = app.getNextStartedActivity();
        assertNotNull(started);
        assertEquals("org.example.demo", started.getPackage());
        // The site setting is removed so that it does not reach later tests.
        com.z28j.feel.sitesettings.SiteConfigManager.getInstance().removeSite("example.org");
    }
}
