/*
 * List page variant of the docker. It builds a ListDockerSlot around the shared bridge and a
 * forwarding ListDockerApi. Each setData, insertData, appendData and pull-label call from the page
 * is passed to the callback given through setCallback. It also emits scroll events to the page.
 */
package com.z28j.magsite.pagedocker;

import android.content.Context;

import com.z28j.magsite.pagedocker.api.ListDockerApi;
import com.z28j.magsite.pagedocker.dockerslot.BaseDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.ListDockerSlot;
import com.z28j.magsite.pagedocker.model.ListPageData;
import com.z28j.magsite.reactmodel.ListReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;

public class ListPageDocker
		extends
		BasePageDocker<com.z28j.magsite.reactmodel.ListReactPageModel, BaseDockerSlot> {

	/**
	 * Abstract subtype so callers can pass an implementation to setCallback.
	 */
	public static abstract class ListDockerCallback extends ListDockerApi {

	}

	private ListDockerCallback callback;
	private ListDockerApi slotCallback;

	public ListPageDocker(Context context, MagSiteAppModel appModel,
			ListReactPageModel reactPageModel) {
		super(context, appModel, reactPageModel);
	}

	/**
	 * Runs inside the base constructor, so callback is still null when the slot is built.
	 */
	@Override
	public BaseDockerSlot createDockerSlot() {
		return createSlot();
	}

	public void setCallback(ListDockerCallback callback) {
		this.callback = callback;
	}

	/**
	 * Each forwarding method reads callback when the page calls it, so setCallback may come after
	 * construction; calls made before that are dropped.
	 */
	public ListDockerSlot createSlot() {
		slotCallback = new ListDockerApi() {
			@Override
			public void setData(ListPageData data) {
				if (callback != null) {
					callback.setData(data);
				}
			}

			@Override
			public void insertData(ListPageData data) {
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
			public void appendData(ListPageData data) {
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
		// A second direct call makes an unregistered slot and replaces slotCallback; the page
		// keeps using the first one.
		return new ListDockerSlot(dockerBridge, slotCallback);
	}

	/**
	 * Queued when the page has not subscribed, so the event is delivered once it subscribes.
	 */
	public void onScrollToBottom() {
		emitEvent("onScrollToBottom");
	}

	public void onScrollBottom() {
		emitEvent("onScrollBottom");
	}

}
