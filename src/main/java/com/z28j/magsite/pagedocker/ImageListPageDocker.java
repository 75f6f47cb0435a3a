/*
 * Image-list page variant of the docker. It builds an ImageListDockerSlot around the shared bridge
 * and a forwarding ImageListDockerApi. Each data and pull-label call from the page is passed to
 * the callback given through setCallback. It also emits scroll events to the page.
 */
package com.z28j.magsite.pagedocker;

import android.content.Context;

import com.z28j.magsite.pagedocker.api.ImageListDockerApi;
import com.z28j.magsite.pagedocker.dockerslot.BaseDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.ImageListDockerSlot;
import com.z28j.magsite.pagedocker.model.ImageListPageData;
import com.z28j.magsite.reactmodel.ImageListReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;

public class ImageListPageDocker
		extends
		BasePageDocker<com.z28j.magsite.reactmodel.ImageListReactPageModel, BaseDockerSlot> {

	/**
	 * Abstract subtype so callers can pass an implementation to setCallback.
	 */
	public static abstract class ImageListDockerCallback extends
			ImageListDockerApi {

	}

	private ImageListDockerCallback callback;
	private ImageListDockerApi slotCallback;

	public ImageListPageDocker(Context context, MagSiteAppModel appModel,
			ImageListReactPageModel reactPageModel) {
		super(context, appModel, reactPageModel);
	}

	/**
	 * Called from the base constructor through bindWebView, before setCallback can have run.
	 */
	@Override
	public BaseDockerSlot createDockerSlot() {
		return createSlot();
	}

	public void setCallback(ImageListDockerCallback callback) {
		this.callback = callback;
	}

	/**
	 * callback is read when each page call arrives, so a callback set after construction works.
	 * Calls made while it is null are lost rather than replayed.
	 */
	public ImageListDockerSlot createSlot() {
		slotCallback = new ImageListDockerApi() {
			@Override
			public void setData(ImageListPageData data) {
				if (callback != null) {
					callback.setData(data);
				}
			}

			@Override
			public void insertData(ImageListPageData data) {
				if (callback != null) {
					callback.insertData(data);
				}
			}

			@Override
			public void setTopPull(boolean enabled, String pullLabel,
					String releaseLabel, String refreshingLabel) {
				if (callback != null) {
					callback.setTopPull(enabled, pullLabel, releaseLabel,
							refreshingLabel);
				}
			}

			@Override
			public void appendData(ImageListPageData data) {
				if (callback != null) {
					callback.appendData(data);
				}
			}

			@Override
			public void setEndPull(boolean enabled, String pullLabel,
					String releaseLabel, String refreshingLabel) {
				if (callback != null) {
					callback.setEndPull(enabled, pullLabel, releaseLabel,
							refreshingLabel);
				}
			}
		};
		// Only the slot created during construction is registered with the web view; calling this
		// again returns an unregistered slot and overwrites slotCallback.
		return new ImageListDockerSlot(dockerBridge, slotCallback);
	}

	/**
	 * Emitted with queueing, so the event waits in the event store until the page subscribes to
	 * it.
	 */
	public void onScrollToBottom() {
		emitEvent("onScrollToBottom");
	}

	public void onScrollBottom() {
		emitEvent("onScrollBottom");
	}

}
