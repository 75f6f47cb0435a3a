/*
 * Defines every web-view callback as an empty method, or one returning false, so a listener
 * overrides only the events it needs. WebViewListenerGroup extends it to forward each call to many
 * listeners.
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
import com.z28j.mango.frame.PageFragment;

import java.util.List;
import java.util.Map;

public class WebViewListener {

    public void onAppSelected(WebApp app) {
    }

    public void onBack() {
    }

    public void onConsoleMessage(String message) {
    }

    public void onResume() {
    }

    public void onTouchDown(MotionEvent ev) {
    }

    /**
     * Package-private, so only classes in this package can override it.
     */
    void onItemChanged(BrowserWebView webView, String url, boolean justUrl) {
    }

    public void onItem(BrowserWebView webView) {
    }

    public void onLoadingChanged(boolean isLoading) {
    }

    public void onClose() {
    }

    public void onDurationChanged(long duration) {
    }

    public void onAttach() {
    }

    public void onDestroyed() {
    }

    public void onUrlChanged(String url) {
    }

    public void onHistoryChanged(String url) {
    }

    public void onPageFinished(String url, String html) {
    }

    public void onDownloadRequested(String url) {
    }

    /**
     * Receives a mark path and four coordinates; SlidingWebView passes them unchanged to its
     * ad-mark callback.
     */
    public void onMarkRect(String type, float left, float top, float width, float height) {
    }

    public void onPause() {
    }

    public void onReload() {
    }

    public void onTouchMove(MotionEvent ev) {
    }

    /**
     * An override that keeps filePathCallback takes on answering it; SingleWebFragment answers
     * null when it cannot open a chooser.
     */
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
    }

    public void onScrollChanged(int deltaX, int deltaY, int oldDeltaX, int oldDeltaY) {
    }

    public void onMessage(String msg) {
    }

    /**
     * false means not consumed; WebViewListenerGroup stops at the first listener returning true.
     */
    public boolean onTouchIntercept(MotionEvent ev) {
        return false;
    }

    public void onPageLevelChanged(int count) {
    }

    public void onStart() {
    }

    public void onPageStarted(String url, Bitmap favicon, String msg) {
    }

    public void onPageLoadedWithHeaders(String url, Map<String, String> headers) {
    }

    public void onDownloadStart(long size, String url, String userAgent) {
    }

    public void onFavicon(Bitmap iconBmp) {
    }

    /**
     * SingleWebFragment overrides this to open each such URL in a new page instead of in place.
     */
    public void onLoadWithHeaders(String url, Map<String, String> headers) {
    }

    /**
     * SlidingWebView calls this on its host listener with true at offset 0 and false at
     * collapsedHeight.
     */
    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onReceivedError(int errCode, String errMsg, String errUrl) {
    }

    public void onRefresh() {
    }

    public void onForward() {
    }

    public void onNavigationRequested(String url, boolean redirect, boolean webViewInvoked, Map<String, String> headers) {
    }

    public void onResourceLoaded(String url, String html, boolean isLoading, int resCount) {
    }

    /**
     * Returns false by default; WebViewListenerGroup reports true as soon as any listener does.
     */
    public boolean onUrlOverride(WebView view, String url) {
        return false;
    }

    public void onTitleChanged(String title) {
    }

    public void onStop() {
    }

    public void onProgress(int progress) {
    }

    public void onVideosFound(List<VideoInfo> videoInfo, String html) {
    }

    public void onVideoMapUpdated(Map<String, VideoInfo> videoInfoMap) {
    }

    public void onVideoList(VideoInfoList videoInfoList) {
    }

    public void onShare(String url) {
    }

    public void onChildAttached(PageFragment pageFragment) {
    }

    public void onViewSource(String source) {
    }

    public void onLoadUrl(String url, Map<String, String> headers) {
    }

    public void onTouchIconUrl(BrowserWebView webView, String url, boolean precomposed) {
    }

    public void selectTab(int position) {
    }

}
