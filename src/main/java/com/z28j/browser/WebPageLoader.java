/*
 * Loads a page in one BaseWebView that is held to a single base domain, tracks whether the load
 * worked, and runs context JavaScript once it has. load() derives baseDomain from the URL. The
 * WebViewClient then blocks any request or navigation to a host outside that domain, and moves
 * currentLoadState through started, succeeded, failed and timed-out values. A successful
 * onPageFinished calls reloadIfNeeded, which runs contextData as script; it asks the
 * ContextDataProvider for that data first, or defers the run while paused until resume(). The
 * JavaScript bridge forwards page calls to the same provider.
 */
package com.z28j.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.z28j.feel.js.ContextParserJsInterface;
import com.app.feel.webview.BaseWebView;
import com.z28j.common.WebDataCleaner;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.UrlUtils;

/**
 * 网页加载器
 */
public class WebPageLoader {
    /**
     * These are values of currentLoadState. 0 means reset or idle, and 1 is set when an http page
     * starts. The three constants mark success, failure from an error callback or an error-like
     * title, and the 30-second timeout.
     */
    private final static int LOADED_SUCCEED = 2;
    private final static int LOADED_FAILED = 3;
    private final static int NET_ERROR = 4;
    private int currentLoadState = 0;
    /**
     * Optional. When it is null, the bridge calls return null and reloadIfNeeded injects nothing
     * unless contextData is already set.
     */
    private ContextDataProvider contextDataProvider;

    /**
     * 上下文数据提供者
     */
    public interface ContextDataProvider {
        /**
         * reloadIfNeeded first calls this with false. It calls with true from a scheduled Task
         * only when that first read came back empty.
         */
        String getDefaultContextData(boolean needUpdate);

        void updateContextData(String param, String data);

        String getContextDataValue(String param, String data);

        /**
         * The bridge serialises the result with JsonUtils before it returns to the page; null
         * stays null.
         */
        Object callNativeFunction2(String param1, String param2);
    }

    private ChromeClient chromeClient = new ChromeClient();

    private class ChromeClient extends WebChromeClient {
    }

    private WebViewClient webViewClient = new WebViewClient() {
        // Incremented on every http page start, so a pending timeout can tell whether it still
        // belongs to the latest load.
        private int loadCounter = 0;

        // 网页开始加载
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only URLs starting with http are tracked; any other start leaves the state,
            // lastLoadedUrl and timeout untouched.
            if (url != null && url.startsWith("http")) {
                lastLoadedUrl = url;
                currentLoadState = 1;
                loadCounter++;
                final int expected = loadCounter;
                // After 30 s, a load that is still the latest and still in state 1 becomes
                // NET_ERROR, so resume() or reload() will retry it. Example: page A starts
                // (counter 1), then B starts (counter 2) before 30 s pass; A's runnable sees 2 !=
                // 1 and does nothing.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadCounter == expected && currentLoadState == 1) {
                            currentLoadState = NET_ERROR;
                        }
                    }
                }, 30 * 1000);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The request-based overload exists from API 21. A blocked host gets an empty response
            // instead of being fetched.
            if (Build.VERSION.SDK_INT >= 21) {
                if (request.getUrl() != null
                        && shouldBlockUrl(view, request.getUrl().getHost())) {
                    return new WebResourceResponse(null, null, null);
                } else {
                    return super.shouldInterceptRequest(view, request);
                }
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning true cancels navigation to an off-domain host, so the current page stays.
            if (Build.VERSION.SDK_INT >= 21) {
                if (request.getUrl() != null
                        && shouldBlockUrl(view, request.getUrl().getHost())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            } else {
                return super.shouldOverrideUrlLoading(view, request);
            }
        }

        // The string-based overloads apply the same host check for WebView versions that still
        // call them.
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            String host = UrlUtils.getHost(url);
            if (shouldBlockUrl(view, host)) {
                return new WebResourceResponse(null, null, null);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = UrlUtils.getHost(url);
            if (shouldBlockUrl(view, host)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A failure already recorded by an error callback takes precedence over this finish
            // event.
            if (currentLoadState == LOADED_FAILED) {
                return;
            }
            if (url != null && url.startsWith("http")) {
                String title = view.getTitle();
                // Some error pages finish normally, so common error words in the lowercased title
                // are treated as a failed load.
                if (title != null) {
                    title = title.toLowerCase();
                    // 根据标题判断是否为错误页
                    if (title.contains("not found") || title.contains("error")
                            || title.contains("找不到网页") || title.contains("网页无法打开") || title.contains("unavailable")) {
                        currentLoadState = LOADED_FAILED;
                        return;
                    }
                }
                // On success the view switches back to cache-first, because reload() sets
                // LOAD_DEFAULT for its retry.
                currentLoadState = LOADED_SUCCEED;
                WebSettings webSettings = webView.getSettings();
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                if (webView != null) {
                    // Runs the context script now, or marks it pending while paused.
                    reloadIfNeeded();
                }
            } else {
                // A finish on a non-http URL counts as failure, so resume() will retry
                // lastLoadedUrl if one was recorded.
                currentLoadState = LOADED_FAILED;
            }
        }

        // https证书错误时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (handler != null) {
                // Cancelling refuses pages with certificate errors instead of proceeding.
                handler.cancel();
            }
        }

        // 低于6.0的版本回调message参数
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // From API 23 the request-based overload below reports these errors, and its super
            // call can lead here, so returning early avoids handling the same error twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            // webViewClient监听错误
            currentLoadState = LOADED_FAILED;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // 主文档的http错误标记为加载失败
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only an HTTP error for the main-frame URL that last started marks failure.
                // Errors for subresources or any other URL are ignored.
                if (request != null && request.isForMainFrame() && request.getUrl() != null
                        && StringUtils.isEqual(request.getUrl().toString(), lastLoadedUrl)) {
                    currentLoadState = LOADED_FAILED;
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        // 主文档的网络错误标记为加载失败
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Subresource failures do not fail the page; only the main frame does.
            if (request.isForMainFrame()) {
                currentLoadState = LOADED_FAILED;
            }
            super.onReceivedError(view, request, error);
        }
    };

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        }
    };

    private BaseWebView webView;

    /**
     * JavaScript is enabled and caching is cache-first, with app cache, database and DOM storage
     * on. File access, script-opened windows, multiple windows and mixed content are all off.
     */
    public WebPageLoader(Context context) {
        webView = new BaseWebView(context);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= 26) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // webView的app cache功能
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(WebDataCleaner.getWebCacheDir());
        // H5数据库缓存
        webSettings.setDatabaseEnabled(true);
        // JS的本地缓存localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportMultipleWindows(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(downloadListener);

        registerContextListener();
    }

    private void registerContextListener() {
        // Each callback reads contextDataProvider at call time, so a provider set after
        // construction is still used.
        webView.attachJsListener(new ContextParserJsInterface.ContextParserJsListener() {

            @Override
            public String callNativeFunction(String jsonData, String domain) {
                if (contextDataProvider != null) {
                    Object object = contextDataProvider.callNativeFunction2(jsonData, domain);
                    return object != null ? JsonUtils.toJson(object) : null;
                }
                return null;
            }

            @Override
            public void onLoadResult(boolean isLightMode) {
            }

            @Override
            public void onContextDataUpdate(String param, String data) {
                if (contextDataProvider != null) {
                    contextDataProvider.updateContextData(param, data);
                }
            }

            @Override
            public String onGetContextData(String param, String data) {
                if (contextDataProvider != null) {
                    return contextDataProvider.getContextDataValue(param, data);
                }
                return null;
            }
        }, null);
    }

    /**
     * Allows the base domain and its subdomains; nothing is blocked before load() sets baseDomain,
     * or when the host is null. Example with baseDomain example.com: img.example.com passes
     * through the "." suffix, while notexample.com is blocked because the dot is required.
     */
    private boolean shouldBlockUrl(WebView view, String host) {
        return host != null && baseDomain != null
                && !host.equals(baseDomain) && !host.endsWith("." + baseDomain); // 仅允许访问基础域的链接
    }


    /**
     * 将上下文数据传给页面，暂停时延后到恢复后执行
     */
    private void reloadIfNeeded() {
        if (webView == null) {
            return;
        }
        // While paused, this only records that an injection is owed; resume() replays it if the
        // load succeeded.
        if (paused) {
            reloadPending = true;
            return;
        }
        reloadPending = false;

        // contextData is empty when load() ran without a provider or the provider had nothing, so
        // the local value is tried first.
        if (StringUtils.isEmpty(contextData)) {
            if (contextDataProvider == null) {
                return;
            }
            contextData = contextDataProvider.getDefaultContextData(false);
            // 本地数据为空时异步获取
            if (StringUtils.isEmpty(contextData)) {
                // If it is still empty, the data is fetched with needUpdate true in a Task. The
                // result is cached in contextData and run when it arrives; nothing runs before
                // that.
                TaskScheduler.submit(new Task() {
                    @Override
                    public Object compute() {
                        String data = contextDataProvider.getDefaultContextData(true);
                        return data;
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        // The loader may have been destroyed while the task ran; a null webView
                        // skips injection.
                        if (result != null && webView != null) {
                            contextData = (String) result;
                            webView.runJavascript(contextData);
                        }
                    }
                });
                return;
            }
        }
        webView.runJavascript(contextData);
    }

    public void setContextDataProvider(ContextDataProvider contextDataProvider) {
        this.contextDataProvider = contextDataProvider;
    }

    /**
     * Resets all per-load state first, so pause, pending or failure flags from the previous page
     * don't carry over.
     */
    public void load(String url, String contextData) {
        paused = false;
        reloadPending = false;
        currentLoadState = 0;
        lastLoadedUrl = null;
        this.currentUrl = url;
        // The last two labels of the host become the base domain: m.news.example.com gives
        // example.com, and a two-label host is used as it is. A URL without a host keeps the
        // previous baseDomain.
        String host = UrlUtils.getHost(url);
        if (host != null) {
            String[] words = host.split("\\.");
            if (words != null && words.length >= 3) {
                baseDomain = words[words.length - 2] + "." + words[words.length - 1];
            } else {
                baseDomain = host;
            }
        }
        // The caller's contextData goes to the JavaScript interface. The contextData field is set
        // separately below from the provider's default and is what reloadIfNeeded runs.
        webView.getContextParserJsInterface().setContextData(contextData, url);
        if (webView != null) {
            webView.loadUrl(url);
        }
        if (contextDataProvider != null) {
            this.contextData = contextDataProvider.getDefaultContextData(false);
        }
    }

    public BaseWebView getWebView() {
        return webView;
    }

    /**
     * Returns the value held by the JavaScript interface, which load() set from its argument, not
     * the injected script field.
     */
    public String getContextData() {
        return webView.getContextParserJsInterface().contextData;
    }

    /**
     * Afterwards webView is null, and resume() and reloadIfNeeded return early.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (webView == null) {
            return;
        }
        // Failed or timed-out loads are retried and a load in progress (state 1) is left alone. A
        // successful load only runs a deferred injection.
        if (currentLoadState == LOADED_FAILED || currentLoadState == NET_ERROR) {
            reload();
        } else if (currentLoadState == 1) {

        } else if (currentLoadState == LOADED_SUCCEED) {
            if (reloadPending) {
                reloadIfNeeded();
            }
        }
    }

    private String lastLoadedUrl;

    /**
     * Set by pause() and cleared by load() and resume().
     */
    boolean paused = false;
    private boolean reloadPending = false;

    /**
     * Retries only after failure or timeout, using the URL of the last http onPageStarted. It uses
     * cache mode LOAD_DEFAULT so the retry is not cache-first. The state stays 0 until the new
     * page starts.
     */
    public void reload() {
        if (currentLoadState == LOADED_FAILED || currentLoadState == NET_ERROR) {
            if (!TextUtils.isEmpty(lastLoadedUrl)) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                currentLoadState = 0;
                webView.loadUrl(lastLoadedUrl);
            }
        }
    }

    /**
     * Derived in load(). While null, shouldBlockUrl allows every host.
     */
    private String baseDomain;

    /**
     * Script run by reloadIfNeeded. load() fills it from the provider, or reloadIfNeeded fetches
     * it lazily.
     */
    private String contextData;

    /**
     * 当前加载的地址
     */
    private String currentUrl;

    public String getCurrentUrl() {
        return currentUrl;
    }
}
