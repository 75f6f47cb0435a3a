/*
 * Exposes bridge methods to page JavaScript; each logs its call and hands it to a DockerApi. Calls
 * that touch the UI are wrapped in Runnables and posted through DockerApi.postToUiThread, because
 * @JavascriptInterface methods run on the WebView's bridge thread rather than the main thread.
 * JSON arguments are parsed on the bridge thread first. For onReady, subEvent and unSubEvent, a
 * null parse result is dropped before anything is posted. The cache methods call PrefsStore
 * directly on the bridge thread and post nothing.
 */
package com.z28j.magsite.pagedocker.dockerslot;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.z28j.magsite.util.PrefsStore;
import com.z28j.magsite.pagedocker.api.DockerApi;
import com.z28j.magsite.pagedocker.model.EventModel;
import com.z28j.magsite.pagedocker.model.ReadyModel;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.StringUtils;

public class BaseDockerSlot {
    private static final String TAG = BaseDockerSlot.class.getSimpleName();
    /**
     * Receives every forwarded base call and supplies both the private cache scope and the
     * UI-thread poster; subclasses keep their own typed api in separate private fields.
     */
    private DockerApi mDockerApi;

    public BaseDockerSlot(DockerApi docker) {
        this.mDockerApi = docker;
    }

    /**
     * Returns synchronously to the calling script; the lookup is scoped by the current docker's
     * getCacheKey, so it pairs with setPrivateCache under the same docker.
     */
    @JavascriptInterface
    public String getPrivateCache(String key, final String defaultStr) {
        LogUtils.info(TAG, "getPrivateCache [%s:%s]", key, defaultStr);
        return PrefsStore.getString(key, defaultStr, this.mDockerApi.getCacheKey());
    }

    /**
     * Same lookup as getPrivateCache but with a null scope, so the result does not depend on which
     * docker is attached.
     */
    @JavascriptInterface
    public String getPublicCache(String key, final String defaultStr) {
        LogUtils.info(TAG, "getPublicCache [%s:%s]", key, defaultStr);
        return PrefsStore.getString(key, defaultStr, null);
    }

    /**
     * The data argument is only logged; the host is notified with no arguments.
     */
    @JavascriptInterface
    public void onDOMContentLoaded(String data) {
        LogUtils.info(TAG, "onDOMContentLoaded [%s]", data);
        runOnUiThread(new Runnable() {
            public void run() {
                BaseDockerSlot.this.mDockerApi.onDomContentLoaded();
            }
        });
    }

    /**
     * Expects JSON that matches ReadyModel, such as the payload sent by the script that
     * DockerWebView.checkReady injects; the parsed model is final so the posted Runnable can
     * capture it.
     */
    @JavascriptInterface
    public void onReady(String data) {
        LogUtils.info(TAG, "onReady [%s]", data);
        final ReadyModel readyModel = JsonUtils.fromJson(data, ReadyModel.class);
        if (readyModel != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    BaseDockerSlot.this.mDockerApi.onReady(readyModel);
                }
            });
        }
    }

    /**
     * Only a value equal to "true" enables; "1", "yes" or an empty string yield false.
     */
    public boolean parseEnable(String value) {
        return StringUtils.isEqual(value, "true");
    }

    /**
     * Subclasses also route their typed data and pull calls through here, so all posting goes
     * through the one DockerApi.
     */
    public void runOnUiThread(Runnable runnable) {
        this.mDockerApi.postToUiThread(runnable);
    }

    /**
     * Applies the same "true" comparison as parseEnable, but inside the posted Runnable.
     */
    @JavascriptInterface
    public void setFullScreen(final String enable) {
        LogUtils.info(TAG, "setFullScreen [%s]", enable);
        runOnUiThread(new Runnable() {
            public void run() {
                BaseDockerSlot.this.mDockerApi.setFullScreen(StringUtils.isEqual(enable, "true"));
            }
        });
    }

    /**
     * Not posted; the write happens at once on the bridge thread under the docker's cache key, the
     * same scope getPrivateCache reads.
     */
    @JavascriptInterface
    public void setPrivateCache(String key, final String data) {
        LogUtils.info(TAG, "setPrivateCache [%s:%s]", key, data);
        PrefsStore.putString(key, data, this.mDockerApi.getCacheKey());
    }

    /**
     * Counterpart of getPublicCache; the write uses a null scope.
     */
    @JavascriptInterface
    public void setPublicCache(String key, final String data) {
        LogUtils.info(TAG, "setPublicCache [%s:%s]", key, data);
        PrefsStore.putString(key, data, null);
    }

    /**
     * A null or empty title is ignored instead of clearing the current title.
     */
    @JavascriptInterface
    public void setTitle(final String data) {
        LogUtils.info(TAG, "setTitle [%s]", data);
        if (!TextUtils.isEmpty(data)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    BaseDockerSlot.this.mDockerApi.setTitle(data);
                }
            });
        }
    }

    /**
     * Null or empty messages produce no toast.
     */
    @JavascriptInterface
    public void showToast(final String data) {
        LogUtils.info(TAG, "showToast [%s]", data);
        if (!TextUtils.isEmpty(data)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    BaseDockerSlot.this.mDockerApi.showToast(data);
                }
            });
        }
    }

    /**
     * The injected DockerEvent.on calls this for every handler it registers, so the same event
     * name can arrive several times; the payload is EventModel JSON with an event field.
     */
    @JavascriptInterface
    public void subEvent(String data) {
        LogUtils.info(TAG, "subEvent [%s]", data);
        if (!TextUtils.isEmpty(data)) {
            final EventModel eventModel = JsonUtils.fromJson(data, EventModel.class);
            if (eventModel != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BaseDockerSlot.this.mDockerApi.subscribeEvent(eventModel);
                    }
                });
            }
        }
    }

    /**
     * Takes no payload and is always posted.
     */
    @JavascriptInterface
    public void unSubAllEvent() {
        LogUtils.info(TAG, "unSubAllEvent");
        runOnUiThread(new Runnable() {
            public void run() {
                BaseDockerSlot.this.mDockerApi.unsubscribeAll();
            }
        });
    }

    /**
     * Mirrors subEvent: it parses the same EventModel form, then posts unsubscribeEvent.
     */
    @JavascriptInterface
    public void unSubEvent(String data) {
        LogUtils.info(TAG, "unSubEvent [%s]", data);
        if (!TextUtils.isEmpty(data)) {
            final EventModel eventModel = JsonUtils.fromJson(data, EventModel.class);
            if (eventModel != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        BaseDockerSlot.this.mDockerApi.unsubscribeEvent(eventModel);
                    }
                });
            }
        }
    }
}
