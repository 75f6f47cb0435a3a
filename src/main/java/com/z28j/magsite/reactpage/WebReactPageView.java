/*
 * Hosts the docker's own WebView as the page content and lets the docker open URLs in it.
 * createView takes the WebView from the docker, which the base constructor has already created,
 * and turns on automatic image loading. bindListeners maps docker errors to loading requests and
 * the docker's openUrl callback to loadUrl; the mime type and async flag are not used.
 */
package com.z28j.magsite.reactpage;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.z28j.magsite.pagedocker.BasePageDocker;
import com.z28j.magsite.pagedocker.WebPageDocker;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.ReactSiteInfo;
import com.z28j.magsite.reactmodel.WebReactPageModel;

public class WebReactPageView extends ReactPageView<WebReactPageModel, WebPageDocker> {

    private static final String TAG = "e";

    /**
     * Set in createView during the base constructor, so it has no initializer that would null it
     * after super() returns.
     */
    private WebView webView;

    public WebReactPageView(Context context, MagSiteAppModel MagSiteAppModel,
                            WebReactPageModel webReactPageModel,
                            ReactSiteInfo[] sites) {
        super(context, MagSiteAppModel,
                webReactPageModel, sites);
    }

    @Override
    public View createView(Context context) {
        webView = docker.getWebView();
        webView.getSettings().setLoadsImagesAutomatically(true);
        return webView;
    }

    @Override
    public WebPageDocker createDocker(
            Context context,
            MagSiteAppModel MagSiteAppModel,
            WebReactPageModel webReactPageModel) {
        return new WebPageDocker(context, MagSiteAppModel, webReactPageModel);
    }

    @Override
    public void bindListeners() {
        docker.addListener(new BasePageDocker.DockerListener() {

            @Override
            public void onPostRunnable(Runnable runnable) {
            }

            @Override
            public void onError(String error, int severity) {
                // Severity 100 or above reports loading at once; a lower value, such as 50, asks
                // for a loading state delayed by 200 ms.
                if (severity >= 100) {
                    setLoading(true);
                } else {
                    setLoadingDelayed(true, 200);
                }
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }
        });

        docker.setCallback(new WebPageDocker.WebDockerCallback() {

            @Override
            public void openUrl(String url, String mime, boolean async) {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    protected void clearView() {
        // Clearing replaces the current page with about:blank before the next site loads.
        webView.loadUrl("about:blank");
    }

    @Override
    public void release() {
        super.release();
    }
}
