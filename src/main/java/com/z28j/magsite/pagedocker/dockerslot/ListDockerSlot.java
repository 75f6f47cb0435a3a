/*
 * Adds list-page bridge calls to BaseDockerSlot. Each call parses the page's JSON into
 * ListPageData on the bridge thread, then posts the matching ListDockerApi method through
 * runOnUiThread. The DockerApi passed to super handles base calls and posting. The ListDockerApi
 * receives only data and pull settings. These methods post without checking the payload or the
 * parse result.
 */
package com.z28j.magsite.pagedocker.dockerslot;

import android.webkit.JavascriptInterface;

import com.z28j.magsite.pagedocker.api.DockerApi;
import com.z28j.magsite.pagedocker.api.ListDockerApi;
import com.z28j.magsite.pagedocker.model.ListPageData;
import com.z28j.mango.util.JsonUtils;

public class ListDockerSlot extends BaseDockerSlot {
    /**
     * Private and separate from the base class field of the same name.
     */
    private ListDockerApi mDockerApi;

    public ListDockerSlot(DockerApi innerApi, ListDockerApi docker) {
        super(innerApi);
        this.mDockerApi = docker;
    }

    @JavascriptInterface
    public void appendData(String jsonStr) {
        // Parsing happens on the bridge thread; only the listener call is posted.
        final ListPageData rData = JsonUtils.fromJson(jsonStr, ListPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.appendData(rData);
            }
        });
    }

    @JavascriptInterface
    public void insertData(String jsonStr) {
        final ListPageData rData = JsonUtils.fromJson(jsonStr, ListPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.insertData(rData);
            }
        });
    }

    @JavascriptInterface
    public void setData(String jsonStr) {
        final ListPageData rData = JsonUtils.fromJson(jsonStr, ListPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.setData(rData);
            }
        });
    }

    /**
     * The enable flag is converted by parseEnable inside the posted Runnable; the labels are
     * forwarded unchanged.
     */
    @JavascriptInterface
    public void setEndPull(final String enable, final String text, final String releaseText, final String loadingText) {
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.setEndPull(parseEnable(enable), text, releaseText, loadingText);
            }
        });
    }

    @JavascriptInterface
    public void setTopPull(final String enable, final String text, final String releaseText, final String loadingText) {
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.setTopPull(parseEnable(enable), text, releaseText, loadingText);
            }
        });
    }
}
