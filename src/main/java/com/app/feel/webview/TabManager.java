/*
 * Keeps one BrowserWebView per stored tab and shows at most one of them in the owner's container.
 * Views are created lazily: getOrCreateView reuses a cached view or builds one from the
 * WebTabManager record. switchTo then swaps the container child, pauses the old view, resumes the
 * new one and reports the change to the host listeners. When the owner's settings have multi-tab
 * mode off, a single view with no tab record is used instead. The owner's container and activity
 * must exist before a tab is opened, so openCurrentTab is reached from the controller's attach.
 */
package com.app.feel.webview;

import android.text.TextUtils;

import com.meltera.webtab.WebTabManager;
import com.z28j.db.dao.webtab.WebTab;
import com.z28j.mango.util.AppContext;
import com.z28j.setting.BrowserSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabManager {

    /**
     * Live views keyed by each view's getWebViewId(). findView, closeTab and closeCurrent look
     * entries up or remove them by tab id.
     */
    private Map<Long, BrowserWebView> webViewsById = new HashMap<Long, BrowserWebView>();
    /**
     * The view now attached to the container. It is null before the first switch and after the
     * current tab is closed.
     */
    private BrowserWebView currentView;
    private WebViewController owner;

    public TabManager(WebViewController owner) {
        this.owner = owner;
    }

    /**
     * Null views are ignored. A second view with the same id replaces the earlier map entry.
     */
    private void register(final BrowserWebView browser) {
        if (browser == null) {
            return;
        }
        this.webViewsById.put(browser.getWebViewId(), browser);
    }

    /**
     * Returns the cached view or builds one from the stored WebTab. When neither a cached view nor
     * a record exists it returns null, and openTabById and loadTabUrl then return null too.
     */
    private BrowserWebView getOrCreateView(long tabId) {
        BrowserWebView browser = this.findView(tabId);
        if (browser == null) {
            final WebTab tab = WebTabManager.getInstance().getTab(tabId);
            if (tab == null) {
                return null;
            }
            browser = new BrowserWebView(tab, this.owner.getActivity());
            browser.setWebViewContext(this.owner);
            this.register(browser);
        }
        return browser;
    }

    private void onSelected(final BrowserWebView webView) {
    }

    private BrowserWebView findView(long tabId) {
        return this.webViewsById.get(tabId);
    }

    /**
     * With multi-tab mode off, this builds and shows a fresh tab-less view on each call. Otherwise
     * it runs deleteTabs(true) and opens a new home tab if no stored tab remains. If tabs remain,
     * it reopens the tab recorded as current, falling back to the first stored tab.
     */
    public BrowserWebView openCurrentTab() {
        if (!this.owner.getSettings().enabled) {
            final BrowserWebView browser = new BrowserWebView(null, this.owner.getActivity());
            browser.setWebViewContext(this.owner);
            this.register(browser);
            return this.switchTo(browser, null);
        }
        WebTabManager.getInstance().deleteTabs(true);
        List<WebTab> webTabs = WebTabManager.getInstance().getAllTabs();
        if (webTabs == null || webTabs.size() == 0) {
            return this.openHomeTab();
        }
        WebTab tab = WebTabManager.getInstance().getNowTab();
        if (tab == null) {
            tab = webTabs.get(0);
        }
        // Clears the last-closed flag only on the path that reopens an existing tab; the home-tab
        // path above returns before this.
        BrowserSettings.setLastClosed(false);
        return this.openTabById(tab.getId(), null);
    }

    public BrowserWebView openTabById(final long tabId, final Map<String, String> headers) {
        final BrowserWebView webView = this.getOrCreateView(tabId);
        return this.switchTo(webView, headers);
    }

    /**
     * A view that is already current is not re-added or re-announced, but the navigation report
     * and refresh below still run. Example, in multi-tab mode with a non-empty stored URL: calling
     * switchTo twice with the same view fires onItem once and onNavigationRequested twice.
     */
    public BrowserWebView switchTo(final BrowserWebView webView, final Map<String, String> map2) {
        if (webView == null) {
            return null;
        }
        if (this.currentView != webView) {
            // Pausing and detaching the old view first leaves only the new view in the container.
            if (this.currentView != null) {
                this.getCurrentView().pauseCurrent();
                this.owner.container.removeView(this.currentView);
            }
            // -1, -1 is MATCH_PARENT for width and height.
            this.owner.container.addView(webView, -1, -1);
            this.currentView = webView;
            this.getCurrentView().resumeCurrent();
            // notify current view change
            this.owner.getHostListener().onItem(this.getCurrentView());
        }
        this.onSelected(webView);
        if (this.owner.getSettings().enabled) {
            final WebTab webTabInfo = this.getCurrentView().getWebTabInfo();
            String url = null;
            if (webTabInfo != null) {
                url = webTabInfo.getUrl();
            }
            if (!TextUtils.isEmpty(url)) {
                // The home page is reported at once with newUrlLoaded false. Other URLs are
                // reported later from a task posted to the UI thread.
                if (url.equals("page://home")) {
                    this.owner.getHostListener().onNavigationRequested(url, false, true, map2);
                }
                else {
                    String url2 = this.getCurrentView().getUrl();
                    // True when the web view has no URL yet or shows a URL other than the stored
                    // one. Stored "a" with the view on "b" gives true; stored "a" with the view on
                    // "a" gives false.
                    boolean newUrlLoaded = url2 == null || !url2.equals(url);

                    final boolean finalNewUrlLoaded = newUrlLoaded;
                    final String finalUrl = url;
                    AppContext.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            // owner is read when the task runs. destroyAll sets it to null, so a
                            // manager destroyed in between skips the callback.
                            if (owner == null) {
                                return;
                            }
                            owner.getHostListener().onNavigationRequested(finalUrl, finalNewUrlLoaded, true, map2);
                        }
                    });
                }
            }
            // The view's id is persisted as the current tab only when builtInZoomOverride is set,
            // which the controller's constructor does in multi-tab mode.
            if (this.owner.getSettings().builtInZoomOverride) {
                WebTabManager.getInstance().setNowTabId(webView.getWebViewId());
            }
        }
        this.getCurrentView().refreshWebView();
        return this.currentView;
    }

    /**
     * The cached view is destroyed if present, and the stored record is deleted if present; each
     * step runs without the other. Closing the current view leaves currentView null without
     * switching to another tab.
     */
    public void closeTab(final long tabId) {
        final BrowserWebView browser = this.findView(tabId);
        if (browser != null) {
            this.webViewsById.remove(tabId);
            this.owner.container.removeView(browser);
            browser.destroyAll();
            if (browser == this.currentView) {
                this.currentView = null;
            }
        }
        final WebTab tab = WebTabManager.getInstance().getTab(tabId);
        if (tab != null) {
            WebTabManager.getInstance().deleteTab(tab);
        }
    }

    /**
     * Writes the given settings into every cached view's WebView, current or not, and lets each
     * view refresh.
     */
    protected void applySettingsToAll(final WebViewSettings settings) {
        for (final Long key : this.webViewsById.keySet()) {
            final BrowserWebView webView = this.webViewsById.get(key);
            if (webView != null) {
                settings.apply(webView.getWebView());
                webView.refreshSettings();
            }
        }
    }

    public BrowserWebView openHomeTab() {
        final long tabId = WebTabManager.getInstance().insertTab(null, "page://home", null, 0, null);
        return this.openTabById(tabId, null);
    }

    /**
     * Unlike openTabById, this loads the stored URL, with headers, into the view without making it
     * current. A record with a null URL loads nothing.
     */
    public BrowserWebView loadTabUrl(long tabId, Map<String, String> headers) {
        final BrowserWebView browser = this.getOrCreateView(tabId);
        if (browser != null) {
            WebTab tab = WebTabManager.getInstance().getTab(tabId);
            if (tab != null && tab.getUrl() != null) {
                browser.loadUrlWithHeaders(tab.getUrl(), headers);
            }
        }
        return browser;
    }

    /**
     * Returns null when no view is current. Otherwise it destroys the current view, announces null
     * to listeners and reopens the same tab id. That rebuilds the view from the stored record,
     * because the cache entry was removed.
     */
    public BrowserWebView closeCurrent() {
        if (this.currentView == null) {
            return null;
        }
        final WebTab webTabInfo = this.getCurrentView().getWebTabInfo();
        this.owner.container.removeView(this.currentView);
        this.currentView.destroyAll();
        this.webViewsById.remove(webTabInfo.getId());
        this.currentView = null;
        this.owner.getHostListener().onItem(this.getCurrentView());
        return this.openTabById(webTabInfo.getId(), null);
    }

    public BrowserWebView getCurrentView() {
        if (this.currentView == null) {
            return null;
        }
        return this.currentView;
    }

    /**
     * Afterwards the manager holds no views and no owner. Any later call that reaches owner fails.
     */
    public void destroyAll() {
        for (final Long key : this.webViewsById.keySet()) {
            final BrowserWebView webView = this.webViewsById.get(key);
            this.owner.container.removeView(webView);
            webView.destroyAll();
        }
        this.webViewsById.clear();
        this.owner = null;
    }

    /**
     * Only the current view is resumed; views paused by pauseAll stay paused.
     */
    public void refreshCurrent() {
        if (this.currentView != null) {
            this.getCurrentView().resumeCurrent();
        }
    }

    public void pauseAll() {
        for (final Long key : this.webViewsById.keySet()) {
            final BrowserWebView webView = this.webViewsById.get(key);
            if (webView == null) {
                continue;
            }
            webView.pauseCurrent();
        }
    }

    /**
     * Flags every cached view for a force-scale update, passing true only for the current view.
     */
    public void updateForceScaleAll() {
        for (final Long key : this.webViewsById.keySet()) {
            final BrowserWebView webView = this.webViewsById.get(key);
            if (webView == null) {
                continue;
            }
            webView.setAllWebViewNeedUpdateForceScale(webView == this.currentView);
        }
    }
}
