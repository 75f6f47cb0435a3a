/*
 * Fronts the browser page area. It owns the container, the TabManager and the WebViewSettings, and
 * forwards page actions to whichever view resolveWebView returns. attach must run first: it ties
 * the settings to this controller, keeps the activity weakly, builds the container and opens the
 * current tab. In multi-tab mode (settings.enabled) the controller also has a home mode, in which
 * the container is hidden and page queries report the home page rather than the web view. Events
 * leave through the WebViewListenerGroup from getHostListener, which TabManager and
 * WebViewSettings also use.
 */
package com.app.feel.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.z28j.adblock.AdBlockRecorder;
import com.z28j.feel.js.ContextParserJsInterface;
import com.z28j.feel.netlog.WebResourceCache;
import com.z28j.feel.webview.resource.ResourceSniffer;
import com.z28j.mango.theme.ThemeManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewController {

    /**
     * Created in attach and null before it. TabManager adds and removes tab views in it.
     */
    public SlidingWebView container;
    /**
     * Tab-less view made lazily when no tab is current. This class never adds it to the container.
     */
    private BrowserWebView fallbackWebView;
    /**
     * Shared with TabManager through getSettings. Its enabled flag switches multi-tab mode.
     */
    private WebViewSettings settings =new WebViewSettings();
    public TabManager tabManager = new TabManager(this);
    /**
     * Starts true, but is read only through isHomeMode, which ignores it when multi-tab mode is
     * off.
     */
    private boolean homeMode = true;
    private boolean initialized = false;
    private WebViewListenerGroup hostListener =new WebViewListenerGroup();
    /**
     * Held weakly so the controller does not keep the activity alive. getActivity returns null
     * before attach and after the activity is collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * setPinned replaces this with a new list on each call, so a list obtained earlier from
     * getPinnedUrls keeps its old contents.
     */
    private List<String> pinnedUrls =new ArrayList<>();


    public WebViewController() {
        this(false);
    }

    /**
     * Multi-tab mode also sets builtInZoomOverride, which makes TabManager persist the current tab
     * id on each switch.
     */
    public WebViewController(boolean isMultiWebViews) {
        settings.enabled = isMultiWebViews;
        if (isMultiWebViews) {
            settings.builtInZoomOverride = true;
        }
    }

    // Falls back to a detached web view while no tab is active.
    private BrowserWebView resolveWebView() {
        BrowserWebView result = this.tabManager.getCurrentView();
        BrowserWebView webview = result;
        // Every forwarding method below goes through this, so calls made while no tab is current
        // act on the fallback view instead of failing on null.
        if (result == null) {
            if (this.fallbackWebView == null) {
                this.fallbackWebView = new BrowserWebView(null, this.getActivity()) {
                };
                this.fallbackWebView.setWebViewContext(this);
            }
            webview = this.fallbackWebView;
        }
        return webview;
    }

    public ResourceSniffer getSqInterface() {
        return this.resolveWebView().getSQInterface();
    }

    public void resetWebView() {
        this.resolveWebView().getWebView().pauseMedia();
    }

    public WebViewListenerGroup getHostListener() {
        return this.hostListener;
    }

    public Activity getActivity() {
        if (this.activityRef == null) {
            return null;
        }
        return this.activityRef.get();
    }

    /**
     * Acts only when the resolved view has a non-empty URL. closeCurrent then reopens the same tab
     * id with a fresh view.
     */
    public void closeCurrentTab() {
        if (!TextUtils.isEmpty(this.resolveWebView().getUrl())) {
            this.tabManager.closeCurrent();
        }
    }

    public void pauseAllTabs() {
        if (this.tabManager != null) {
            this.tabManager.pauseAll();
        }
    }

    public void resumeCurrentTab() {
        if (this.tabManager != null) {
            this.tabManager.refreshCurrent();
        }
    }

    public WebViewSettings getSettings() {
        return this.settings;
    }

    public List<MultiWebView.ChildWebView> getWebViews2() {
        return this.resolveWebView().getWebViews();
    }

    public MultiWebView.ChildWebView getCurrentWebView2() {
        return this.resolveWebView().getCurrentWebView();
    }

    public List<String> getPinnedUrls() {
        return this.pinnedUrls;
    }

    public boolean canGoBackInTab() {
        return this.resolveWebView().isPageStarting();
    }

    public boolean isVerticalSwipeEnabled() {
        return false;
    }

    public boolean isFullscreen() {
        return this.resolveWebView().hasPendingHistory();
    }

    /**
     * Clears host listeners, destroys every tab view and detaches TabManager from this controller,
     * then disables the settings' event listeners.
     */
    public void destroy() {
        this.getHostListener().clearListeners();
        this.tabManager.destroyAll();
        this.settings.unregister();
    }

    /**
     * Order matters. The settings must be attached before openCurrentTab, because the onItem fired
     * by the first switch reaches the settings listener that configures the new view. The
     * container must also exist before that switch adds a view to it.
     */
    public void attach(Activity activity) {
        this.settings.attach(this);
        this.activityRef = new WeakReference<>(activity);
        this.container = new SlidingWebView(activity);
        this.container.setWebViewContext(this);
        this.tabManager.openCurrentTab();
        this.initialized = true;
    }

    public void setFindListener2(WebView.FindListener findListener) {
        this.resolveWebView().setFindListener(findListener);
    }

    /**
     * Once the resolved view's current WebView is ready, the parser is registered as the
     * SQ_PARSER_CONTEXT JavaScript interface; a null parser registers nothing.
     */
    public void setContextParser(final ContextParserJsInterface sqSearchJsInterface) {
        this.resolveWebView().notifyCurrentWebView(new MultiWebView.WebViewCallback() {
            @Override
            public void onWebViewReady(WebView webView) {
                if (sqSearchJsInterface != null) {
                    webView.addJavascriptInterface(sqSearchJsInterface, "SQ_PARSER_CONTEXT");
                }
            }
        });
    }

    public void evaluateScript(String script) {
        this.resolveWebView().evaluateScript(script);
    }

    public void loadWithData(String data, String mimeType, String encoding) {
        this.resolveWebView().loadHtmlData(data, mimeType, encoding);
    }

    public void loadWithParams(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.resolveWebView().loadHtmlDataWithBaseUrl(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        this.resolveWebView().loadUrlWithHeaders(url, headers);
    }

    /**
     * Copies the list, adds url if absent or removes it if present, then swaps the copy in. A null
     * url is ignored, and adding a duplicate or removing an absent url leaves the contents
     * unchanged.
     */
    public void setPinned(String url, boolean pinned) {
        if (url == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.addAll(this.pinnedUrls);
        if (pinned) {
            if (!list.contains(url)) {
                list.add(url);
            }
        }
        else if (list.contains(url)) {
            list.remove(url);
        }
        this.pinnedUrls = list;
    }

    public void saveArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        this.resolveWebView().saveArchive(basename, autoname, callback);
    }

    /**
     * Ignored outside multi-tab mode. Entering home mode stops loading; leaving it reapplies force
     * scale and refreshes the view. In both cases the container visibility follows the mode, and
     * listeners get onDestroyed, the loading state and the new tint color.
     */
    public void setHomeMode(boolean home) {
        if (!this.settings.enabled) {
            return;
        }
        this.homeMode = home;

        this.resolveWebView().updatePageState(homeMode);

        if (this.homeMode) {
            this.resolveWebView().stopLoading2();
            this.getHostListener().onResourceLoaded(this.getPageUrl(), this.getPageTitle(), this.homeMode, 100);
        }
        else {
            this.resolveWebView().applyForceScale();
            this.resolveWebView().refreshWebView();
        }

        this.container.setVisibility(home ? View.GONE : View.VISIBLE);

        this.getHostListener().onDestroyed();
        this.getHostListener().onLoadingChanged(this.homeMode);
        this.getHostListener().onPageLevelChanged(this.getTintColor2());
    }

    public boolean onKeyDown2(int key, KeyEvent event) {
        // Key events reach the web view only while the container is visible, so in home mode none
        // are consumed.
        if (container.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (this.resolveWebView().onKeyDown(key, event)) {
            return true;
        }
        return false;
    }

    public boolean isCurrent(BrowserWebView webview) {
        // In home mode no view counts as current, not even the one TabManager holds.
        if (this.isHomeMode()) {
            return false;
        }
        return webview == this.tabManager.getCurrentView();
    }

    public void setBackground(int bg) {
        this.container.setBackgroundColor(bg);
    }

    public void closeTab(long tabId) {
        this.tabManager.closeTab(tabId);
    }

    /**
     * Switches to the tab through TabManager, then passes the tab id to listeners.
     */
    public void loadTab(long tabId, Map<String, String> headers) {
        this.tabManager.openTabById(tabId, headers);
        this.getHostListener().onDurationChanged(tabId);
    }

    public int indexOfUrl(String queryText2) {
        return this.resolveWebView().findAllMatches(queryText2);
    }

    public void setDesktopMode(boolean desktop) {
        this.resolveWebView().findNextMatch(desktop);
    }

    public void openTab(long tabId, Map<String, String> headers) {
        if (this.tabManager == null) {
            return;
        }
        // Loads the stored URL into the tab's view without switching to it.
        this.tabManager.loadTabUrl(tabId, headers);
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void findAll(String query) {
        this.resolveWebView().findAllAsyncMatches(query);
    }

    public void attachSettings() {
        this.tabManager.applySettingsToAll(this.settings);
    }

    public void updateForceScale() {
        this.tabManager.updateForceScaleAll();
    }

    public AdBlockRecorder getAdLogger2() {
        return this.resolveWebView().getAdLogger();
    }

    public String getPageTitle() {
        if (this.isHomeMode()) {
            return null;
        }
        return this.resolveWebView().getTitle();
    }

    public String getPageUrl() {
        if (this.isHomeMode()) {
            return "page://home";
        }
        return this.resolveWebView().getUrl();
    }

    public int getProgress2() {
        if (this.isHomeMode()) {
            return 0;
        }
        return this.resolveWebView().getProgress();
    }

    /**
     * In multi-tab mode back is possible whenever a page is shown, because goBack falls back to
     * home mode when the view has no history.
     */
    public boolean canGoBack() {
        if (!this.getSettings().enabled) {
            return this.resolveWebView().canGoBack2();
        }
        return !this.isHomeMode();
    }

    /**
     * In multi-tab mode, when the view cannot go back, setHomeMode(true) runs and true is
     * returned. A second call then returns false because home mode is on.
     */
    public boolean goBack() {
        if (!this.getSettings().enabled) {
            if (!this.canGoBack()) {
                return false;
            }
            this.resolveWebView().goBackOrPrevious();
            return true;
        }
        if (this.isHomeMode()) {
            return false;
        }
        if (!this.resolveWebView().canGoBack2()) {
            this.setHomeMode(true);
            return true;
        }
        this.resolveWebView().goBackOrPrevious();
        this.getHostListener().onDestroyed();
        return true;
    }

    public void markNeedsReload() {
        this.resolveWebView().markNeedsReload();
    }

    /**
     * Home mode uses the theme's mainMode color instead of the page tint.
     */
    public int getTintColor2() {
        if (this.isHomeMode()) {
            return ThemeManager.getTheme().mainMode;
        }
        return this.resolveWebView().getTintColor();
    }

    public boolean canGoForward() {
        // In multi-tab home mode with a loaded URL, forward means returning from home mode to that
        // page, which goForward does.
        if (this.getSettings().enabled && this.isHomeMode() && this.resolveWebView().hasLoadedUrl()) {
            return true;
        }
        return this.resolveWebView().canGoForward2();
    }

    public boolean goForward() {
        if (!this.getSettings().enabled) {
            if (!this.canGoForward()) {
                return false;
            }
            this.resolveWebView().goForwardOrNext();
            return true;
        } else {
            if (!this.isHomeMode()) {
                if (this.resolveWebView().canGoForward2()) {
                    this.resolveWebView().goForwardOrNext();
                    return true;
                }
            }
            else if (this.resolveWebView().hasLoadedUrl()) {
                this.setHomeMode(false);
                return true;
            }
            return false;
        }
    }



    public boolean isJavascriptOn() {
        return this.resolveWebView().isAtTop();
    }

    public boolean isNightMode() {
        return this.resolveWebView().isAtLeft();
    }

    public boolean isDesktopMode() {
        return this.resolveWebView().isAtRight();
    }

    public void zoomIn() {
        this.resolveWebView().animateScrollToTop();
    }

    /**
     * No reload in home mode, where the page is hidden.
     */
    public void refreshPage() {
        if (this.isHomeMode()) {
            return;
        }
        this.resolveWebView().reloadWebView();
    }

    public void stopLoading() {
        this.resolveWebView().stopLoading2();
    }

    public void clearCache() {
        this.resolveWebView().clearMatches2();
    }

    public boolean isPageVisible() {
        // Outside multi-tab mode the page is treated as visible at all times.
        if (!this.getSettings().enabled) {
            return true;
        }
        return !this.isHomeMode();
    }

    public String getTouchIconUrl2() {
        return this.resolveWebView().getTouchIconUrl();
    }

    public int getSkynetBlockCount2() {
        return this.resolveWebView().getSkynetBlockCount();
    }

    public WebResourceCache getNetLoger2() {
        return this.resolveWebView().getNetLoger();
    }

    public boolean isHomeMode() {
        // Single-view mode never reports home mode, whatever homeMode holds.
        if (!this.settings.enabled) {
            return false;
        }
        return this.homeMode;
    }
}
