/*
 * Forwards every WebViewListener callback to each listener in its set, so one object can be handed
 * out while any number of listeners subscribe and unsubscribe through addListener, removeListener
 * and clearListeners. Void callbacks reach every listener in the order getItems returns them. The
 * two boolean callbacks, onUrlOverride and onTouchIntercept, stop at the first listener that
 * answers true. Since the group is itself a WebViewListener, one group can be added to another.
 */
package com.app.feel.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.z28j.db.dao.WebApp;
import com.z28j.gson.model.VideoInfo;
import com.z28j.gson.model.VideoInfoList;
import com.z28j.mango.event.CopyOnWriteSet;
import com.z28j.mango.event.ItemSet;
import com.z28j.mango.frame.PageFragment;

import java.util.List;
import java.util.Map;

public class WebViewListenerGroup extends WebViewListener {

    /**
     * Receivers of every forwarded call. Each dispatch calls getItems() anew, so an add or remove
     * takes effect at the next call.
     */
    private ItemSet<WebViewListener> listeners;

    {
        // An instance initializer runs before any constructor body, so the set exists before the
        // first add or dispatch.
        listeners = new CopyOnWriteSet<WebViewListener>();
    }

    @Override
    public void onAttach() {
        // The base method is empty, so calling super adds nothing beyond the forwarding.
        super.onAttach();

        for (WebViewListener listener : listeners.getItems()) {
            listener.onAttach();
        }
    }

    @Override
    public void onStart() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onStop();
        }
    }

    @Override
    public void onVideoMapUpdated(Map<String, VideoInfo> videoInfo) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onVideoMapUpdated(videoInfo);
        }
    }

    /**
     * Parameter names differ from the base class, but the four values go on unchanged and in the
     * same order.
     */
    @Override
    public void onNavigationRequested(String url,boolean isX5M,boolean isW,Map<String, String> headers){
        for (WebViewListener listener : listeners.getItems()) {
            listener.onNavigationRequested(url,isX5M,isW,headers);
        }
    }

    @Override
    public void onDestroyed() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onDestroyed();
        }
    }

    @Override
    public void onVideoList(VideoInfoList videoInfoList) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onVideoList(videoInfoList);
        }
    }

    @Override
    public void onClose() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onClose();
        }
    }

    @Override
    public void onPageLoadedWithHeaders(String url, Map<String, String> headers) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPageLoadedWithHeaders(url, headers);
        }
    }

    /**
     * Named (err, url, msg) here against (errCode, errMsg, errUrl) in the base. Values pass
     * through by position, so the second argument is whatever the caller put there.
     */
    @Override
    public void onReceivedError(int err, String url, String msg) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onReceivedError(err, url, msg);
        }
    }

    @Override
    public void onUrlChanged(String url) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onUrlChanged(url);
        }
    }

    /**
     * Short-circuits: with listeners A answering false, B answering true, and C, only A and B are
     * asked and the result is true. With no listeners, or none answering true, the base default
     * false is returned.
     */
    @Override
    public boolean onUrlOverride(WebView view, String url) {
        for (WebViewListener listener : listeners.getItems()) {
            if (listener.onUrlOverride(view, url)) {
                return true;
            }
        }
        return super.onUrlOverride(view, url);
    }

    @Override
    public void onVideosFound(List<VideoInfo> videoInfo, String url) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onVideosFound(videoInfo, url);
        }
    }

    @Override
    public void onPageFinished(String url, String html) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPageFinished(url, html);
        }
    }

    @Override
    public void onTouchDown(MotionEvent ev) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onTouchDown(ev);
        }
    }

    @Override
    public void onConsoleMessage(String message) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onConsoleMessage(message);
        }
    }

    @Override
    public void onPause() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPause();
        }
    }

    @Override
    public void onResume() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onResume();
        }
    }

    @Override
    public void onBack() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onBack();
        }
    }

    public void onScrollChanged(int deltaX, int deltaY, int oldDeltaX, int oldDeltaY) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onScrollChanged(deltaX, deltaY, oldDeltaX, oldDeltaY);
        }
    }

    @Override
    public void onDownloadStart(long size, String url, String video_title) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onDownloadStart(size, url, video_title);
        }
    }

    @Override
    public void onHistoryChanged(String url) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onHistoryChanged(url);
        }
    }

    @Override
    public void onMessage(String msg) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onMessage(msg);
        }
    }

    @Override
    public void onDurationChanged(long duration) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onDurationChanged(duration);
        }
    }

    @Override
    public void onTouchMove(MotionEvent ev) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onTouchMove(ev);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onLoadingChanged(isLoading);
        }
    }

    /**
     * Every listener receives the same callback object and params.
     */
    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onShowFileChooser(filePathCallback, fileChooserParams);
        }
    }

    @Override
    public void onLoadWithHeaders(String url, Map<String, String> headers) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onLoadWithHeaders(url, headers);
        }
    }

    @Override
    public void onDownloadRequested(String website) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onDownloadRequested(website);
        }
    }

    /**
     * Parameters are renamed again (mimeType, fromCache, statusCode against html, isLoading,
     * resCount in the base); the values are forwarded by position.
     */
    @Override
    public void onResourceLoaded(String url, String mimeType, boolean fromCache, int statusCode) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onResourceLoaded(url, mimeType, fromCache, statusCode);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onTitleChanged(title);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onVisibilityChanged(isVisible);
        }
    }

    @Override
    public void onAppSelected(WebApp webApp) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onAppSelected(webApp);
        }
    }

    /**
     * Also overrides the base method without the annotation, so every listener's onProgress is
     * reached through it.
     */
    public void onProgress(int progress) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onRefresh() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onRefresh();
        }
    }

    @Override
    public void onReload() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onReload();
        }
    }

    @Override
    public void onShare(String url) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onShare(url);
        }
    }

    @Override
    public void onChildAttached(PageFragment pageFragment) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onChildAttached(pageFragment);
        }
    }

    @Override
    public void onViewSource(String source) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onViewSource(source);
        }
    }

    @Override
    public void onForward() {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onForward();
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon, String source) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPageStarted(url, favicon, source);
        }
    }

    /**
     * Package-private like the base, so only code in this package can trigger this fan-out.
     */
    @Override
    void onItemChanged(BrowserWebView webView, String url, boolean justUrl) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onItemChanged(webView, url, justUrl);
        }
    }

    @Override
    public void onItem(BrowserWebView webView) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onItem(webView);
        }
    }

    @Override
    public void onMarkRect(String text, float left, float top, float width, float height) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onMarkRect(text, left, top, width, height);
        }
    }

    @Override
    public void onFavicon(Bitmap bitmap) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onFavicon(bitmap);
        }
    }

    /**
     * Same short-circuit as onUrlOverride: the first listener returning true ends the loop and the
     * touch counts as intercepted; the result is false if none does.
     */
    @Override
    public boolean onTouchIntercept(MotionEvent ev) {
        for (WebViewListener listener : listeners.getItems()) {
            if (listener.onTouchIntercept(ev)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageLevelChanged(int level) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onPageLevelChanged(level);
        }
    }

    @Override
    public void onLoadUrl(String url, Map<String, String> headers) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onLoadUrl(url, headers);
        }
    }

    @Override
    public void onTouchIconUrl(BrowserWebView webView, String url, boolean precomposed) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.onTouchIconUrl(webView, url, precomposed);
        }
    }

    @Override
    public void selectTab(int position) {
        for (WebViewListener listener : listeners.getItems()) {
            listener.selectTab(position);
        }
    }

    /**
     * Adds a receiver for every later dispatch.
     */
    public void addListener(WebViewListener listener) {
        this.listeners.addItem(listener);
    }

    /**
     * Stops later dispatches to this listener; SingleWebFragment calls it on its host listener in
     * onDestroy, before destroying the controller.
     */
    public void removeListener(WebViewListener listener) {
        this.listeners.removeItem(listener);
    }

    /**
     * Empties the set, after which every void callback does nothing and both boolean callbacks
     * return false.
     */
    public void clearListeners() {
        this.listeners.clear();
    }

}
