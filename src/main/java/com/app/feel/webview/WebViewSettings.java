/*
 * Holds WebView configuration for a controller and writes it into each WebView. apply first sets a
 * fixed baseline through applyDefaults, then writes each override field that is non-null, and
 * finally hands the view to SiteConfigManager for per-site changes. Each setter stores its value
 * and reapplies it at once to the host's resolved view. attach binds the controller weakly and
 * configures every view TabManager announces through onItem. It also subscribes listeners that
 * reapply, reload or update force scale on EventBus events. The enabled and builtInZoomOverride
 * flags are read by the controller and TabManager as mode switches.
 */
package com.app.feel.webview;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.common.WebDataCleaner;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.UrlUtils;
import com.z28j.setting.BrowserSettings;

import java.lang.ref.WeakReference;
import java.util.List;

public class WebViewSettings {
    private static final String TAG = "l";
    /**
     * Held weakly so the settings do not keep the controller alive. Listeners and setters do
     * nothing before attach or once the controller is gone.
     */
    private WeakReference<WebViewController> hostRef;
    public boolean enabled = false;
    public boolean userAgentOverride = false;
    public boolean cacheOverride = false;
    public boolean builtInZoomOverride = false;
    public boolean displayZoomOverride = false;
    public boolean imageOverride = false;
    public boolean geoOverride = false;
    public boolean storageOverride = false;
    public boolean mixedContentOverride = false;
    public boolean saveFormOverride = false;
    public boolean forceDarkOverride = false;
    public boolean isMainPage = false;
    public boolean noNewWindow = false;
    public boolean interceptConfig = false;
    public boolean adBlockEnabled = true;
    public boolean reportScroll = true;
    public boolean hideToolbar = false;
    public boolean fullScreen = false;
    public boolean imagesEnabled = true;
    /**
     * Nullable overrides. null leaves the value set by applyDefaults; a non-null value is written
     * over it on every apply.
     */
    private Boolean supportZoom = null;
    private Boolean builtInZoom = null;
    private Boolean displayZoom = null;
    private Integer textZoom = null;
    private Boolean loadImages = null;
    private Boolean jsEnabled = null;
    private Boolean jsWindows = null;
    private String defaultEncoding = null;
    private Integer cacheMode = null;
    /**
     * Public overrides with no setter here; changes take effect on the next apply.
     */
    public Boolean allowFileAccess = null;
    public Boolean domStorageEnabled = null;
    public Boolean supportMultipleWindows = null;
    public Boolean javaScriptEnabled = null;
    public Boolean loadWithOverviewMode = null;
    public Boolean useWideViewPort = null;
    public Boolean builtInZoomControls = null;
    public Boolean displayZoomControls = null;
    private Boolean saveFormData = null;
    private Boolean databaseEnabled = null;
    private Boolean geolocationEnabled = null;
    private Integer mixedContentMode = null;

    private EventListener refreshListener = new EventListener() {
        @Override
        public void onEvent(String name, Object param) {
            // Reapplies to the web views of the host's resolved view only.
            WebViewSettings.this.applyToAll();
        }
    };

    private EventListener reapplyListener = new EventListener() {
        @Override
        public void onEvent(String name, Object param) {
            // Also pushes the settings through TabManager to every cached tab view and reloads the
            // page, which refreshPage skips in home mode.
            WebViewSettings.this.applyToAll();
            if (WebViewSettings.this.getHost() == null) {
                return;
            }
            WebViewSettings.this.getHost().attachSettings();
            WebViewSettings.this.getHost().refreshPage();
        }
    };

    private EventListener forceScaleListener = new EventListener() {
        @Override
        public void onEvent(String eventCode, Object data) {
            // Reacts only in multi-tab mode.
            if (!WebViewSettings.this.enabled) {
                return;
            }
            WebViewController host = WebViewSettings.this.getHost();
            if (host == null) {
                return;
            }
            host.updateForceScale();
        }
    };

    private EventListener reloadListener = new EventListener() {
        @Override
        public void onEvent(String name, Object param) {
            WebViewController host = WebViewSettings.this.getHost();
            if (host == null) {
                return;
            }
            host.refreshPage();
        }
    };

    /**
     * Baseline written before the overrides on every apply. A value left by an earlier apply or by
     * site config returns to this baseline unless an override is set.
     */
    private void applyDefaults(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        if (settings == null) {
            return;
        }
        UrlUtils.recordUrl(webView.getUrl());
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setSavePassword(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(WebDataCleaner.getWebCacheDir());
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationDatabasePath(WebDataCleaner.getWebDatabaseDir());
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSaveFormData(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // API level checks guard setters older platforms lack: 11 for smooth transitions, 17 for
        // media gestures, 21 for mixed content, 16 for file-URL access and 29 for safe browsing
        // and force dark.
        if (Build.VERSION.SDK_INT >= 11) {
            settings.setEnableSmoothTransition(true);
        }
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Overrides the setSaveFormData(true) above: form data is saved only while noFootprint is
        // off.
        settings.setSaveFormData(!BrowserSettings.noFootprint.getValue());
        if (Build.VERSION.SDK_INT >= 29) {
            settings.setSafeBrowsingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= 29) {
            if (ThemeManager.isCustomThemeActive()) {
                // 2 equals WebSettings.FORCE_DARK_ON.
                settings.setForceDark(2);
            } else {
                settings.setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }
    }

    /**
     * Reaches only the resolved view's child WebViews, so non-current tabs are untouched. The
     * reapply listener covers those through attachSettings.
     */
    private void applyToAll() {
        final WebViewController host = this.getHost();
        if (host == null) {
            return;
        }
        for (final WebView webView : host.getWebViews2()) {
            this.apply(webView);
        }
    }

    public WebViewController getHost() {
        if (this.hostRef == null) {
            return null;
        }
        return this.hostRef.get();
    }

    /**
     * Until this is called, apply takes text zoom from the global BrowserSettings value.
     */
    public void setTextZoom(int textZoom) {
        this.textZoom = textZoom;
        this.applyToHost();
    }

    /**
     * Order matters: defaults, then overrides, then site settings, so per-site rules win over
     * both. Where two overrides set the same value, the later one wins. Example: jsEnabled false
     * with javaScriptEnabled true ends with JavaScript on. builtInZoom and builtInZoomControls
     * pair the same way, as do displayZoom and displayZoomControls.
     */
    public void apply(WebView view) {
        if (view == null) {
            return;
        }
        WebSettings settings = view.getSettings();
        if (settings == null) {
            return;
        }
        this.applyDefaults(view);
        if (this.supportZoom != null) {
            settings.setSupportZoom(this.supportZoom);
        }
        if (this.builtInZoom != null) {
            settings.setBuiltInZoomControls(this.builtInZoom);
        }
        if (this.displayZoom != null) {
            settings.setDisplayZoomControls(this.displayZoom);
        }
        // Text zoom is set on every apply: the override if present, else the BrowserSettings
        // value.
        settings.setTextZoom((this.textZoom != null) ? this.textZoom
            : BrowserSettings.textZoom.getTextZoom());
        if (this.loadImages != null) {
            settings.setLoadsImagesAutomatically(this.loadImages);
        }
        if (this.jsEnabled != null) {
            settings.setJavaScriptEnabled(this.jsEnabled);
        }
        if (this.jsWindows != null) {
            settings.setJavaScriptCanOpenWindowsAutomatically(this.jsWindows);
        }
        if (this.defaultEncoding != null) {
            settings.setDefaultTextEncodingName(this.defaultEncoding);
        }
        if (this.cacheMode != null) {
            settings.setCacheMode(this.cacheMode);
        }
        if (this.allowFileAccess != null) {
            settings.setAllowFileAccess(this.allowFileAccess);
        }
        if (this.domStorageEnabled != null) {
            settings.setDomStorageEnabled(this.domStorageEnabled);
        }
        if (this.supportMultipleWindows != null) {
            settings.setSupportMultipleWindows(this.supportMultipleWindows);
        }
        if (this.javaScriptEnabled != null) {
            settings.setJavaScriptEnabled(this.javaScriptEnabled);
        }
        if (this.loadWithOverviewMode != null) {
            settings.setLoadWithOverviewMode(this.loadWithOverviewMode);
        }
        if (this.useWideViewPort != null) {
            settings.setUseWideViewPort(this.useWideViewPort);
        }
        if (this.builtInZoomControls != null) {
            settings.setBuiltInZoomControls(this.builtInZoomControls);
        }
        if (this.displayZoomControls != null) {
            settings.setDisplayZoomControls(this.displayZoomControls);
        }
        if (this.saveFormData != null) {
            settings.setSaveFormData(this.saveFormData);
        }
        if (this.databaseEnabled != null) {
            settings.setDatabaseEnabled(this.databaseEnabled);
        }
        if (this.geolocationEnabled != null) {
            settings.setGeolocationEnabled(this.geolocationEnabled);
        }
        // A mixed content override is written only on API 21 and up, matching the guard in
        // applyDefaults.
        if (this.mixedContentMode != null && Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(this.mixedContentMode);
        }
        SiteConfigManager.getInstance().applySiteSettings(this.getHost(), view, view.getUrl());
    }

    public void attach(final WebViewController host) {
        this.hostRef = new WeakReference<>(host);
        // Each view TabManager switches to is configured here. The null sent by closeCurrent is
        // skipped.
        host.getHostListener().addListener(new WebViewListener() {
            @Override
            public void onItem(final BrowserWebView webView) {
                super.onItem(webView);
                if (webView == null) {
                    return;
                }
                WebViewSettings.this.apply(webView.getWebView());
            }
        });
        // The reload event only reloads the page. The refresh events reapply settings to the
        // resolved view. The reapply events also reach all cached tabs and reload. The force scale
        // event flags tab views.
        EventBus.getInstance().subscribe("EVENT_RELOAD_CURRENT_PAGE", this.reloadListener);
        EventBus.getInstance().subscribe("EVENT_NOPRINT_CHANGE", this.refreshListener);
        EventBus.getInstance().subscribe("EVENT_WEBCACHE_MODE_CHANGE", this.refreshListener);
        EventBus.getInstance().subscribe("EVENT_WIFI_STATE_CHANGED", this.refreshListener);
        EventBus.getInstance().subscribe("EVENT_NO_PICTURE_CHANGED", this.reapplyListener);
        EventBus.getInstance().subscribe("EVENT_WEB_CONFIG_CHANGED", this.refreshListener);
        EventBus.getInstance().subscribe("EVENT_UA_CONFIGURATION_CHANGED", this.reapplyListener);
        EventBus.getInstance().subscribe("EVENT_SKYNET_CHANGED", this.reapplyListener);
        EventBus.getInstance().subscribe("EVENT_FORCE_SCALE_CONFIG_UPDATE",
            this.forceScaleListener);
        EventBus.getInstance().subscribe("EVENT_DEBUG_CONSOLE_CONFIG_UPDATE",
            this.reapplyListener);
        // Night mode switches reapply only on API 29 and up, where applyDefaults sets force dark.
        if (Build.VERSION.SDK_INT >= 29) {
            EventBus.getInstance().subscribe("EVENT_NIGHT_MODE_SWITCH", this.refreshListener);
        }
    }

    public void setDefaultEncoding(String defaultEncoding) {
        this.defaultEncoding = defaultEncoding;
        this.applyToHost();
    }

    public void applyToViews(List<MultiWebView.ChildWebView> webViews) {
        // A null list is ignored.
        if (webViews == null) {
            return;
        }
        for (WebView webView : webViews) {
            this.apply(webView);
        }
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
        this.applyToHost();
    }

    /**
     * Disables each of the four EventBus listeners subscribed in attach. The onItem listener goes
     * when the controller clears its host listeners.
     */
    public void unregister() {
        this.refreshListener.disable();
        this.reapplyListener.disable();
        this.forceScaleListener.disable();
        this.reloadListener.disable();
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
        this.applyToHost();
    }

    public void setBuiltInZoom(boolean builtInZoom) {
        this.builtInZoom = builtInZoom;
        this.applyToHost();
    }

    /**
     * Unlike attachSettings on the controller, this reaches only the resolved view's web views.
     */
    public void applyToHost() {
        final WebViewController host = this.getHost();
        if (host == null) {
            return;
        }
        this.applyToViews(host.getWebViews2());
    }

    public void setDisplayZoom(boolean displayZoom) {
        this.displayZoom = displayZoom;
        this.applyToHost();
    }

    public void setJsEnabled(boolean jsEnabled) {
        this.jsEnabled = jsEnabled;
        this.applyToHost();
    }

    public void setSaveFormData(boolean saveFormData) {
        this.saveFormData = saveFormData;
        this.applyToHost();
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        // true maps to LOAD_DEFAULT and false to LOAD_NO_CACHE, stored as the cacheMode override.
        this.setCacheMode(cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    public void setLoadsImagesAutomatically(boolean loadImages) {
        this.loadImages = loadImages;
        this.applyToHost();
    }

    public void setDatabaseEnabled(boolean databaseEnabled) {
        this.databaseEnabled = databaseEnabled;
        this.applyToHost();
    }

    public void setGeolocationEnabled(boolean geolocationEnabled) {
        this.geolocationEnabled = geolocationEnabled;
        this.applyToHost();
    }

    public void setMixedContentMode(int mixedContentMode) {
        // Stored even below API 21; apply then skips it.
        this.mixedContentMode = mixedContentMode;
        this.applyToHost();
    }

    public void setJsWindows(boolean jsWindows) {
        this.jsWindows = jsWindows;
        this.applyToHost();
    }
}
