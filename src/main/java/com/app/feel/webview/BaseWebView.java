/*
 * Extends the selection-menu WebView with setup done in every constructor: debugging in debug
 * mode, recording the first default user agent, a themed background and a JavaScript interface
 * named SQ_PARSER_CONTEXT. That interface forwards calls to whichever listener attachJsListener
 * set, and stays disabled until a non-null listener arrives. runJavascript and pauseMedia push
 * script into the page, while destroy, onPause and onResume swallow any throwable.
 */
package com.app.feel.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.z28j.feel.js.ContextParserJsInterface;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;

/**
 * 通用webview，可以添加自定义功能
 */
public class BaseWebView extends ActionModeWebView {

    private static final String TAG = "BaseWebView";
    /**
     * Shared across instances and taken from the first one constructed; getDefaultUA returns null
     * until a BaseWebView has been built.
     */
    private static String defaultUserAgent;

    private ContextParserJsInterface contextParserJsInterface;
    private ContextParserJsInterface.ContextParserJsListener jsListener;

    public BaseWebView(Context context) {
        super(context);
        checkKernel(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkKernel(context);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checkKernel(context);
    }

    private void checkKernel(Context context) {

        // Needs API 19 and runs only in debug mode; setWebContentsDebuggingEnabled is static, so
        // it applies to every WebView in the process.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (AppContext.isDebugMode()) {
                // enable chrome debug tool.
                this.setWebContentsDebuggingEnabled(AppContext.isDebugMode());
            }
        }

        if (defaultUserAgent == null) {
            defaultUserAgent = this.getSettings().getUserAgentString();
        }

        if (ThemeManager.isCustomThemeActive()) {
            this.setBackgroundColor(ThemeManager.getTheme().whiteColor);
        }

        // 绑定js变量
        contextParserJsInterface = new ContextParserJsInterface(new ContextParserJsInterface.ContextParserJsListener() {

            @Override
            public String callNativeFunction(String name, String params) {
                if (jsListener != null) {
                    return jsListener.callNativeFunction(name, params);
                }
                return null;
            }

            @Override
            public void onContextDataUpdate(String name, String jsonString) {
                if (jsListener != null) {
                    jsListener.onContextDataUpdate(name, jsonString);
                }
            }

            @Override
            public String onGetContextData(String name, String defaultContextDataJson) {
                if (jsListener != null) {
                    return jsListener.onGetContextData(name, defaultContextDataJson);
                }
                return null;
            }

            @Override
            public void onLoadResult(boolean success) {
                if (jsListener != null) {
                    jsListener.onLoadResult(success);
                }
            }
        });
        // Kept disabled until attachJsListener receives a non-null listener.
        contextParserJsInterface.enbale = false;
        this.addJavascriptInterface(contextParserJsInterface, "SQ_PARSER_CONTEXT");
    }

    public static String getDefaultUA() {
        return defaultUserAgent;
    }

    /**
     * Calls pause on each video or audio element that has a pause function; errors per element go
     * to the console.
     */
    public void pauseMedia() {

        // pause every video and audio element on the page.
        String js = "function sq_pauseVideo(){var sq_videos=document.querySelectorAll('video,audio');"
                + "if(sq_videos!=undefined||sq_videos!=null||sq_videos.length!=0){"
                + "for(var i in sq_videos){var playingVideo=sq_videos[i];try{if(playingVideo.pause!=undefined){playingVideo.pause();}}"
                + "catch(err){console.log(err)}}}}sq_pauseVideo();";
        this.runJavascript(js);
    }

    /**
     * Passing a null listener disables the interface again.
     */
    public void attachJsListener(ContextParserJsInterface.ContextParserJsListener listener, String contextName) {
        contextParserJsInterface.contextData = contextName;
        jsListener = listener;
        contextParserJsInterface.enbale = listener != null;
    }

    /**
     * Empty script is ignored; API 19 and later evaluate it without a result callback, older
     * releases load it as a javascript: URL, and any throwable is dropped.
     */
    public void runJavascript(String js) {

        if (StringUtils.isEmpty(js)) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= 19) {
                this.evaluateJavascript(js, null);
            } else {
                this.loadUrl("javascript:" + js);
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Each stage has its own try so a failure does not skip later ones: pause, then hide and
     * detach clients and listeners, then the platform destroy.
     */
    @Override
    public void destroy() {

        try {
            this.onPause();
        } catch (Throwable e) {

        }

        try {
            this.setVisibility(View.GONE);
            this.clearAnimation();
            this.removeAllViews();
            this.destroyDrawingCache();
            this.clearFocus();
            this.setWebViewClient(null);
            this.setWebChromeClient(null);
            this.setDownloadListener(null);
        } catch (Throwable e) {

        }

        try {
            super.destroy();
        } catch (Throwable e) {

        }
    }

    public ContextParserJsInterface getContextParserJsInterface() {
        return contextParserJsInterface;
    }

    /**
     * Passes to the platform and drops any throwable, as onResume does.
     */
    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Throwable e) {

        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Throwable e) {

        }
    }
}
