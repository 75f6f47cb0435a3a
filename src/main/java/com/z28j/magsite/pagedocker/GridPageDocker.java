/*
 * Grid page variant of the docker. It builds a GridDockerSlot that pairs the shared bridge with a
 * forwarding GridDockerApi. That forwarder passes each data and pull-label call from the page to
 * the callback given through setCallback. It also emits scroll events to the page.
 */
package com.z28j.magsite.pagedocker;

import android.content.Context;

import com.z28j.magsite.pagedocker.api.GridDockerApi;
import com.z28j.magsite.pagedocker.dockerslot.BaseDockerSlot;
import com.z28j.magsite.pagedocker.dockerslot.GridDockerSlot;
import com.z28j.magsite.pagedocker.model.GridPageData;
import com.z28j.magsite.reactmodel.GridReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;

public class GridPageDocker
		extends
		BasePageDocker<com.z28j.magsite.reactmodel.GridReactPageModel, BaseDockerSlot> {

	/**
	 * Abstract subtype so callers can pass an implementation to setCallback.
	 */
	public static abstract class GridDockerCallback extends GridDockerApi {

	}

	private GridDockerCallback callback;
	private GridDockerApi slotCallback;

	public GridPageDocker(Context context, MagSiteAppModel appModel,
			GridReactPageModel reactPageModel) {
		super(context, appModel, reactPageModel);
	}

	/**
	 * Runs during the base constructor, before setCallback can have been called.
	 */
	@Override
	public BaseDockerSlot createDockerSlot() {
		return createSlot();
	}

	public void setCallback(GridDockerCallback callback) {
		this.callback = callback;
	}

	/**
	 * The forwarder reads callback on every call rather than capturing it, so a callback set after
	 * construction still receives data. Calls that arrive while it is null are dropped.
	 */
	public GridDockerSlot createSlot() {
		slotCallback = new GridDockerApi() {
			@Override
			public void setData(GridPageData data) {
				if (callback != null) {
					callback.setData(data);
				}
			}

			@Override
			public void insertData(GridPageData data) {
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
			public void appendData(GridPageData data) {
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
		// A later direct call builds a new slot and replaces slotCallback, but only the slot made
		// during construction is registered with the web view.
		return new GridDockerSlot(dockerBridge, slotCallback);
	}

	/**
	 * Both methods emit with queueing, so an event sent before the page subscribes is delivered
	 * once it does.
	 */
	public void onScrollToBottom() {
		emitEvent("onScrollToBottom");
	}

	public void onScrollBottom() {
		emitEvent("onScrollBottom");
	}

}
