/*
 * Adds grid-page bridge calls to BaseDockerSlot. Each one parses the page's JSON into GridPageData
 * on the bridge thread, then posts the matching GridDockerApi call through runOnUiThread. The
 * DockerApi passed to super handles the base calls and the UI posting. The GridDockerApi receives
 * only data and pull settings. Unlike the base setTitle or subEvent, these methods post without
 * checking the payload or the parse result.
 */
package com.z28j.magsite.pagedocker.dockerslot;

import android.webkit.JavascriptInterface;

import com.z28j.magsite.pagedocker.api.DockerApi;
import com.z28j.magsite.pagedocker.api.GridDockerApi;
import com.z28j.magsite.pagedocker.model.GridPageData;
import com.z28j.mango.util.JsonUtils;

public class GridDockerSlot extends BaseDockerSlot {
    /**
     * Private and separate from the base class field of the same name; only the grid calls use it.
     */
    private GridDockerApi mDockerApi;

    public GridDockerSlot(DockerApi innerApi, GridDockerApi docker) {
        super(innerApi);
        this.mDockerApi = docker;
    }

    /**
     * The object is built before posting, so the Runnable carries a finished GridPageData.
     */
    @JavascriptInterface
    public void appendData(String jsonStr) {
        final GridPageData rData = JsonUtils.fromJson(jsonStr, GridPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                GridDockerSlot.this.mDockerApi.appendData(rData);
            }
        });
    }

    @JavascriptInterface
    public void insertData(String jsonStr) {
        final GridPageData rData = JsonUtils.fromJson(jsonStr, GridPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                GridDockerSlot.this.mDockerApi.insertData(rData);
            }
        });
    }

    @JavascriptInterface
    public void setData(String jsonStr) {
        final GridPageData rData = JsonUtils.fromJson(jsonStr, GridPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                GridDockerSlot.this.mDockerApi.setData(rData);
            }
        });
    }

    /**
     * The enable string goes through parseEnable inside the Runnable; the three label strings pass
     * through unchanged.
     */
    @JavascriptInterface
    public void setEndPull(final String enable, final String text, final String releaseText, final String loadingText) {
        runOnUiThread(new Runnable() {
            public void run() {
                GridDockerSlot.this.mDockerApi.setEndPull(GridDockerSlot.this.parseEnable(enable), text, releaseText, loadingText);
            }
        });
    }

    @JavascriptInterface
    public void setTopPull(final String enable, final String text, final String releaseText, final String loadingText) {
        runOnUiThread(new Runnable() {
            public void run() {
                GridDockerSlot.this.mDockerApi.setTopPull(GridDockerSlot.this.parseEnable(enable), text, releaseText, loadingText);
            }
        });
    }
}
