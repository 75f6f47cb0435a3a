/*
 * Keeps a stack of ChildWebView pages inside one FrameLayout and shows one at a time. Links and
 * popups can open as new pages, and Back and Forward move between these pages as well as through
 * each page's own history. Each page gets wrapper WebViewClient, WebChromeClient and
 * DownloadListener objects. The wrappers keep per-page progress, stats and crash state, and they
 * pass callbacks to the host's clients only while their page is current; the host clients are
 * stored here and never attached to a page directly. Switching pages goes through setWebView,
 * which pauses the old page, shows the new one and replays its start, title, progress or finish
 * state to the host. Opening a page first destroys every page ahead of the current index, and a
 * page whose render process died is swapped for a fresh view that reloads its last URL.
 */
package com.app.feel.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.z28j.adblock.AdBlockRecorder;
import com.garralia.feel.R;
import com.z28j.feel.adblock.AdBlocker;
import com.z28j.feel.intercept.PluginManager;
import com.z28j.feel.netlog.WebResourceCache;
import com.meltera.search.SearchEngineManager;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.gson.model.VideoInfo;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IOToast;
import com.z28j.setting.BrowserSettings;
import com.z28j.translate.Translator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiWebView extends FrameLayout {
    /**
     * Static, so it is shared by every MultiWebView in the process. It holds at most one spare
     * ChildWebView; createWebView takes it and schedules a replacement.
     */
    private static ChildWebView preloadedWebView;
    /**
     * Host client set through setWebChromeClient. Each OwnerChromeClient calls it only for the
     * current page.
     */
    private WebChromeClient webChromeClient;
    private DownloadListener downloadListener;
    /**
     * Host client set through setWebViewClient. Each OwnerWebViewClient forwards to it only for
     * the current page, and updatePageState calls it directly when pages are switched.
     */
    private WebViewClient webViewClient;
    /**
     * Controller that supplies settings (noNewWindow, adBlockEnabled, interceptConfig,
     * reportScroll), pinned URLs and the host listener used by the pages.
     */
    private WebViewController webViewContext;
    private ChildWebView currentWebView;
    private Context context;
    /**
     * Required by both loadUrlWithHeaders and shouldOpenInNewTab before a navigation may open a
     * new stacked page.
     */
    private boolean interceptEnabled = true;
    /**
     * Becomes true after the first load of any kind. From then on loadUrlWithHeaders may open a
     * new page instead of reusing the current one.
     */
    private boolean hasLoadedData = false;
    /**
     * Position of the shown page in webViews. It is -1 only until init adds the first page, so
     * with a non-empty stack it lies in 0..size-1.
     */
    private int currentIndex = -1;
    /**
     * Ordered page stack, oldest first. Entries after currentIndex are forward pages; they are
     * destroyed whenever a new page is added.
     */
    private List<ChildWebView> webViews = new ArrayList<>();
    private WebViewInitializer webViewInitializer;
    /**
     * Minimum gap between two links being moved to new pages by shouldOpenInNewTab.
     */
    private long interceptIntervalMs = 1000L;
    /**
     * Time of the last link moved to a new page, compared against interceptIntervalMs.
     */
    private long lastInterceptTime = 0;
    /**
     * Set only around the callbacks that updatePageState replays for an already finished page, and
     * cleared again at the end of that replay.
     */
    private boolean pageStarting = false;

    /**
     * init adds the first page here, so getWebView returns a page from construction onward.
     */
    public MultiWebView(Context context) {
        super(context, null);
        init(context);
    }

    public boolean isPageStarting() {
        return pageStarting;
    }

    /**
     * Does not reload anything. It only asks the current page to sample its top colour again,
     * through the throttled scheduleTintRefresh.
     */
    public void reloadCurrent() {
        ChildWebView webView = getWebView();
        webView.scheduleTintRefresh();
    }

    /**
     * Only marks every page. The reload happens in applyPendingRefresh when a page is shown by
     * setWebView or when refreshWebView runs, so background pages reload only once they come back
     * into view.
     */
    protected void refreshSettings() {
        Iterator<ChildWebView> it = this.webViews.iterator();
        while (it.hasNext()) {
            it.next().needReload = true;
        }
    }

    /**
     * Clears the page's needForceScale flag before acting. When the setting is on, the current
     * page is handed to PluginManager as the callback for the force_scale script. When it is off,
     * a script calls sq_setForceScaleOpen(false), guarded so that nothing happens if the page does
     * not define it.
     */
    private void applyForceScale() {
        this.currentWebView.needForceScale = false;
        if (((Boolean) BrowserSettings.openForceScale.getValue()).booleanValue()) {
            PluginManager.getInstance().getPluginJs("force_scale", this.currentWebView);
        } else {
            this.currentWebView.runJavascript("window.sq_setForceScaleOpen && window.sq_setForceScaleOpen(false);");
        }
    }

    public void initActionLabels() {
        getWebView().finishActionMode();
    }

    /**
     * Returns whether the current page reports a text selection in progress through isSelecting().
     */
    public boolean hasPendingHistory() {
        ChildWebView tabWebView = getWebView();
        return tabWebView.isSelecting();
    }

    /**
     * Delegates to the current page's findAll; searches in other stacked pages are untouched.
     */
    public int findAllMatches(String s) {
        ChildWebView tabWebView = getWebView();
        return tabWebView.findAll(s);
    }

    /**
     * Marks the container as having loaded content, so later loadUrlWithHeaders calls may open new
     * pages.
     */
    public void loadHtmlData(String data, String mimeType, String encoding) {
        getWebView().loadData(data, mimeType, encoding);
        hasLoadedData = true;
    }

    public void loadUrlWithHeaders(String url, Map<String, String> headers) {
        // The first load after construction reuses the initial page. After that a new page is
        // pushed unless the controller's noNewWindow setting is on. For example, with one loaded
        // page, a call here destroys any forward pages, adds page 2 and loads the URL there.
        if (interceptEnabled && hasLoadedData && !getWebViewContext().getSettings().noNewWindow) {
            addNewWebView();
        }
        getWebView().loadUrl(url, headers);
        hasLoadedData = true;
    }

    /**
     * Applies the changes that refreshSettings and setAllWebViewNeedUpdateForceScale deferred for
     * this page. Both methods mark every page, but the work happens only for the page being shown.
     */
    private void applyPendingRefresh() {
        if (currentWebView.needReload) {
            currentWebView.reload();
        }
        if (currentWebView.needForceScale) {
            applyForceScale();
        }
    }

    /**
     * True when the current page has its own back history, or when there is an earlier stacked
     * page. For example, with 3 pages at index 0 and no history, it returns false.
     */
    public boolean canGoBack2() {
        ChildWebView tabWebView = getWebView();
        if (tabWebView.canGoBack()) {
            return true;
        }
        if (webViews.size() > 1 && currentIndex > 0) {
            return true;
        }
        return false;
    }

    /**
     * Checks the stack before the page's own history, which is the reverse of canGoBack2. For
     * example, at index 1 of 3 it returns true without asking the page.
     */
    public boolean canGoForward2() {
        if (webViews.size() > 1 && currentIndex < webViews.size() - 1) {
            return true;
        }
        ChildWebView tabWebView = getWebView();
        return tabWebView.canGoForward();
    }

    /**
     * Passes the current page to the listener right away. A null listener is ignored.
     */
    public void notifyCurrentWebView(WebViewCallback webViewReadyListener) {
        if (webViewReadyListener != null) {
            webViewReadyListener.onWebViewReady(currentWebView);
        }
    }

    /**
     * Also runs the initializer on every existing page, because the first page is created in the
     * constructor before any initializer can be set.
     */
    public void setWebViewInitializer(WebViewInitializer webViewInitializer) {
        this.webViewInitializer = webViewInitializer;
        for (ChildWebView tabWebView : webViews) {
            webViewInitializer.onWebViewCreated(tabWebView);
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    private void init(Context context) {
        this.context = context;
        this.addNewWebView();
    }

    /**
     * Keeps the stack linear. Forward pages are destroyed first, so after the add the new page
     * sits at currentIndex + 1. For example, at index 1 of 4, pages 3 and 2 are destroyed, the new
     * page becomes index 2 of 3, and setWebView shows it.
     */
    public ChildWebView addNewWebView() {
        destroyForwardWebViews();
        // Hides the whole container while a custom theme is active on API levels below 29.
        if (ThemeManager.isCustomThemeActive() && Build.VERSION.SDK_INT < 29) {
            ViewUtils.setInvisible(this);
        }
        ChildWebView newWebView = createWebView();
        webViews.add(newWebView);
        setWebView(currentIndex + 1);
        // Debug log with the new 1-based position and the stack size.
        ToastUtils.debugLog("新建页面 " + (currentIndex + 1) + "/" + webViews.size(), new Object[0]);
        return newWebView;
    }

    @TargetApi(16)
    public void findAllAsyncMatches(String s) {
        getWebView().findAllAsync(s);
    }

    public void findNextMatch(boolean b) {
        ChildWebView tabWebView = getWebView();
        tabWebView.findNext(b);
    }

    public void flingCurrentScroll(int vx, int vy) {
        getWebView().flingScroll(vx, vy);
    }

    /**
     * Prefers the current page's own history. It steps to the previous stacked page only when that
     * page has nothing to go back to. A crashed page is replaced before goBack is called on it.
     */
    public void goBackOrPrevious() {
        if (canGoBack2()) {
            if (getWebView().canGoBack()) {
                currentWebView = replaceCrashedWebView(currentWebView);
                ChildWebView tabWebView = getWebView();
                tabWebView.goBack();
            } else {
                setWebView(currentIndex - 1);
            }
        }
    }

    /**
     * Moves to the next stacked page when there is one, and otherwise goes forward in the current
     * page's history. ChildWebView.canGoForward returns false while forbidForward is set.
     */
    public void goForwardOrNext() {
        if (canGoForward2()) {
            if (webViews.size() > 1 && currentIndex < webViews.size() - 1) {
                setWebView(currentIndex + 1);
            } else {
                currentWebView = replaceCrashedWebView(currentWebView);
                ChildWebView tabWebView = getWebView();
                tabWebView.goForward();
            }
        }
    }

    /**
     * Restores a crashed current page, then applies any pending reload or force-scale change.
     * Nothing is reloaded if no flag is set.
     */
    public void refreshWebView() {
        currentWebView = replaceCrashedWebView(currentWebView);
        applyPendingRefresh();
    }

    /**
     * Unlike refreshWebView, this always reloads. Replacing a crashed page first makes sure reload
     * runs on a live view.
     */
    public void reloadWebView() {
        currentWebView = replaceCrashedWebView(currentWebView);
        getWebView().reload();
    }

    public void evaluateScript(String script) {
        ChildWebView tabWebView = getWebView();
        tabWebView.runJavascript(script);
    }

    public void requestFocusOnHref(Message msg) {
        getWebView().requestFocusNodeHref(msg);
    }

    /**
     * Returns the view unchanged unless it is crashed, still in the stack and has a saved lastUrl.
     * In that case a new view takes the same index and is added to the layout in place of the old
     * one. The URL load is posted, so it runs after the swap and after any setWebView that
     * triggered it. The replacement is marked pendingNewTab, so it cannot trim forward pages until
     * its first onPageFinished. The method is synchronized on this container.
     */
    public ChildWebView replaceCrashedWebView(final ChildWebView view) {
        synchronized (this) {
            if (!view.crashed) {
                return view;
            }
            int index = webViews.indexOf(view);
            if (index >= 0 && index < webViews.size()) {
                final String lastUrl = view.lastUrl;
                if (lastUrl != null) {
                    final ChildWebView newView = createWebView();
                    // While this is set, onProgressChanged does not call destroyForwardWebViews
                    // for this page. OwnerWebViewClient.onPageFinished clears it.
                    newView.pendingNewTab = true;
                    webViews.remove(index);
                    webViews.add(index, newView);
                    addView(newView, -1, -1);
                    removeView(view);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            newView.loadUrl(lastUrl);
                        }
                    });
                    ToastUtils.debugLog("页面恢复" + index, new Object[0]);
                    return newView;
                }
            }
            return view;
        }
    }

    public void loadHtmlDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        getWebView().loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        hasLoadedData = true;
    }

    /**
     * Acts on the current page only; the callback receives the saved file name from
     * WebView.saveWebArchive.
     */
    public void saveArchive(String basename, boolean autoname, ValueCallback<String> callback) {
        getWebView().saveWebArchive(basename, autoname, callback);
    }

    /**
     * Flags every page for the force-scale change. When applyNow is true it is applied only to the
     * current page; the others apply it through applyPendingRefresh when they are shown.
     */
    protected void setAllWebViewNeedUpdateForceScale(boolean applyNow) {
        Iterator<ChildWebView> iterator = webViews.iterator();
        while (iterator.hasNext()) {
            iterator.next().needForceScale = true;
        }
        if (applyNow) {
            applyForceScale();
        }
    }

    /**
     * Set on the current page only. After a page switch the new page has no find listener from
     * this call.
     */
    @TargetApi(16)
    public void setFindListener(WebView.FindListener listener) {
        getWebView().setFindListener(listener);
    }

    /**
     * Stored only. The per-page OwnerChromeClient instances read this field on each callback, so a
     * new client takes effect on every page immediately.
     */
    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client;
    }

    public void stopLoading2() {
        getWebView().stopLoading();
    }

    /**
     * Clears the own history of every stacked page; the stack itself is kept.
     */
    public void clearAllHistory() {
        Iterator<ChildWebView> iterator = webViews.iterator();

        while (iterator.hasNext()) {
            ChildWebView webView = iterator.next();
            webView.clearHistory();
        }

    }

    public void clearMatches2() {
        ChildWebView webView = getWebView();
        webView.clearMatches();
    }

    /**
     * True at scroll offset 0 or above it.
     */
    public boolean isAtTop() {
        ChildWebView webView = getWebView();
        return webView.getScrollY() <= 0;
    }

    public boolean isAtLeft() {
        ChildWebView webView = getWebView();
        return webView.getScrollX() <= 0;
    }

    /**
     * Compares the right edge of the viewport with getContentWidth, which ChildWebView reports as
     * the horizontal scroll range in pixels. For example, scrollX 200, width 1080 and content 1280
     * gives 1280 ≥ 1280, so it returns true.
     */
    public boolean isAtRight() {
        ChildWebView webView = getWebView();
        int scrollX = webView.getScrollX();
        webView = getWebView();
        int width = webView.getWidth();
        int contentWidth = getContentWidth();
        return scrollX + width >= contentWidth;
    }

    /**
     * Reads the flag set by the load methods, which stays true once set.
     */
    public boolean hasLoadedUrl() {
        return hasLoadedData;
    }

    public void setWebViewContext(WebViewController controller) {
        webViewContext = controller;
    }

    public AdBlockRecorder getAdLogger() {
        ChildWebView webView = getWebView();
        return webView.adLogger;
    }

    public int getContentHeight() {
        ChildWebView webView = getWebView();
        return webView.getContentHeight();
    }

    public int getContentWidth() {
        ChildWebView webView = getWebView();
        return webView.getContentWidth();
    }

    public ChildWebView getCurrentWebView() {
        return currentWebView;
    }

    public WebView.HitTestResult getHitTestResult() {
        ChildWebView webView = getWebView();
        return webView.getHitTestResult();
    }

    public WebResourceCache getNetLoger() {
        ChildWebView webView = getWebView();
        return webView.netLogger;
    }

    public int getProgress() {
        ChildWebView webView = getWebView();
        return webView.getProgress();
    }

    /**
     * Count of requests the AdBlocker blocked on the current page since its last load reset.
     */
    public int getSkynetBlockCount() {
        ChildWebView webView = getWebView();
        return webView.skynetBlockCount;
    }

    /**
     * Falls back to the theme's main colour when no sample is stored or immersive browsing is off.
     */
    public int getTintColor() {
        ChildWebView webView = getWebView();
        return webView.getTintColor();
    }

    public String getTitle() {
        ChildWebView webView = getWebView();
        return webView.getTitle();
    }

    /**
     * Set by onReceivedTouchIconUrl and cleared by onPageStarted, so it is null until the current
     * load reports an icon.
     */
    public String getTouchIconUrl() {
        ChildWebView webView = getWebView();
        return webView.touchIconUrl;
    }

    public String getUrl() {
        ChildWebView webView = getWebView();
        return webView.getUrl();
    }

    public ChildWebView getWebView() {
        return currentWebView;
    }

    public WebViewController getWebViewContext() {
        return webViewContext;
    }

    public int getWebViewHeight() {
        ChildWebView webView = getWebView();
        return webView.getHeight();
    }

    public int getWebViewScrollX() {
        ChildWebView webView = getWebView();
        return webView.getScrollX();
    }

    public int getWebViewScrollY() {
        ChildWebView webView = getWebView();
        return webView.getScrollY();
    }

    public int getWebViewWidth() {
        ChildWebView webView = getWebView();
        return webView.getWidth();
    }

    /**
     * Returns a new list, so callers can read the stack without changing webViews.
     */
    public List<ChildWebView> getWebViews() {
        List<ChildWebView> result = new ArrayList<>();
        Iterator<ChildWebView> iterator = webViews.iterator();

        while (iterator.hasNext()) {
            ChildWebView webView = iterator.next();
            result.add(webView);
        }

        return result;
    }

    /**
     * Destroys each page in place. The pages stay in webViews and in the layout.
     */
    public void destroyAll() {
        Iterator<ChildWebView> iterator = webViews.iterator();
        while (iterator.hasNext()) {
            ChildWebView webView = iterator.next();
            webView.destroy();
        }
    }

    /**
     * Resumes only the current page. setWebView pauses the other pages.
     */
    public void resumeCurrent() {
        getWebView().onResume();
    }

    public void pauseCurrent() {
        getWebView().onPause();
    }

    /**
     * Walks from the last index down to currentIndex + 1. Each removal shortens the list by
     * exactly its last entry, so the next index stays valid. For example, with size 4 and
     * currentIndex 1, indices 3 and 2 are destroyed and size becomes 2. With currentIndex -1 and
     * an empty list, nothing runs.
     */
    private void destroyForwardWebViews() {
        for (int i = webViews.size() - 1; i > currentIndex; i--) {
            if (i >= 0 && i < webViews.size()) {
                destroyWebView(webViews.get(i));
            }
        }
    }

    /**
     * Removes the page from both the stack and the layout before stopping, pausing and destroying
     * it.
     */
    private void destroyWebView(ChildWebView webView) {
        webViews.remove(webView);
        removeView(webView);
        webView.stopLoading();
        webView.onPause();
        webView.destroy();
    }

    /**
     * Out-of-range indices are ignored. currentIndex changes before the crash check, so a crashed
     * page at the target index is replaced in place and becomes the current page. If the resolved
     * page is the one already shown, nothing else happens.
     */
    private void setWebView(int newIndex) {
        if (newIndex >= webViews.size() || newIndex < 0) {
            return;
        }

        final int prevIndex = currentIndex;
        currentIndex = newIndex;

        ChildWebView prevWebView = currentWebView;
        ChildWebView newWebView = replaceCrashedWebView(webViews.get(currentIndex));
        currentWebView = newWebView;

        if (currentWebView == prevWebView) {
            return;
        }

        // The incoming page is resumed, gets JavaScript enabled and forward navigation allowed,
        // and is queued for a tint sample. It also applies any deferred reload or force-scale flag
        // before it is made visible.
        newWebView.onResume();
        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.setForbidForword(false);
        newWebView.scheduleTintRefresh();
        applyPendingRefresh();

        // A page not yet in the layout, such as the first page or a freshly created one, is just
        // added. A page already attached is animated in.
        if (newWebView.getParent() == null) {
            addView(newWebView, -1, -1);
        } else {
            AnimationSet enterAnim;
            // Moving forward, the new page is brought to the front and slides in from half the
            // width while fading in. Moving back, it slides in from a quarter width on the left.
            // For example, at width 1080 it starts at x = 540 forward or x = -270 back.
            if (prevIndex < newIndex) {
                newWebView.bringToFront();
                enterAnim = new AnimationSet(true);
                enterAnim.addAnimation(new TranslateAnimation(getWidth() / 2, 0.0f, 0.0f, 0.0f));
                enterAnim.addAnimation(new AlphaAnimation(0.0f, 1.0f));
            } else {
                enterAnim = new AnimationSet(true);
                enterAnim.addAnimation(new TranslateAnimation(-getWidth() / 4, 0.0f, 0.0f, 0.0f));
            }
            enterAnim.setDuration(150L);
            enterAnim.setInterpolator(new DecelerateInterpolator());
            newWebView.startAnimation(enterAnim);
        }

        newWebView.setVisibility(View.VISIBLE);

        // Taken before the old page is paused. updatePageState uses it to decide whether to mark
        // the replay as a page start.
        boolean wasLoading = false;
        if (prevWebView != null) {
            wasLoading = prevWebView.getProgress() < 100;
            // The outgoing page ends any text action mode, is paused, has JavaScript disabled and
            // has forward navigation blocked while it sits in the background.
            prevWebView.finishActionMode();
            prevWebView.onPause();
            prevWebView.getSettings().setJavaScriptEnabled(false);
            prevWebView.setForbidForword(true);

            AnimationSet exitAnim;
            // Animates in the opposite direction to the incoming page. Going forward, the old page
            // slides a quarter width left; going back, it is brought to the front and slides half
            // the width right while fading out. Both take 150 ms.
            if (prevIndex < newIndex) {
                exitAnim = new AnimationSet(true);
                exitAnim.addAnimation(new TranslateAnimation(0.0f, -getWidth() / 4, 0.0f, 0.0f));
            } else {
                prevWebView.bringToFront();
                exitAnim = new AnimationSet(true);
                exitAnim.addAnimation(new TranslateAnimation(0.0f, getWidth() / 2, 0.0f, 0.0f));
                exitAnim.addAnimation(new AlphaAnimation(1.0f, 0.0f));
            }
            exitAnim.setDuration(150L);
            exitAnim.setInterpolator(new DecelerateInterpolator());
            prevWebView.startAnimation(exitAnim);
            prevWebView.setVisibility(View.GONE);
        }

        updatePageState(wasLoading);
    }

    /**
     * Replays the new page's state to the host clients as if it had just loaded. A finished page
     * gets onPageStarted then onPageFinished; a page still loading gets onPageStarted then
     * onProgressChanged. A title is sent when present. The host listener then receives the page's
     * tint colour and video map.
     */
    private void updatePageState(boolean wasLoading) {
        String url = getUrl();
        String title = getTitle();

        // pageStarting becomes true only for a finished page when the previous page had also
        // finished. The check below resets it once the replay is done. For example, switching from
        // a finished page to a page at 100 makes isPageStarting() true during both replayed
        // callbacks.
        if (currentWebView.getProgress() >= 100 && !wasLoading) {
            pageStarting = true;
        }

        if (webViewClient != null && url != null) {
            webViewClient.onPageStarted(currentWebView, url, currentWebView.getFavicon());
        }

        if (title != null && webChromeClient != null) {
            webChromeClient.onReceivedTitle(currentWebView, title);
        }

        if (currentWebView.getProgress() < 100) {
            if (webChromeClient != null) {
                webChromeClient.onProgressChanged(currentWebView, currentWebView.getProgress());
            }
        } else if (webViewClient != null && url != null) {
            webViewClient.onPageFinished(currentWebView, url);
        }

        if (currentWebView.getProgress() >= 100) {
            pageStarting = false;
        }

        if (webViewContext != null) {
            webViewContext.getHostListener().onPageLevelChanged(getTintColor());
            // getNetLoger returns the current page's WebResourceCache, whose video list goes to
            // the host after each switch.
            webViewContext.getHostListener().onVideoMapUpdated(getNetLoger().getVideoInfos());
        }
    }

    /**
     * Upper bound on stacked pages used by shouldOpenInNewTab. The bound is 200 only on API 26 or
     * later with performance mode on; otherwise it is 1, so with one page already in the stack a
     * link is never moved to a new page.
     */
    private static int maxWebViewCount() {
        if (Build.VERSION.SDK_INT >= 26 && BrowserSettings.performanceMode.getValue().booleanValue()) {
            return 200;
        }

        return 1;
    }

    /**
     * Takes the shared spare page when one exists and schedules a new spare 1 s later on this
     * view's handler; otherwise it builds a fresh page. The initializer runs before the wrapper
     * clients are attached, so any client the initializer sets on the page is replaced right
     * after.
     */
    private ChildWebView createWebView() {
        ChildWebView preloaded = preloadedWebView;
        ChildWebView webView;

        if (preloaded == null) {
            webView = new ChildWebView(context);
        } else {
            preloadedWebView = null;
            webView = preloaded;

            // keep a spare instance ready for the next tab
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    preloadedWebView = new ChildWebView(context);
                }
            }, 1000L);
        }

        if (webViewInitializer != null) {
            webViewInitializer.onWebViewCreated(webView);
        }

        // Each wrapper holds only a weak reference to its page. A wrapper that outlives its page
        // sees a null owner and skips its per-page bookkeeping.
        webView.setWebViewClient(new MultiWebView.OwnerWebViewClient(webView));
        webView.setWebChromeClient(new OwnerChromeClient(webView));
        webView.setDownloadListener(new OwnerDownloadListener(webView));

        return webView;
    }

    /**
     * Callback run for every page this container creates, and for all existing pages when it is
     * set.
     */
    public interface WebViewInitializer {
        void onWebViewCreated(WebView webView);
    }

    /**
     * Forwards each chrome callback to the host client only when its page is the current one;
     * background pages get the default WebChromeClient behaviour. onCreateWindow,
     * onProgressChanged and onReceivedTouchIconUrl also update per-page state.
     */
    private class OwnerChromeClient extends WebChromeClient {
        private WeakReference<MultiWebView.ChildWebView> ownerRef;

        public OwnerChromeClient(MultiWebView.ChildWebView webView) {
            this.ownerRef = new WeakReference<>(webView);
        }

        private MultiWebView.ChildWebView getOwner() {
            return this.ownerRef.get();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.getDefaultVideoPoster();
            }

            return super.getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.getVideoLoadingProgressView();
            }

            return super.getVideoLoadingProgressView();
        }

        @Override
        public void getVisitedHistory(ValueCallback<String[]> callback) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.getVisitedHistory(callback);
            } else {
                super.getVisitedHistory(callback);
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onCloseWindow(window);
            } else {
                super.onCloseWindow(window);
            }
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
            } else {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onConsoleMessage(consoleMessage);
            }

            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // A background page, or a call with no view, reports the request as handled. No
            // WebView is attached to resultMsg, so no window opens.
            if (view == null || this.getOwner() != getWebView()) {
                return true;
            }

            // Returning false tells the WebView that no window was created.
            if (getWebViewContext().getSettings().noNewWindow) {
                return false;
            }

            // The popup rule is looked up by the opener page's host. A request counts as a popup
            // when it is a dialog or was not started by a user gesture.
            String url = UrlUtils.getHost(view.getUrl());
            boolean block = isDialog || !isUserGesture;
            if (block && (Boolean) SiteConfigManager.getInstance().getPopupBlockModel(url).getValue()) {
                // The toast's action opens the popup later, and only if this page is still current
                // when the action is tapped. The new page is handed to the WebView through the
                // WebViewTransport in resultMsg.
                ToastUtils.showIOToast(new IOToast.Action(ResourceUtils.getString2(R.string.hs), ResourceUtils.getString2(R.string.u1), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OwnerChromeClient.this.getOwner() == getWebView()) {
                            ChildWebView newWebView = MultiWebView.this.addNewWebView();
                            newWebView.openerWebView = view;
                            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                            resultMsg.sendToTarget();
                        }
                    }
                }));
                return true;
            }

            // Opens the window as a new stacked page that records its opener. shouldOpenInNewTab
            // later treats links in it as coming from the current page.
            if (this.getOwner() == getWebView()) {
                ChildWebView newWebView = addNewWebView();
                newWebView.openerWebView = view;
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            } else if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            } else {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            } else {
                super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            }
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onGeolocationPermissionsHidePrompt();
            } else {
                super.onGeolocationPermissionsHidePrompt();
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
            } else {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onHideCustomView();
            } else {
                super.onHideCustomView();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onJsAlert(view, url, message, result);
            }

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onJsBeforeUnload(view, url, message, result);
            }

            return super.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onJsConfirm(view, url, message, result);
            }

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onJsPrompt(view, url, message, defaultValue, result);
            }

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsTimeout() {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onJsTimeout();
            }

            return super.onJsTimeout();
        }

        @Override
        @TargetApi(21)
        public void onPermissionRequest(PermissionRequest request) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onPermissionRequest(request);
            } else {
                super.onPermissionRequest(request);
            }
        }

        @Override
        @TargetApi(21)
        public void onPermissionRequestCanceled(PermissionRequest request) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onPermissionRequestCanceled(request);
            } else {
                super.onPermissionRequestCanceled(request);
            }
        }

        /**
         * Updates the page's own progress field, since ChildWebView.getProgress reports that field
         * rather than the WebView's value. It also resets the ad logger's page URL, re-allows
         * forward navigation and queues a tint sample. When the current page reaches 100 and is
         * not a restored page awaiting its first finish, forward pages are trimmed.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.info("---WebView", "onProgressChanged:" + newProgress);
            // Kept only for the log line at progress 100.
            int oProgress = 0;
            String url = null;

            MultiWebView.ChildWebView owner = this.getOwner();
            if (owner != null) {
                oProgress = owner.getProgress();
                owner.setProgress(newProgress);
                owner.adLogger.setPageUrl(owner.getUrl());
                owner.setForbidForword(false);
                owner.scheduleTintRefresh();
                if (newProgress >= 100 && owner == MultiWebView.this.getWebView() && !owner.pendingNewTab) {
                    MultiWebView.this.destroyForwardWebViews();
                }

            }

            // Compares the callback's view, not the owner, with the current page when deciding
            // whether to forward.
            if (webChromeClient != null && view == getWebView()) {
                webChromeClient.onProgressChanged(view, newProgress);
            } else {
                super.onProgressChanged(view, newProgress);
            }

            // Sends onPageFinished to the host once per load when progress reaches 100 on the
            // current page. The pageFinished flag is set here and cleared by setProgress below
            // 100, so the later real onPageFinished is not forwarded again. For example, progress
            // 30, 80, 100 gives one onPageFinished, at 100.
            if (newProgress == 100 && owner != null) {
                LogUtils.info("---WebView", "newProgress:" + newProgress + " oProgress:" + oProgress);
                url = view.getUrl();
                if (webViewClient != null && owner == MultiWebView.this.getWebView() && !owner.pageFinished && url != null) {
                    LogUtils.info("---WebView", "onPageFinished 100");
                    owner.adLogger.setPageUrl(url);
                    webViewClient.onPageFinished(view, url);
                    owner.pageFinished = true;
                }
            }
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            } else {
                super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onReceivedIcon(view, icon);
            } else {
                super.onReceivedIcon(view, icon);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onReceivedTitle(view, title);
            } else {
                super.onReceivedTitle(view, title);
            }
        }

        /**
         * The icon URL is stored for every page, current or not, so getTouchIconUrl works after
         * switching to it.
         */
        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            ChildWebView owner = this.getOwner();
            if (owner != null) {
                owner.touchIconUrl = url;
            }

            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
            } else {
                super.onReceivedTouchIconUrl(view, url, precomposed);
            }
        }

        @Override
        public void onRequestFocus(WebView view) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onRequestFocus(view);
            } else {
                super.onRequestFocus(view);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onShowCustomView(view, requestedOrientation, callback);
            } else {
                super.onShowCustomView(view, requestedOrientation, callback);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                webChromeClient.onShowCustomView(view, callback);
            } else {
                super.onShowCustomView(view, callback);
            }
        }

        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (webChromeClient != null && this.getOwner() == getWebView()) {
                return webChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    /**
     * Forwards each client callback to the host only for the current page and keeps per-page
     * progress, finish and crash state. Every request is first offered to the page's own plugin
     * and ad-block interception. Links may be moved into new stacked pages.
     */
    private class OwnerWebViewClient extends WebViewClient {
        private WeakReference<MultiWebView.ChildWebView> ownerRef;
        /**
         * Counts interceptRequest calls for this page's client, used only to pair log lines.
         */
        private int requestCount = 0;

        public OwnerWebViewClient(MultiWebView.ChildWebView view) {
            this.ownerRef = new WeakReference<>(view);
        }

        private MultiWebView.ChildWebView getOwner() {
            return this.ownerRef.get();
        }

        /**
         * Returns true only after the link has been loaded in a new page, so the caller cancels it
         * in this one. The owner must have finished loading and must be either the current page or
         * a page opened from it. Only non-redirect http or https links qualify, at most one per
         * interceptIntervalMs and while the stack is below maxWebViewCount.
         */
        @TargetApi(24)
        public boolean shouldOpenInNewTab(WebView view, WebResourceRequest request) {
            if (getWebViewContext().getSettings().noNewWindow) {
                return false;
            }

            ChildWebView owner = this.getOwner();
            if (!interceptEnabled) {
                return false;
            }

            if (owner == null) {
                return false;
            }

            if ((owner.getProgress() < 100) || (owner != getWebView()) && (owner.openerWebView != getWebView())) {
                return false;
            }

            if (request != null && !request.isRedirect()) {
                String scheme = request.getUrl().getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    long currentTime = System.currentTimeMillis();
                    // Rate limit. For example, with the last move at 5000 ms and now 5600 ms, the
                    // 600 ms gap is under 1000, so the link stays in the current page.
                    if (currentTime - lastInterceptTime < interceptIntervalMs) {
                        return false;
                    }
                    if (webViews.size() >= maxWebViewCount()) {
                        return false;
                    }

                    lastInterceptTime = currentTime;
                    // The Referer is the current page's URL. The request's own headers are merged
                    // afterwards, so any Referer they carry replaces it.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", getUrl());
                    Map<String, String> requestHeaders = request.getRequestHeaders();
                    if (requestHeaders != null) {
                        headers.putAll(requestHeaders);
                    }

                    // loadUrlWithHeaders pushes a new page when something has already been loaded,
                    // which is the case here since the owner finished loading.
                    loadUrlWithHeaders(request.getUrl().toString(), headers);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.doUpdateVisitedHistory(view, url, isReload);
            } else {
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onFormResubmission(view, dontResend, resend);
            } else {
                super.onFormResubmission(view, dontResend, resend);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onLoadResource(view, url);
            } else {
                super.onLoadResource(view, url);
            }
        }

        @Override
        @TargetApi(23)
        public void onPageCommitVisible(WebView view, String url) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onPageCommitVisible(view, url);
            } else {
                super.onPageCommitVisible(view, url);
            }
        }

        /**
         * When onProgressChanged already reported the finish, this only clears pendingNewTab and
         * returns, so the host sees one onPageFinished per load. Otherwise it sets progress to
         * 100, marks the page finished and forwards the callback.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.debug("---WebView", "onPageFinished " + url);
            MultiWebView.ChildWebView owner = this.getOwner();
            if (owner != null) {
                if (owner.pageFinished) {
                    owner.pendingNewTab = false;
                    return;
                }

                owner.setProgress(100);
                owner.adLogger.setPageUrl(owner.getUrl());
                owner.pageFinished = true;
                if (owner.pendingNewTab) {
                    owner.pendingNewTab = false;
                }
            }

            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onPageFinished(view, url);
            } else {
                super.onPageFinished(view, url);
            }
        }

        /**
         * javascript: URLs leave the page state alone. For other URLs, a page at 100 goes back to
         * 0, which also clears pageFinished through setProgress. The touch icon and the network,
         * ad and block stats are reset for the new load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            LogUtils.debug("---WebView", "onPageStarted " + url);
            MultiWebView.ChildWebView owner = this.getOwner();
            if (owner != null) {
                if (!url.startsWith("javascript:")) {
                    if (owner.getProgress() >= 100) {
                        owner.setProgress(0);
                    }
                    owner.touchIconUrl = null;
                    owner.resetLoadStats();
                }

            }

            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onPageStarted(view, url, icon);
            } else {
                super.onPageStarted(view, url, icon);
            }
        }

        @Override
        @TargetApi(21)
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onReceivedClientCertRequest(view, request);
            } else {
                super.onReceivedClientCertRequest(view, request);
            }
        }

        /**
         * Both error callbacks set the page's progress to 100. pageFinished is left as it is.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.info("---WebView", "onReceivedHttpError " + failingUrl + " code:" + errorCode + " " + description);
            MultiWebView.ChildWebView owner = this.getOwner();
            if (owner != null) {
                owner.setProgress(100);
            }

            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            MultiWebView.ChildWebView owner = this.getOwner();
            if (owner != null) {
                owner.setProgress(100);
            }

            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onReceivedError(view, request, error);
            } else {
                super.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        @TargetApi(23)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onReceivedHttpError(view, request, errorResponse);
            } else {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onReceivedLoginRequest(view, realm, account, args);
            } else {
                super.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onReceivedSslError(view, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * Destroying the view saves its last URL before crashed is set. Afterwards getUrl returns
         * that saved URL, and replaceCrashedWebView reloads it when the page is next used.
         * Returning true reports the crash as handled, so the app process is not ended.
         */
        @TargetApi(26)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            LogUtils.warn("---WebView", "onRenderProcessGone " + detail.toString());
            if (view instanceof MultiWebView.ChildWebView) {
                view.destroy();
                ((ChildWebView) view).crashed = true;
                ToastUtils.debugLog("页面Crash", new Object[0]);
            }

            return true;
        }

        @Override
        @TargetApi(27)
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onSafeBrowsingHit(view, request, threatType, callback);
            } else {
                super.onSafeBrowsingHit(view, request, threatType, callback);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onScaleChanged(view, oldScale, newScale);
            } else {
                super.onScaleChanged(view, oldScale, newScale);
            }
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                webViewClient.onUnhandledKeyEvent(view, event);
            } else {
                super.onUnhandledKeyEvent(view, event);
            }
        }

        /**
         * Runs off the UI thread for every resource. The page's interceptResource is asked first,
         * which covers plugin responses and ad blocking. Then the host client is asked when this
         * page is current, and otherwise the default is used. Each path logs the elapsed time. The
         * do-while(false) lets the owner and URL checks break out to the fallbacks.
         */
        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            long t = System.currentTimeMillis();
            ++requestCount;
            int index =  requestCount;
            LogUtils.info("---WebView", "shouldInterceptRequest index:" + index + " " + request.getUrl().toString());
            WebResourceResponse webResourceResponse = null;
            do {
                ChildWebView owner = this.getOwner();
                if (owner == null) {
                    break;
                }
                Uri uri = request.getUrl();
                if (uri == null) {
                    break;
                }
                webResourceResponse = owner.interceptResource(uri, request.getRequestHeaders());
                if (webResourceResponse != null) {
                    LogUtils.info("---WebView", "shouldInterceptRequest index:" + index + " time:" + (System.currentTimeMillis() - t) + "ms " + uri.toString());
                    return webResourceResponse;
                }
            } while (false);

            if (webViewClient != null && this.getOwner() == getWebView()) {
                webResourceResponse = webViewClient.shouldInterceptRequest(view, request);
                LogUtils.info("---WebView", "shouldInterceptRequest index:" + index + " time:" + (System.currentTimeMillis() - t) + "ms " + request.getUrl().toString());
                return webResourceResponse;
            }

            webResourceResponse = super.shouldInterceptRequest(view, request);
            LogUtils.info("---WebView", "shouldInterceptRequest index:" + index + " time:" + (System.currentTimeMillis() - t) + "ms " + request.getUrl().toString());
            return webResourceResponse;
        }

        /**
         * String-URL variant with the same order as above, but without request headers. Any
         * exception while parsing or intercepting is ignored and the request falls through to the
         * host or the default.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            MultiWebView.ChildWebView owner = this.getOwner();
            if (owner != null) {
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        WebResourceResponse webResourceResponse = owner.interceptResource(uri, null);
                        if (webResourceResponse != null) {
                            return webResourceResponse;
                        }
                    }

                } catch (Throwable ignored) {
                }
            }

            if (webViewClient != null && this.getOwner() == getWebView()) {
                return webViewClient.shouldInterceptRequest(view, url);
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (webViewClient != null && this.getOwner() == getWebView()) {
                return webViewClient.shouldOverrideKeyEvent(view, event);
            }

            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            LogUtils.debug("---WebView", "shouldOverrideUrlLoading " + uri);
            // A link moved to a new page is cancelled here.
            if (shouldOpenInNewTab(view, request)) {
                return true;
            }

            // Site settings for the target URL are applied to the view before the host decides, so
            // they are in place if the load goes ahead.
            if (uri != null) {
                SiteConfigManager.getInstance().applySiteSettings(getWebViewContext(), view, uri.toString());
            }

            if (webViewClient != null && this.getOwner() == getWebView()) {
                return webViewClient.shouldOverrideUrlLoading(view, request);
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            SiteConfigManager.getInstance().applySiteSettings(getWebViewContext(), view, url);
            if (webViewClient != null && this.getOwner() == getWebView()) {
                return webViewClient.shouldOverrideUrlLoading(view, url);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Downloads are passed to the host only from the current page; a download started by a
     * background page is dropped.
     */
    private class OwnerDownloadListener implements DownloadListener {
        private WeakReference<MultiWebView.ChildWebView> ownerRef;

        public OwnerDownloadListener(MultiWebView.ChildWebView webView) {
            this.ownerRef = new WeakReference<>(webView);
        }

        private MultiWebView.ChildWebView getOwner() {
            return this.ownerRef.get();
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (downloadListener != null && this.getOwner() == getWebView()) {
                downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        }
    }

    /**
     * One page in the stack. It owns its network and ad logs, block count, progress, finish flag
     * and tint colour, and it keeps its last URL so a crashed page can be restored. Its load and
     * history methods apply site settings before navigating.
     */
    public class ChildWebView extends BaseWebView implements WebViewBridge.PluginJsCallback {
        /**
         * True while a page restored by replaceCrashedWebView waits for its first onPageFinished.
         */
        public boolean pendingNewTab;
        private WebResourceCache netLogger;
        /**
         * Page whose window request created this one; read by shouldOpenInNewTab.
         */
        public WebView openerWebView;
        private AdBlockRecorder adLogger;
        /**
         * Written from request-interception threads under statsLock and read from the UI thread;
         * volatile makes the latest count visible there.
         */
        private volatile int skynetBlockCount;
        private final Object statsLock = new Object();
        private String touchIconUrl;
        /**
         * Set while the page is in the background. canGoForward then returns false and goForward
         * does nothing.
         */
        private boolean forbidForward;
        /**
         * Marks that onPageFinished has already gone to the host for the current load.
         */
        private boolean pageFinished;
        /**
         * Progress kept by the wrapper callbacks and returned by getProgress instead of the
         * WebView's own value.
         */
        private int progress;
        public boolean needReload;
        public boolean needForceScale;
        public boolean crashed;
        /**
         * Last URL seen by saveLastUrl. getUrl returns it once the page has crashed.
         */
        public String lastUrl;
        /**
         * Last sampled top colour; 0 means no sample yet.
         */
        private int tintColor;
        private Bitmap tintBitmap;
        private Canvas tintCanvas;
        /**
         * tintRefreshing marks an open 200 ms throttle window, and tintRefreshPending records a
         * request made during that window.
         */
        private boolean tintRefreshing;
        private boolean tintRefreshPending;

        public ChildWebView(Context context) {
            super(context, null);
            this.netLogger = new WebResourceCache();
            this.adLogger = new AdBlockRecorder();
            this.skynetBlockCount = 0;
            this.progress = 0;
            this.forbidForward = false;
            this.pageFinished = false;
            this.needReload = false;
            this.needForceScale = false;
            this.crashed = false;
            this.lastUrl = null;
            this.pendingNewTab = false;
            this.tintColor = 0;
            this.tintRefreshing = false;
            this.tintRefreshPending = false;
            initTint();
        }

        /**
         * Returns a response to replace the request, or null to let it load. A plugin response
         * wins first. Next, a request matched by the AdBlocker (counted) or by the page's
         * AdBlockRecorder gets an empty response. Everything else is recorded in netLogger. With
         * no controller set, nothing is checked or recorded.
         */
        private WebResourceResponse interceptResource(Uri uri, Map<String, String> headers) {
            if (MultiWebView.this.webViewContext == null) {
                return null;
            }

            WebResourceResponse webResourceResponse = PluginManager.getInstance().interceptRequest(uri, adLogger.getPageUrl(), MultiWebView.this.webViewContext.getPinnedUrls(), MultiWebView.this.webViewContext.getSettings().interceptConfig);
            if (webResourceResponse != null) {
                return webResourceResponse;
            }

            boolean shouldBlock = false;
            if (MultiWebView.this.webViewContext.getSettings().adBlockEnabled) {
                shouldBlock = AdBlocker.getInstance().shouldBlock(adLogger.getPageUrl(), uri);
                if (shouldBlock) {
                    synchronized (statsLock) {
                        ++skynetBlockCount;
                    }
                }
            }

            // An exception from the recorder is reported when crash catching is enabled. The
            // method then continues to the recording step and allows the request.
            try {
                if (adLogger.shouldBlockRequest(uri, headers) || shouldBlock) {
                    return new WebResourceResponse(null, null, null);
                }
            } catch (Throwable e) {
                if (AppContext.isCrashCatchEnabled()) {
                    MobclickAgent.reportError(null, e);
                }
            }

            netLogger.addUrl(uri.toString());
            return null;
        }

        /**
         * The 1×3 bitmap and its canvas are made once per page and reused by every tint sample.
         * Changes in the page's video map go straight to the host listener.
         */
        private void initTint() {
            this.tintColor = ThemeManager.getTheme().mainMode;
            this.tintBitmap = Bitmap.createBitmap(1, 3, Bitmap.Config.ARGB_8888);
            this.tintCanvas = new Canvas(this.tintBitmap);
            this.netLogger.setListener(new WebResourceCache.VideoMapListener() {
                @Override
                public void onVideoMapChanged(Map<String, VideoInfo> map) {
                    MultiWebView.this.webViewContext.getHostListener().onVideoMapUpdated(map);
                }
            });
        }

        /**
         * Called at each new load, reload and history step. The block count is reset under the
         * same lock used by interceptResource.
         */
        private void resetLoadStats() {
            netLogger.clear();
            adLogger.clearAll();
            synchronized (statsLock) {
                skynetBlockCount = 0;
            }
        }

        /**
         * Samples only when no custom theme is active, immersive browsing is on, the page is
         * visible and it is scrolled less than 20 dp. The page is drawn into the 1×3 bitmap and
         * the pixel at x 0, y 2 becomes the tint.
         */
        private void refreshTint() {
            if (ThemeManager.isCustomThemeActive()) {
                return;
            }

            if (!BrowserSettings.isImmersiveBrowsing()) {
                return;
            }

            LogUtils.info("TintColor", "refreshTint");
            if (this.getVisibility() == 0 && this.getScrollY() < DisplayUtils.dpToPx(20.0f)) {
                if (tintCanvas != null) {
                    // sample the colour of the page's top edge
                    this.draw(tintCanvas);
                    if (tintBitmap != null) {
                        int newColor = tintBitmap.getPixel(0, 2);
                        this.setTintColor(newColor);
                    }

                }
            }

        }

        /**
         * Throttles sampling to at most two per 200 ms. The first call samples at once and opens
         * the window; later calls only mark a pending request, which is served once when the
         * window closes. For example, calls at 0, 50 and 120 ms give samples at 0 and about 200
         * ms.
         */
        private void scheduleTintRefresh() {
            if (this.tintRefreshing) {
                this.tintRefreshPending = true;
            } else {
                this.refreshTint();
                this.tintRefreshing = true;
                AppContext.postToUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ChildWebView.this.tintRefreshPending) {
                            ChildWebView.this.refreshTint();
                            ChildWebView.this.tintRefreshPending = false;
                        }

                        ChildWebView.this.tintRefreshing = false;
                    }
                }, 200L);
            }

        }

        /**
         * Notifies the host only when the colour changes and this page is the one shown.
         */
        private void setTintColor(int color) {
            if (color != tintColor) {
                LogUtils.info("TintColor", "setTintColor color=" + ColorUtils.toHexString(color));
                tintColor = color;
                if (this == MultiWebView.this.getWebView()) {
                    if (MultiWebView.this.webViewContext != null) {
                        MultiWebView.this.webViewContext.getHostListener().onPageLevelChanged(color);
                    }

                }

            }
        }

        /**
         * Handles a text-selection action by its label. Search builds a search URL, and a null
         * result does nothing. Open loads the selected text itself as a URL. Both loads go through
         * the host listener with the page URL as Referer when the URL is not empty. Share and
         * translate pass the text on. A null label or text does nothing.
         */
        @Override
        public void onActionSelected(String label, String text) {
            super.onActionSelected(label, text);
            if (label != null) {
                if (text != null) {
                    Map<String, String> headers = null;
                    String url = getUrl();
                    if (!StringUtils.isEmpty(url)) {
                        headers = new HashMap<>();
                        headers.put("Referer", url);
                    }

                    if (TextUtils.equals(label, searchLabel)) {
                        String url2 = SearchEngineManager.buildSearchUrl(text);
                        if (url2 == null) {
                            return;
                        }
                        getWebViewContext().getHostListener().onLoadWithHeaders(url2, headers);
                    } else if (TextUtils.equals(label, openLabel)) {
                        getWebViewContext().getHostListener().onLoadWithHeaders(text, headers);
                    } else if (TextUtils.equals(label, shareLabel)) {
                        ShareHelper.showShareDialog(text);
                    } else if (TextUtils.equals(label, translateLabel)) {
                        Translator.translateAndShow(text);
                    }

                }
            }
        }

        @Override
        public void onTextSelected(String text) {
            super.onTextSelected(text);
            Translator.quickTranslate(text);
        }

        /**
         * A null URL keeps the previous value, so lastUrl holds the most recent non-null URL.
         */
        public void saveLastUrl() {
            String url = this.getUrl();
            if (url != null) {
                lastUrl = url;
            }

        }

        @Override
        public boolean canGoForward() {
            if (forbidForward) {
                return false;
            }

            return super.canGoForward();
        }

        /**
         * Saves the URL before tear-down so a crashed page can still be restored. The clients and
         * download listener are detached, so the wrappers stop receiving callbacks. Any exception
         * from WebView.destroy is ignored.
         */
        @Override
        public void destroy() {
            saveLastUrl();
            setVisibility(View.GONE);
            clearAnimation();
            removeAllViews();
            destroyDrawingCache();
            clearFocus();
            setWebViewClient(null);
            setWebChromeClient(null);
            setDownloadListener(null);
            try {
                super.destroy();
            } catch (Throwable ignored) {
            }
        }

        /**
         * Reports the vertical scroll range in pixels instead of WebView's own content height.
         */
        @Override
        public int getContentHeight() {
            return computeVerticalScrollRange();
        }

        @Override
        public int getContentWidth() {
            return computeHorizontalScrollRange();
        }

        @Override
        public int getProgress() {
            return progress;
        }

        /**
         * A sampled colour of 0 counts as no sample and gives the theme colour.
         */
        public int getTintColor() {
            if (tintColor != 0 && BrowserSettings.isImmersiveBrowsing()) {
                return tintColor;
            }

            return ThemeManager.getTheme().mainMode;
        }

        @Override
        public String getUrl() {
            if (crashed) {
                return lastUrl;
            }

            return super.getUrl();
        }

        /**
         * Clears the load stats and applies site settings for the previous history entry before
         * stepping back. For example, at history index 2 the settings for entry 1 are applied.
         */
        @Override
        public void goBack() {
            if (canGoBack()) {
                resetLoadStats();
                WebBackForwardList history = copyBackForwardList();
                int index = history.getCurrentIndex();
                if (index > 0) {
                    WebHistoryItem prevItem = history.getItemAtIndex(index - 1);
                    SiteConfigManager.getInstance().applySiteSettings(getWebViewContext(), currentWebView, prevItem.getUrl());
                }

                super.goBack();
            }
        }

        /**
         * Does nothing while the page is in the background. Otherwise it applies site settings for
         * the next history entry when there is one, then steps forward.
         */
        @Override
        public void goForward() {
            if (forbidForward) {
                return;
            }

            if (canGoForward()) {
                resetLoadStats();
                WebBackForwardList history = copyBackForwardList();
                int index = history.getCurrentIndex();
                if (index + 1 < history.getSize()) {
                    WebHistoryItem prevItem = history.getItemAtIndex(index + 1);
                    SiteConfigManager.getInstance().applySiteSettings(getWebViewContext(), currentWebView, prevItem.getUrl());
                }

                super.goForward();
            }
        }

        /**
         * Both loadUrl variants apply site settings for the target URL before loading and record
         * the URL afterwards.
         */
        @Override
        public void loadUrl(String url) {
            SiteConfigManager.getInstance().applySiteSettings(getWebViewContext(), this, url);
            super.loadUrl(url);
            saveLastUrl();
        }

        @Override
        public void loadUrl(String url, Map<String, String> headers) {
            SiteConfigManager.getInstance().applySiteSettings(getWebViewContext(), this, url);
            super.loadUrl(url, headers);
            saveLastUrl();
        }

        /**
         * Scroll changes reach the host only when the controller's reportScroll setting is on.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (MultiWebView.this.webViewContext.getSettings().reportScroll) {
                MultiWebView.this.webViewContext.getHostListener().onScrollChanged(l, t, oldl, oldt);
            }

        }

        /**
         * Clears the deferred-reload flag first, so applyPendingRefresh does not reload again.
         * Site settings are reapplied for the current URL before reloading, and the stats are
         * cleared after.
         */
        @Override
        public void reload() {
            needReload = false;
            SiteConfigManager.getInstance().applySiteSettings(getWebViewContext(), this, this.getUrl());
            super.reload();
            this.resetLoadStats();
        }

        /**
         * The page is handed to PluginManager.getPluginJs as its callback in applyForceScale;
         * script delivered here runs in the page.
         */
        @Override
        public void onPluginJs(String js) {
            runJavascript(js);
        }

        public void setForbidForword(boolean isForbidForward) {
            forbidForward = isForbidForward;
        }

        /**
         * Any value below 100 clears pageFinished, so the next time the page reaches 100
         * onPageFinished can go to the host again.
         */
        public void setProgress(int progress) {
            this.progress = progress;
            if (this.progress < 100) {
                pageFinished = false;
            }

            currentWebView.saveLastUrl();
        }
    }

    /**
     * Receives the current page from notifyCurrentWebView.
     */
    public interface WebViewCallback {
        void onWebViewReady(WebView webView);
    }
}
