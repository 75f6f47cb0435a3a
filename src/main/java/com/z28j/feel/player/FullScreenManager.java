/*
 * Keeps at most one full-screen view for a WebChromeClient custom view, held in one lazily created
 * instance. showCustomView builds a FullScreenLayout over the current activity and hides the host
 * web view's container. hideCustomView, which the back key also triggers, reverses this: it
 * restores the container, releases the layout, re-selects the host tab after a delay and notifies
 * the stored callback. The host, callback and layout fields are set together and cleared together.
 */
package com.z28j.feel.player;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;

import com.app.feel.webview.WebViewController;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.LogUtils;

public class FullScreenManager {
    private static final String TAG = "a";

    private FullScreenLayout fullScreenLayout;
    private static FullScreenManager instance;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private WebViewController webView;

    private FullScreenManager() {

    }

    public static FullScreenManager getInstance() {
        if (instance == null) {
            instance = new FullScreenManager();
        }
        return instance;
    }

    public void setRequestedOrientation(int orientation) {
        if (fullScreenLayout != null) {
            fullScreenLayout.setRequestedOrientation(orientation);
        }
    }

    /**
     * The back key is consumed only while a layout is showing; otherwise false lets the caller
     * handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fullScreenLayout != null) {
                hideCustomView();
                return true;
            }
        }
        return false;
    }

    public boolean showCustomView(final WebViewController host, View view, final int orientation,
                                  final WebChromeClient.CustomViewCallback callback) {
        if (view == null) {
            return false;
        }
        Activity activity = AppContext.getCurrentActivity();
        if (activity == null) {
            return false;
        }

        // A second request while one view is showing is refused. Its callback is told the view is
        // hidden at once, and the first view keeps running.
        if (fullScreenLayout != null) {
            if (callback != null) {
                try {
                    callback.onCustomViewHidden();
                } catch (Throwable t) {
                    // ignore
                }
            }
            return false;
        }
        this.webView = host;
        this.customViewCallback = callback;
        fullScreenLayout = new FullScreenLayout(activity, view, orientation);

        // The web view container is hidden while the custom view covers the screen and shown again
        // in hideCustomView.
        if (webView != null) {
            webView.container.setVisibility(View.GONE);
        }

        return true;
    }

    public boolean hideCustomView() {
        LogUtils.info(TAG, "onHideCustomView");
        if (fullScreenLayout == null) {
            return false;
        }
        if (webView != null) {
            webView.container.setVisibility(View.VISIBLE);
        }
        fullScreenLayout.release();
        fullScreenLayout = null;

        // Copied to a local variable because the webView field is set to null below, before the
        // delayed task runs.
        final WebViewController webView1 = webView;
        if (webView1 != null) {
            AppContext.postToUiDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView1 != null) {
                        // Selects a neighbouring tab index and then the original one. For example,
                        // with getTintColor2() returning 0, position becomes -1 and is then forced
                        // to 1, so tab 1 is selected and then tab 0.
                        int position = webView1.getTintColor2() - 1;
                        if (position < 0) position = 1;
                        webView1.getHostListener().selectTab(position);
                        webView1.getHostListener().selectTab(webView1.getTintColor2());
                    }
                }
            }, 500);
        }

        // The WebChromeClient callback is notified after the layout is released; any exception it
        // throws is swallowed so the fields below still get cleared.
        if (customViewCallback != null) {
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Throwable t) {
                // ignore
            }
        }
        customViewCallback = null;

        webView = null;

        return true;
    }

    public boolean isShowing() {
        return fullScreenLayout != null;
    }

    public void refresh() {
        if (fullScreenLayout != null) {
            fullScreenLayout.refresh();
        }
    }

}
