/*
 * Connects a DockerWebView to native code. Script calls arrive through dockerBridge and the
 * per-type slot registered as "magsite", and native events reach the page through callEvent. The
 * constructor builds the bridge first and then binds the web view, which asks the subclass for its
 * slot. Events emitted before the page subscribes wait in eventStore and are replayed when it
 * subscribes. A page start clears every subscription and queue. destroy releases the web view and
 * drops the listeners and event store, after which emitted events are ignored.
 */
package com.z28j.magsite.pagedocker;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.z28j.magsite.pagedocker.api.DockerApi;
import com.z28j.magsite.pagedocker.dockerslot.BaseDockerSlot;
import com.z28j.magsite.pagedocker.event.EventHub;
import com.z28j.magsite.pagedocker.event.EventQueue;
import com.z28j.magsite.pagedocker.model.EventModel;
import com.z28j.magsite.pagedocker.model.ReadyModel;
import com.z28j.magsite.pagedocker.webview.DockerWebView;
import com.z28j.magsite.reactmodel.BaseReactPageModel;
import com.z28j.magsite.reactmodel.MagSiteAppModel;
import com.z28j.magsite.reactmodel.ReactSiteInfo;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The Base Class of the adapter is the middle adapter between the JavaScript
 * with a specific view.
 */
public abstract class BasePageDocker<RealReactPageModel extends BaseReactPageModel, RealDockerSlot extends BaseDockerSlot> {

	private static final String TAG = "a";

	public static interface DockerListener {
		public void onMessage(String message);

		public void onError(String url, int errorCode);

		public void onLoadingChanged(boolean isLoading);

		public void onPostRunnable(Runnable runnable);
	}

	/**
	 * Created on the first addListener call and set to null by destroy; every loop over it checks
	 * for null first.
	 */
	private Set<DockerListener> listeners;

	protected DockerWebView webView;

	protected Context context;

	/**
	 * Holds the page's event subscriptions and the events queued for types not yet subscribed.
	 */
	private EventHub eventStore = new EventHub();

	protected DockerApi dockerBridge;

	private RealDockerSlot dockerSlot;

	protected MagSiteAppModel appModel;

	private ReactSiteInfo siteInfo;

	protected RealReactPageModel reactPageModel;

	private void bindWebView(Context context) {
		webView.setDockerWebViewListener(new DockerWebView.DockerWebViewListener() {
			@Override
			public void onStart() {
				// A new page load drops all subscriptions and queued events, so a reloaded page
				// must subscribe again.
				eventStore.clearAll();
			}

			@Override
			public void onLoad(String url) {
				// Emitted with queueing, so if the page script has not subscribed yet the event
				// waits until it does.
				emitEvent("onLoad");
			}

			@Override
			public void onLoadProgress(String url, int progress) {
				if (listeners != null) {
					for (DockerListener dockerListener : listeners) {
						dockerListener.onError(url, progress);
					}
				}
			}

			@Override
			public void onReady() {
				// When the web view reports ready, the page model's source code is injected; an
				// empty source injects nothing.
				loadSrcCode();
			}
		});

		// createDockerSlot runs inside the base constructor, before the subclass's own constructor
		// body, so a slot must not rely on state the subclass sets up afterwards.
		dockerSlot = createDockerSlot();
		if (dockerSlot != null) {
			// A null slot leaves the page without the "magsite" object.
			webView.addJavascriptInterface(dockerSlot, "magsite");
		}
	}

	public BasePageDocker(Context context, MagSiteAppModel appModel,
			RealReactPageModel reactPageModel) {
		this.context = context;
		this.appModel = appModel;
		this.reactPageModel = reactPageModel;
		this.webView = new DockerWebView(context, reactPageModel.filters,
				reactPageModel.ua);

		// The bridge must exist before bindWebView, because subclasses build their slot around
		// dockerBridge; in the other order they would receive null.
		createBridge();
		bindWebView(context);
	}

	public abstract RealDockerSlot createDockerSlot();

	private void createBridge() {
		dockerBridge = new DockerApi() {
			@Override
			public void onDomContentLoaded() {
				LogUtils.info(TAG, "onDOMContentLoaded");
			}

			@Override
			public void showToast(String message) {
				if (context != null) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void setTitle(String title) {
				if (listeners != null) {
					for (DockerListener dockerListener : listeners) {
						dockerListener.onMessage(title);
					}
				}
			}

			@Override
			public void setFullScreen(boolean isFullScreen) {
				if (listeners != null) {
					for (DockerListener dockerListener : listeners) {
						dockerListener.onLoadingChanged(isFullScreen);
					}
				}
			}

			@Override
			public void postToUiThread(Runnable runnable) {
				if (runnable != null) {
					if (listeners != null) {
						for (DockerListener dockerListener : listeners) {
							dockerListener.onPostRunnable(runnable);
						}
					}
				}
			}

			@Override
			public void onReady(ReadyModel data) {
				LogUtils.info(TAG, "apiOnReady");
				if (webView != null) {
					webView.setReady(data);
				}
			}

			@Override
			public String getCacheKey() {
				return appModel.xid;
			}

			// A subscription flushes the events queued for that type. For example, an onLoad
			// emitted before the script subscribed is sent now, with queueing off, and the queue
			// is emptied afterwards.
			@Override
			public void subscribeEvent(EventModel data) {
				if (eventStore != null && data != null
						&& !TextUtils.isEmpty(data.event)) {
					eventStore.subscribe(data);

					// try to send all the messages in the queue to the
					// js side
					EventQueue eventQueue = eventStore.getQueue(data.event);
					if (eventQueue != null && eventQueue.eventType != null
							&& eventQueue.items != null) {
						for (Object eventData : eventQueue.items) {
							callEvent(eventQueue.eventType, eventData, false);
						}
						eventQueue.items.clear();
					}
				}
			}

			@Override
			public void unsubscribeEvent(EventModel data) {
				if (eventStore != null && data != null
						&& !TextUtils.isEmpty(data.event)) {
					eventStore.unsubscribe(data);
				}
			}

			@Override
			public void unsubscribeAll() {
				if (eventStore != null) {
					eventStore.clearAll();
				}
			}
		};
	}

	/**
	 * Backed by a HashSet, so adding the same listener twice registers it once; calling this after
	 * destroy creates a new set.
	 */
	public void addListener(DockerListener dockerListener) {
		if (listeners == null) {
			listeners = new HashSet<DockerListener>();
		}
		listeners.add(dockerListener);
	}

	private void loadSrcCode() {
		if (webView != null && reactPageModel != null) {
			if (!TextUtils.isEmpty(reactPageModel.srcCode)) {
				webView.evaluateJs(reactPageModel.srcCode);
			}
		}
	}

	/**
	 * Load website to the webView
	 */
	public void loadSite(ReactSiteInfo data) {
		// siteInfo is stored even when null, so reload repeats whatever was last passed; a null
		// site or empty u loads nothing.
		siteInfo = data;
		if (siteInfo != null) {
			if (!TextUtils.isEmpty(siteInfo.u)) {
				if (webView != null) {
					webView.loadUrl(siteInfo.u);
				}
			}
		}
	}

	public void emitEvent(String event) {
		emitEventWithData(event, null);
	}

	public void emitEventWithData(String event, Object data) {
		callEvent(event, data, true);
	}

	/**
	 * call the event (dispatch event to the javascript)
	 */
	public void callEvent(String event, Object data, boolean toQueue) {
		// Returns early for an empty event or after destroy. An unsubscribed event is queued only
		// when toQueue is true, otherwise it is dropped.
		LogUtils.info(TAG, "callEvent [%s, %s, %b]", event, data, toQueue);
		if (TextUtils.isEmpty(event) || webView == null || eventStore == null) {
			LogUtils.info(TAG, "callEvent return 1");
			return;
		}

		if (!eventStore.isSubscribed(event)) {
			LogUtils.info(TAG, "callEvent return 2");
			if (toQueue) {
				eventStore.enqueue(event, data);
			}
			return;
		}

		// Data is sent as JSON and null as the literal null; for event onLoad with no data the
		// script is if(DockerEvent!=null){DockerEvent.emit('onLoad',null);}.
		String dataStr = "null";
		if (data != null) {
			dataStr = String.format("%s", JsonUtils.toJson(data));
		}
		String newStr = String.format("if(DockerEvent!=null)" + "{"
				+ "DockerEvent.emit('%s',%s);" + "}", event, dataStr);
		webView.evaluateJs(newStr);
	}

	/**
	 * The listener set and event store are cleared and then set to null, and the web view is
	 * released, so later emit calls return early.
	 */
	public void destroy() {
		if (listeners != null) {
			listeners.clear();
			listeners = null;
		}

		if (eventStore != null) {
			eventStore.clearSubscriptions();
			eventStore = null;
		}

		if (webView != null) {
			webView.release();
			webView = null;
		}
		context = null;
	}

	public void onLoadMore() {
		emitEvent("onLoadMore");
	}

	public void reload() {
		loadSite(siteInfo);
	}
}
