/*
 * Plain web page variant of the docker. Its slot passes openUrl calls from the page to the
 * callback given through setCallback, and getWebView gives access to the underlying view.
 */
package com.z28j.magsite.pagedocker;

import android.content.Context;
import android.webkit.WebView;

import com.z28j.magsite.pagedocker.api.WebDockerApi;
import com.z28j.magsite.pagedocker.dockerslot.BaseDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.WebDockerSlot;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.WebReactPageModel;

public class WebPageDocker extends
		BasePageDocker<WebReactPageModel, BaseDockerSlot> {

	public static abstract class WebDockerCallback extends WebDockerApi {
	}

	private WebDockerCallback callback;
	private WebDockerApi slotCallback;

	public WebPageDocker(Context context, MagSiteAppModel appModel,
			WebReactPageModel reactPageModel) {
		super(context, appModel, reactPageModel);
	}

	@Override
	public BaseDockerSlot createDockerSlot() {
		return createSlot();
	}

	public void setCallback(WebDockerCallback callback) {
		this.callback = callback;
	}

	/**
	 * The forwarder checks callback on each call, so openUrl calls made before setCallback are
	 * dropped. Only the slot built during construction is registered with the page.
	 */
	public WebDockerSlot createSlot() {
		slotCallback = new WebDockerApi() {
			@Override
			public void openUrl(String url, String title, boolean isIdea) {
				if (callback != null) {
					callback.openUrl(url, title, isIdea);
				}
			}
		};
		return new WebDockerSlot(dockerBridge, slotCallback);
	}

	/**
	 * Returns null after destroy, because destroy clears the field.
	 */
	public WebView getWebView() {
		return webView;
	}

}
