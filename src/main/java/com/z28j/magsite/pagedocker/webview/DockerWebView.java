/*
 * Wraps a WebView that enables JavaScript, can override the user agent, blocks requests that match
 * the given patterns and tracks whether the current load has been acknowledged by its script. The
 * two clients call back into onPageStart, onPageLoaded and onLoadProgress, which forward to one
 * optional DockerWebViewListener. Each page start bumps startCount. On finish, the bridge script
 * is injected carrying that count, and setReady fires onReady only when the echoed id equals the
 * current count.
 */
package com.z28j.magsite.pagedocker.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.z28j.magsite.pagedocker.model.ReadyModel;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.view.SafeWebView;

public class DockerWebView extends SafeWebView {
    private static final String TAG = "b";
    private ProgressChromeClient chromeClient;
    private InterceptWebViewClient interceptClient;
    private DockerWebViewListener listener;
    /**
     * Load generation counter; it starts one above readyId so a fresh view is not ready.
     */
    private long startCount = 1;
    private long readyId = 0;

    public DockerWebView(Context context, String[] intercepts, String userAgent) {
        super(context);
        initView(context, intercepts, userAgent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(Context context, String[] intercepts, String userAgent) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadsImagesAutomatically(false);
        if (!TextUtils.isEmpty(userAgent)) {
            getSettings().setUserAgentString(userAgent);
        }
        this.interceptClient = new InterceptWebViewClient(this, intercepts);
        setWebViewClient(this.interceptClient);
        this.chromeClient = new ProgressChromeClient(this);
        setWebChromeClient(this.chromeClient);
    }

    /**
     * The clients drop their reference to this view first; destroy comes last because the view
     * cannot be used after it.
     */
    public void release() {
        if (this.interceptClient != null) {
            this.interceptClient.detach();
            this.interceptClient = null;
        }
        if (this.chromeClient != null) {
            this.chromeClient.detach();
            this.chromeClient = null;
        }
        setVisibility(GONE);
        stopLoading();
        onPause();
        clearAnimation();
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroyDrawingCache();
        clearFocus();
        destroy();
    }

    public void evaluateJs(String js) {
        // API 19 and later use evaluateJavascript with a callback that discards the result; older
        // levels load a javascript: URL instead.
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            loadUrl("javascript:" + js);
        }
        LogUtils.info(TAG, "evaluateJavascript : " + js);
    }

    public void onLoadProgress(String url, int progress) {
        LogUtils.info(TAG, "eventOnLoadProgress " + progress);
        if (this.listener != null) {
            this.listener.onLoadProgress(url, progress);
        }
    }

    // Injects the DockerEvent bridge script, which reports back through onReady with the current start count
    protected void checkReady() {
        // This is the same test as isReady, so a load that is already acknowledged gets no second
        // injection.
        if (this.startCount != this.readyId) {
            // The dockerReady flag makes the body run once per JavaScript context; it defines a
            // global DockerEvent whose on() records a handler and calls magsite.subEvent, while
            // emit() runs local handlers with the remaining arguments.
            String sample = "var dockerReady;var DockerEvent;if(!dockerReady){dockerReady=true;function PubSub(){this.handlers={}}function EventModel(eventType){this.event=eventType}PubSub.prototype={on:function(eventType,handler){var self=this;if(!(eventType in self.handlers)){self.handlers[eventType]=[]}self.handlers[eventType].push(handler);magsite.subEvent(JSON.stringify(new EventModel(eventType)));return this},emit:function(eventType){var self=this;var handlerArgs=Array.prototype.slice.call(arguments,1);if(self.handlers[eventType]==null){console.log('Undefined eventType');return self}for(var i=0;i<self.handlers[eventType].length;i++){self.handlers[eventType][i].apply(self,handlerArgs)}return self}};if(DockerEvent==null){DockerEvent=new PubSub()};magsite.onReady(\"{'id':%S}\");}";
            evaluateJs(String.format(sample, new Object[]{String.valueOf(this.startCount)}));
            LogUtils.info(TAG, "checkReady");
        }
    }

    public void onPageLoaded(String url) {
        LogUtils.info(TAG, "eventOnLoad " + System.currentTimeMillis() + " " + url);
        // Example: a new view has startCount 1; onPageStart raises it to 2, this finish injects id
        // 2, and when the page echoes 2, setReady fires onReady.
        if (!isReady()) {
            checkReady();
        }
        if (this.listener != null) {
            this.listener.onLoad(url);
        }
    }

    public void onPageStart() {
        // Bumped before the listener runs, so a late echo of an older id no longer matches.
        this.startCount++;
        LogUtils.info(TAG, "eventOnStart " + System.currentTimeMillis());
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    public void onPageReady() {
        LogUtils.info(TAG, "eventOnReady " + System.currentTimeMillis());
        if (this.listener != null) {
            this.listener.onReady();
        }
    }

    public boolean isReady() {
        return this.readyId == this.startCount;
    }

    public void setDockerWebViewListener(DockerWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * When already ready, a new id only overwrites readyId and sends no notification. When not
     * ready, an older id (2 while startCount is 3) leaves the view not ready until the next finish
     * injects 3.
     */
    public void setReady(ReadyModel readyModel) {
        if (isReady()) {
            this.readyId = readyModel.id;
            return;
        }
        this.readyId = readyModel.id;
        if (this.readyId == this.startCount) {
            onPageReady();
        }
    }

    public interface DockerWebViewListener {
        void onLoad(String url);

        void onLoadProgress(String url, int progress);

        void onReady();

        void onStart();
    }
}
