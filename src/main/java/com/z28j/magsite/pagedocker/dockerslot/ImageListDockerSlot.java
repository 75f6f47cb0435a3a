/*
 * Adds image-list bridge calls to BaseDockerSlot. Each call parses JSON into ImageListPageData on
 * the bridge thread and posts the matching ImageListDockerApi method through runOnUiThread. Base
 * calls and UI posting go to the inner DockerApi given to super. The typed api here receives only
 * data and pull settings. The payload and the parse result are not checked before posting.
 */
package com.z28j.magsite.pagedocker.dockerslot;

import android.webkit.JavascriptInterface;

import com.z28j.magsite.pagedocker.api.DockerApi;
import com.z28j.magsite.pagedocker.api.ImageListDockerApi;
import com.z28j.magsite.pagedocker.model.ImageListPageData;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;

public class ImageListDockerSlot extends BaseDockerSlot {
    private static final String TAG = ImageListDockerSlot.class.getSimpleName();
    /**
     * Private, so references inside the Runnables resolve to this field, not to the base class
     * field of the same name.
     */
    private ImageListDockerApi mDockerApi;

    public ImageListDockerSlot(DockerApi innerApi, ImageListDockerApi docker) {
        super(innerApi);
        this.mDockerApi = docker;
    }

    /**
     * Logs the raw JSON under this class's TAG before parsing; setData does the same, insertData
     * does not.
     */
    @JavascriptInterface
    public void appendData(String jsonStr) {
        LogUtils.info(TAG, jsonStr);
        final ImageListPageData rData = JsonUtils.fromJson(jsonStr, ImageListPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.appendData(rData);
            }
        });
    }

    @JavascriptInterface
    public void insertData(String jsonStr) {
        final ImageListPageData rData = JsonUtils.fromJson(jsonStr, ImageListPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.insertData(rData);
            }
        });
    }

    @JavascriptInterface
    public void setData(String jsonStr) {
        LogUtils.info(TAG, jsonStr);
        final ImageListPageData rData = JsonUtils.fromJson(jsonStr, ImageListPageData.class);
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.setData(rData);
            }
        });
    }

    /**
     * parseEnable runs inside the Runnable, so only a value equal to "true" enables the end pull;
     * the label strings are forwarded as given.
     */
    @JavascriptInterface
    public void setEndPull(final String enable, final String text, final String releaseText, final String loadingText) {
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.setEndPull(parseEnable(enable), text, releaseText, loadingText);
            }
        });
    }

    /**
     * Same conversion as setEndPull, applied to the top pull control.
     */
    @JavascriptInterface
    public void setTopPull(final String enable, final String text, final String releaseText, final String loadingText) {
        runOnUiThread(new Runnable() {
            public void run() {
                mDockerApi.setTopPull(parseEnable(enable), text, releaseText, loadingText);
            }
        });
    }
}
