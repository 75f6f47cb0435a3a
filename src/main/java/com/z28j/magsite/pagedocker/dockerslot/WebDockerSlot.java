/*
 * Adds loadUrl to the base bridge: the page sends JSON that parses to WebPageData, and its url,
 * defaultTitle and autoTitle go to WebDockerApi.openUrl on the UI thread.
 */
package com.z28j.magsite.pagedocker.dockerslot;

import android.webkit.JavascriptInterface;

import com.z28j.magsite.pagedocker.api.DockerApi;
import com.z28j.magsite.pagedocker.api.WebDockerApi;
import com.z28j.magsite.pagedocker.model.WebPageData;
import com.z28j.mango.util.JsonUtils;

public class WebDockerSlot extends BaseDockerSlot {
    private WebDockerApi mDockerApi;

    public WebDockerSlot(DockerApi innerApi, WebDockerApi docker) {
        super(innerApi);
        this.mDockerApi = docker;
    }

    @JavascriptInterface
    public void loadUrl(String dataStr) {
        final WebPageData rData = JsonUtils.fromJson(dataStr, WebPageData.class);
        // A null parse result stops here, so openUrl never runs without a model.
        if (rData == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.openUrl(rData.url, rData.defaultTitle, rData.autoTitle);
            }
        });
    }
}
