/*
 * Turns a MultiWebView into a browser tab that forwards page, navigation and touch events to a
 * WebViewListener and keeps a persisted WebTab in step with the page shown. setWebViewContext must
 * run first: it calls init, which installs a WebViewInitializer (cookies, settings, JavaScript
 * bridges for each created WebView), the view's own chrome client, view client and download
 * listener, and event-bus subscriptions. getWebViewListeners picks the host's listener while this
 * view is current and a private fallback otherwise, so background tabs do not drive the host UI.
 * currentUrl, onHomePage, lastTitle and webTab are shared by the navigation callbacks and saved
 * through WebTabManager on TaskScheduler. destroyAll detaches the callbacks and the event listener
 * before tearing the view down.
 */
package com.app.feel.webview;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.z28j.adblock.AdBlockManager;
import com.z28j.db.dao.webtab.WebTab;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.StoragePaths;
import com.z28j.feel.adblock.AdBlocker;
import com.z28j.feel.adblock.AdMarkJsObject;
import com.meltera.downloader.DownloadManager2;
import com.meltera.downloader.SQDownloadService;
import com.z28j.feel.history.HistoryManager;
import com.z28j.feel.intercept.PluginManager;
import com.z28j.feel.js.DevelopJsInterface;
import com.z28j.feel.js.MagicApiInterafce;
import com.z28j.feel.player.FullScreenManager;
import com.meltera.webtab.WebTabManager;
import com.z28j.feel.webview.resource.ResourceSniffer;
import com.z28j.gson.model.GreenDownload;
import com.z28j.gson.model.VideoInfoList;
import com.z28j.jsbridge.JsEnvBridge;
import com.z28j.mango.config.url.UrlMatcher;
import com.z28j.mango.dialog.BaseAlertDialog;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.PageNavigator;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.popup.ActionPopup;
import com.z28j.mango.view.popup.MenuItem2;
import com.z28j.mango.view.popup.TextItem;
import com.z28j.common.IntentRouter;
import com.z28j.setting.BrowserSettings;
import com.z28j.translate.Translator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrowserWebView extends MultiWebView {
	private static final String logTag = "e";

	public static class NoOpListener {}

	/**
	 * Set true when the page calls onSeedJSLoaded and reset to false in onPageStarted, so it only
	 * ever describes the page now loading.
	 */
	private boolean seedJsLoaded = false;
	/**
	 * Set by reloadWebView and cleared in onProgressChanged once progress reaches 100, so it is
	 * true only while a requested reload is still loading.
	 */
	private boolean needsRefresh = false;
	/**
	 * Persisted record for this tab; it may be null, and every write to it is guarded by a null
	 * check before being handed to WebTabManager off the UI thread.
	 */
	private WebTab webTab = null;
	private GestureDetector gestureDetector;
	/**
	 * Latest long-press event, kept so onFreeCopySwitch can replay its position; it stays null
	 * until the first long press.
	 */
	private MotionEvent lastTouchEvent;
	private NoOpListener noOpListener = new NoOpListener() {};
	/**
	 * Loaded on the first loadUrlWithHeaders; it stays null when the config entry is missing, so
	 * the lookup is retried on the next load.
	 */
	private Set<String> greenPages = null;
	/**
	 * Fallback sink for events raised while this view is not the current one.
	 */
	private WebViewListener defaultListeners = new WebViewListener();

	/**
	 * Only stores the tab; setup needs the controller and therefore waits for setWebViewContext.
	 */
	public BrowserWebView(WebTab tab, Context ctx) {
		super(ctx);
		webTab = tab;
	}

	/**
	 * Chooses the event sink on every call rather than caching it, so a tab that becomes current
	 * starts reporting to the host immediately.
	 */
	private WebViewListener getWebViewListeners() {
		return getWebViewContext().isCurrent(this) ? getWebViewContext().getHostListener() : defaultListeners;
	}

	/**
	 * Runs once per setWebViewContext call; the initializer body runs for each WebView the base
	 * class creates, while the subscriptions and clients are set here at once.
	 */
	private void init(final Context context) {
		this.setWebViewInitializer(new WebViewInitializer() {
			@Override
			public void onWebViewCreated(final WebView view) {
				// The cookie manager is process-wide, so these flags affect every WebView, not
				// only this one; third-party cookies are per view and exist only from API 21.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				CookieManager.setAcceptFileSchemeCookies(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					cookieManager.setAcceptThirdPartyCookies(view, true);
				}
				// Settings are applied before the JavaScript interfaces are added, so the page
				// script sees the configured environment when the bridges appear.
				getWebViewContext().getSettings().apply(view);
				addJsInterfaces(view);
				view.setVerticalFadingEdgeEnabled(false);
				view.setFadingEdgeLength(0);
				// Any throwable from setOverScrollMode is logged and setup continues with the
				// remaining flags.
				try {
					view.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
				} catch (Throwable t) {
					LogUtils.logException(t);
				}
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.setScrollbarFadingEnabled(true);
			}
		});
		// Both subscribed events go to the same listener, which tells them apart by event name.
		EventBus.getInstance().subscribe("EVENT_NIGHT_MODE_SWITCH", nightModeListener);
		setupGesture(context);

		// The super setters are used because this class's own overrides of these setters do
		// nothing.
		super.setWebChromeClient(chromeClient);
		super.setWebViewClient(viewClient);
		super.setDownloadListener(downloadListener2);

		// Matches the background the night-mode handler sets, so a view created under a custom
		// theme starts black instead of flashing transparent.
		if (ThemeManager.isCustomThemeActive()) {
			setBackgroundColor(Color.BLACK);
		}
		EventBus.getInstance().subscribe("EVENT_SKYNET_CHANGED", nightModeListener);
	}

	/**
	 * The detector is fed from onInterceptTouchEvent and only observes touches; the view's own
	 * touch handling still runs.
	 */
	private void setupGesture(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			// Cleared by a double tap and set again by onShowPress, so holding the second tap of a
			// double tap does not open the link menu.
			private boolean allowLongPress = true;
			private long lastDoubleTap = 0;

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				allowLongPress = false;
				// Throttle double-tap scrolling to once every 500 ms
				if (BrowserSettings.isDoubleTabScroll() && (System.currentTimeMillis() - lastDoubleTap) > 500){
					int velocityScroll = DisplayUtils.dpToPx(1500);
					flingCurrentScroll(0, velocityScroll);
					// Stamped after the fling; with taps at 1000 ms and 1300 ms the second is
					// ignored because 300 is not over 500, while one at 1600 ms scrolls again.
					lastDoubleTap = System.currentTimeMillis();
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent ev) {
				// Returning true from onDown tells the detector the gesture is claimed, so the
				// listener can take over a touch before any other reaction.
				if (getWebViewListeners().onTouchIntercept(ev)) {
					return true;
				}
				// When the fullScreenType setting equals 2, any touch asks the listener to show
				// its hidden UI.
				if (BrowserSettings.fullScreenType.getValue() == 2){
					getWebViewListeners().onVisibilityChanged(true);
				}
				return super.onDown(ev);
			}

			@Override
			public void onLongPress(MotionEvent word) {
				if(allowLongPress){
					handleLongPress(word);
				}
			}

			@Override
			public void onShowPress(MotionEvent e) {
				allowLongPress = true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A confirmed single tap is reported through onTouchMove and the raw tap-up
				// through onTouchDown; the detector's defaults are still returned.
				getWebViewListeners().onTouchMove(e);
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				getWebViewListeners().onTouchDown(e);
				return super.onSingleTapUp(e);
			}
		});
	}

	/**
	 * Returns false without calling super for every key, so no key is consumed here and key
	 * handling falls to the parent and activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void goBackOrPrevious() {
		// Does nothing when there is no history; a failure in the base navigation is reported to
		// analytics instead of propagating.
		if (canGoBack2()) {
			try {
				LogUtils.debug(logTag, "goBack");
				super.goBackOrPrevious();
			} catch (Throwable t) {
				AnalyticsUtils.reportErrorEvent("goBackError");
			}
		}
	}

	@Override
	public void flingCurrentScroll(final int velocityX, final int velocityY) {
		// Posted so the fling runs on the UI thread after pending layout, which lets callers from
		// gesture callbacks fling a view whose scroll range is current.
		post(new Runnable() {
			@Override
			public void run() {
				LogUtils.info(logTag, "flingScroll[%d,%d]", velocityX, velocityY);
				getWebView().flingScroll(velocityX, velocityY);
			}
		});
	}

	// Clients are installed internally; external setters are ignored.
	@Override
	public void setWebViewClient(WebViewClient client) {

	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {

	}

	@Override
	public void setDownloadListener(DownloadListener listener) {

	}

	/**
	 * Hands the long press to the handler with the screen coordinates; longPressHandler later
	 * reads url, src and title from the same bundle, and keys nobody filled come back null.
	 */
	public void handleLongPress(MotionEvent event) {
		// Stored before anything can fail, so free-copy can replay this position even if the menu
		// never appears.
		lastTouchEvent = event;
		try {
			WebView.HitTestResult result = getHitTestResult();
			if (result == null) {
				return;
			}
			// getExtra is called for UNKNOWN_TYPE hits and its value is discarded.
			if (result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
				result.getExtra();
			}
			// The message is filled only when obtainMessage returns one; any throwable in this
			// method drops the long press without a menu.
			Message word = longPressHandler.obtainMessage();
			if (word != null) {
				word.setTarget(longPressHandler);
				word.getData().putFloat("rawX", event.getRawX());
				word.getData().putFloat("rawY", event.getRawY());
			}
			requestFocusOnHref(word);
		} catch (Throwable e) {

		}
	}

	/**
	 * Builds the long-press menu from the hit and the bundle values, then shows it at the touch
	 * point. Example: a text link with url and title, no imageOverride, gets two open entries,
	 * copy link, copy text, free copy and translate; an image hit with a short src gets copy link,
	 * copy source, download and, unless imageOverride, the view and listener entries.
	 */
	public void showLinkMenu(final WebView.HitTestResult result, final String url, final String src,
		final String title, final float rawX, final float rawY) {
		List<MenuItem2> items = new ArrayList<>();
		// javascript: urls get no open or copy entries, so page script is never offered as a link.
		if (url != null && !url.startsWith("javascript:")) {
			if (!(getWebViewContext().getSettings().imageOverride)) {
				items.add(new TextItem(ResourceUtils.getString2(R.string.q_),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A Referer header is sent only when the current page url is not
							// matched by UrlMatcher; otherwise the header map stays null.
							String referer = getUrl();
							Map<String, String> header = null;
							if (!UrlMatcher.matches(referer)) {
								header = new HashMap<>();
								header.put("Referer", referer);
							}
							getWebViewListeners().onLoadWithHeaders(url, header);
						}
					}));

				items.add(new TextItem(ResourceUtils.getString2(R.string.q9),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							String referer = getUrl();
							Map<String, String> header = null;
							if (!UrlMatcher.matches(referer)) {
								header = new HashMap<>();
								header.put("Referer", referer);
							}
							getWebViewListeners().onPageLoadedWithHeaders(url, header);
						}
					}));
			}
			items.add(new TextItem(ResourceUtils.getString2(R.string.j7),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardUtils.copyToClipboard(url);
						ToastUtils.showShortResToast(R.string.g8);
					}
				}));
		}
		// Only the three image hit types count here; every other type takes the text branch.
		boolean isImgOrVideo = false;
		if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
			|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
			|| result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
			isImgOrVideo = true;
		}
		// Copy-text and free-copy apply only to text links; image hits fall to the source entries
		// below.
		if (title != null && !isImgOrVideo) {
			items.add(new TextItem(ResourceUtils.getString2(R.string.j8),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardUtils.copyToClipboard(title);
						ToastUtils.showShortResToast(R.string.g8);
					}
				}));
			items.add(new TextItem(ResourceUtils.getString2(R.string.tc),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The raw coordinates are truncated to int and embedded in the script so
						// the page's callback onFreeCopySwitch receives them back.
						int screenX = (int) rawX;
						int screenY = (int) rawY;
						// Temporarily strips link targets so the text can be selected
                        String jsCode = "var sq_href_nodes=document.querySelectorAll('a[href]');"
                                + "if(sq_href_nodes!=undefined&&sq_href_nodes!=null){"
                                + "for(var i=0;i<sq_href_nodes.length;i++){"
                                + "var t_node=sq_href_nodes.item(i);"
                                + "var aHref=t_node.href;"
                                + "if(aHref!=undefined&&aHref!=null&&aHref.length>0){"
                                + "t_node.setAttribute('free_copy_href',aHref)"
                                + "}"
                                + "t_node.removeAttribute('href');"
                                + "}};"
                                + "DevelopJsInterface.onFreeCopySwitch("+screenX+", "+screenY+");";
                        evaluateScript(jsCode);
					}
				}));
		}
		if (!TextUtils.isEmpty(title)) {
			items.add(new TextItem(ResourceUtils.getString2(R.string.v7),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Translator.translateAndShow(title);
					}
				}));
			// Starts translation while the menu is still being shown, before the user picks any
			// entry.
			Translator.quickTranslate(title);
		}
		if (isImgOrVideo) {
			String finalSrc = src;
			// Without an explicit src the hit test extra is used; with neither, no source entries
			// are added.
			if (finalSrc == null) {
				finalSrc = result.getExtra();
			}
			if (finalSrc != null) {
				final String src_shortcut = finalSrc;
				items.add(new TextItem(ResourceUtils.getString2(R.string.j5), new OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardUtils.copyToClipboard(src_shortcut);
						ToastUtils.showShortResToast(R.string.g8);
					}
				}));
				// Sources of 10240 characters or more get copy only, with no download entry.
				if (src_shortcut.length() < 10240) {
					items.add(new TextItem(ResourceUtils.getString2(R.string.f6),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Activity act = AppContext.getCurrentActivity();
								if (act == null) {
									return;
								}
								// The download service receives a one-element album array and the
								// images directory as its target.
								Intent intent = new Intent(act, SQDownloadService.class);
								intent.setAction("START_DOWNLOAD_ALBUM");
								intent.putExtra("ALBUM_DATA", new String[] {src_shortcut});
								intent.putExtra("ALBUM_PATH", StoragePaths.getImagesDir().getAbsolutePath());
								act.startService(intent);
							}
						}));
				}
				if (!(getWebViewContext().getSettings().imageOverride)) {
					items.add(new TextItem(ResourceUtils.getString2(R.string.vh),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle data = new Bundle();
								data.putString("url", src_shortcut);
								PageNavigator.startPageFromCurrent(SingleWebFragment.class, data);
							}
						}));
					items.add(new TextItem(ResourceUtils.getString2(R.string.ql),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								getWebViewListeners().onForward();
							}
						}));
					items.add(new TextItem(ResourceUtils.getString2(R.string.s6),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								getWebViewListeners().onConsoleMessage(src_shortcut);
							}
						}));
				}
				// The geoOverride setting alone gates this entry, independently of imageOverride.
				if (getWebViewContext().getSettings().geoOverride) {
					items.add(new TextItem(ResourceUtils.getString2(R.string.t4),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								getWebViewListeners().onAttach();
							}
						}));
				}
			}
		}

		// Shown even when items is empty; the coordinates are truncated screen pixels.
		ActionPopup.show4(getContext(), (int) rawX, (int) rawY, items);
	}

	/**
	 * Starts true, so maxWebViewCount records nothing until updatePageState(false) marks a real
	 * page.
	 */
	private boolean onHomePage = true;

	/**
	 * Parsed video lists go to the network logger and straight to the host listener, not through
	 * getWebViewListeners, so background tabs report them too.
	 */
	private ResourceSniffer sqInterface = new ResourceSniffer(new ResourceSniffer.SniffCallback() {
		@Override
		public void onVideoInfoParsed(VideoInfoList infos) {
			getWebViewContext().getNetLoger2().addVideoInfoList(infos);
			getWebViewContext().getHostListener().onVideoList(infos);
		}

		@Override
		public void evaluateScript(String script) {
			BrowserWebView.this.evaluateScript(script);
		}
	});

	/**
	 * Registers five bridges under the names DevelopJsInterface, SQInterface, magic, AdMarker and
	 * SQPlugin; page scripts call them by these names.
	 */
	public void addJsInterfaces(WebView webView) {
		webView.addJavascriptInterface(new DevelopJsInterface() {

			@Override
			@JavascriptInterface
			public void showSource(final String html) {
				// Bridge methods are called off the UI thread, so work that touches views or
				// listeners is posted to the UI thread first.
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						getWebViewListeners().onViewSource(html);
					}
				});
			}

			@Override
			@JavascriptInterface
			public void onReturnBookmarks(final String json) {
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						getWebViewListeners().onDownloadRequested(json);
					}
				});
			}

			@Override
			@JavascriptInterface
			public void onDOMContentLoaded() {
				LogUtils.info(logTag, "onDOMContentLoaded ");
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						// Both page callbacks run reloadCurrent before telling the listener.
						reloadCurrent();
						getWebViewListeners().onReload();
					}
				});
			}

			@Override
			@JavascriptInterface
			public String invoke(String type, String data) {
				// Returns null for every type and data.
				return null;
			}

			@Override
			@JavascriptInterface
			public void onBodyLoad(final String data) {
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						getWebViewListeners().onHistoryChanged(data);
					}
				});
			}

			@Override
			@JavascriptInterface
			public void onSeedJSLoaded() {
				// Written directly on the bridge thread; no UI work is done here.
				seedJsLoaded = true;
				LogUtils.info(logTag, "onSeedJSLoaded ");
			}

			@Override
			@JavascriptInterface
			public void onPageLoaded() {
				LogUtils.info(logTag, "onPageLoaded ");
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						reloadCurrent();
						ViewUtils.show(BrowserWebView.this);
						getWebViewListeners().onClose();
					}
				});
			}

			@Override
			@JavascriptInterface
			public void onReturnReaderInfo(final String json) {
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						getWebViewListeners().onMessage(json);
					}
				});
			}

			@Override
			@JavascriptInterface
			public void onReaderLoadNextPage() {
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						getWebViewListeners().onShare("");
					}
				});
			}

            @Override
            @JavascriptInterface
            public void onFreeCopySwitch(int x, int y){
                LogUtils.info(logTag, "onFreeCopySwitch");
                AppContext.postToUi(new Runnable(){
                        @Override
                        public void run() {
                            ToastUtils.debugLog("onFreeCopySwitch");
                            // Without a stored long press there is nothing to replay, and the href
                            // attributes stay stripped.
                            if (lastTouchEvent == null) {
                                return;
                            }
                            float cx = lastTouchEvent.getX();
                            float cy = lastTouchEvent.getY();
                            // Replays the long-press position as a touch to start text selection
                            MotionEvent mockEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, cx, cy, lastTouchEvent.getPressure(), lastTouchEvent.getSize(), lastTouchEvent.getMetaState(), lastTouchEvent.getXPrecision(), lastTouchEvent.getYPrecision(), lastTouchEvent.getDeviceId(), lastTouchEvent.getEdgeFlags());
                            mockEvent.setSource(lastTouchEvent.getSource());
                            // Only an ACTION_DOWN at the stored view coordinates is dispatched.
                            dispatchTouchEvent(mockEvent);
                            // The hrefs are restored 1500 ms later; during that window the page's
                            // links do not navigate.
                            postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        // Restores the link targets removed for free copy
                                        String jsExec = "var sq_href_nodes=document.querySelectorAll(\"a[free_copy_href]\");"
                                            + "if(sq_href_nodes!=undefined&&sq_href_nodes!=null){"
                                            + "for(var i=0;i<sq_href_nodes.length;i++){"
                                            + "var t_node=sq_href_nodes.item(i);"
                                            + "var aHref=t_node.getAttribute(\"free_copy_href\");"
                                            + "if(aHref!=undefined&&aHref!=null&&aHref.length>0){"
                                            + "t_node.setAttribute(\"href\",aHref)"
                                            + "}"
                                            + "t_node.removeAttribute(\"free_copy_href\")"
                                            + "}"
                                            + "};";
                                        evaluateScript(jsExec);
                                    }
                                }, 1500);
                        }
                    });
            }

			// Accepts video reports and does nothing with them.
			@Override
			@JavascriptInterface
			public void onNewVideo(final String url, final int onPage, final String title) {
			}

		}, "DevelopJsInterface");

		webView.addJavascriptInterface(sqInterface, "SQInterface");

		webView.addJavascriptInterface(new MagicApiInterafce(), "magic");

		webView.addJavascriptInterface(new AdMarkJsObject(new AdMarkJsObject.AdMarkListener() {
			@Override
			public void onTouchStart2(String url, float top, float left, float height, float width) {
				// Rectangle reports go to the listener on the bridge thread, while block counts
				// below are posted before recording.
				getWebViewListeners().onMarkRect(url, top, left, height, width);
			}

			@Override
			public void onBlock2(final String filter, final int count) {
				// The hit is recorded against the page url read on the UI thread when the runnable
				// runs.
				AppContext.postToUi(new Runnable() {
					@Override
					public void run() {
						AdBlockManager.getInstance().recordHit(getUrl(), filter, count);
					}
				});
			}
		}), "AdMarker");

		webView.addJavascriptInterface(new JsEnvBridge(new JsEnvBridge.EnvLoadListener() {
			@Override
			public void onLoaded(final String name) {
				LogUtils.info(logTag, "onEnvLoaded " + name);
				// Names of loaded plugin environments for the current page; the set is cleared in
				// onPageStarted.
				loadedPlugins.add(name);
			}
		}), "SQPlugin");
	}

	@Override
	public void setWebViewContext(WebViewController controller) {
		// The controller must be set before init, because init and the clients read
		// getWebViewContext.
		super.setWebViewContext(controller);
		init(getContext());
	}

	/**
	 * Set by markNeedsReload and consumed by the next history update, which clears the history
	 * once.
	 */
	private boolean needsReload = false;

	/**
	 * Every step is inside a catch-all, so a failing load ends silently without any listener call.
	 */
	@Override
	public void loadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders) {
		try {
			// A null map is replaced so the privacy headers below can always be put.
			if (additionalHttpHeaders == null) {
				additionalHttpHeaders = new HashMap<String, String>();
			}
			LogUtils.info(getClass().getSimpleName(), "loadUrl map:" + url);
			// An empty url ends the call after the map is created and nothing is loaded.
			if (TextUtils.isEmpty(url)) {
				return;
			}

			// The link dispatcher may consume the url, in which case nothing is loaded here.
			HomeActivity host = (HomeActivity) getWebViewContext().getActivity();
			if (host != null && host.getLinkDispatcher().dispatch(url)) {
				return;
			}
			if (!UrlUtils.isFullUrl(url)) {
				url = "http://" + url;
			}
			AdBlocker.getInstance().addHost(url);
			// noFootprint turns on both privacy options: the dnt header here and the blanked
			// identity headers below.
			if (BrowserSettings.isDoNotTrack() || BrowserSettings.noFootprint.getValue()) {
				additionalHttpHeaders.put("dnt", "1");
			}
			if (BrowserSettings.isHiddenIdentity() || BrowserSettings.noFootprint.getValue()) {
				additionalHttpHeaders.put("x-requested-with", "");
				additionalHttpHeaders.put("x-wap-profile", "");
			}
			AdBlocker.getInstance().addHost(url);
			
			// The base class performs the actual load with the finished header map.
			super.loadUrlWithHeaders(url, additionalHttpHeaders);

			new TextHolder().setText(url);
			getWebViewListeners().onResourceLoaded(url, getWebViewContext().getPageTitle(), false, getProgress());

			// Entries are compared against the url after the scheme was added, so they must match
			// that exact string.
			if (greenPages == null) {
				GreenDownload info = I18nUtils.getObject("root/month_update/green_download",
					GreenDownload.class);
				if (info != null) {
					greenPages = new HashSet<>();
					if (info.green_page_url != null) {
						for (String green : info.green_page_url) {
							greenPages.add(green);
						}
					}
				}
			}
			if (greenPages != null && greenPages.contains(url)) {
				AnalyticsUtils.newEvent("GreenPageOpen")
                        .addParam("url", url)
                        .send();
			}
		} catch (Throwable t) {

		}
	}

	/**
	 * Night-mode switches reset the background and reload only below Android Q; the other event
	 * re-registers the current host with AdBlocker and always reloads.
	 */
	private EventListener nightModeListener = new EventListener() {
		@Override
		public void onEvent(String event, Object data) {
			if (event.equals("EVENT_NIGHT_MODE_SWITCH")) {
				setBackgroundColor(ThemeManager.isCustomThemeActive() ? Color.BLACK : Color.TRANSPARENT);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					reloadWebView();
				}
			} else if (event.equals("EVENT_SKYNET_CHANGED")) {
				AdBlocker.getInstance().addHost(getUrl());
				reloadWebView();
			}
		}
	};

	/**
	 * The url and isReload parameters are not consulted; only the pending flag decides.
	 */
	public void onHistoryUpdated(String url, boolean isReload) {
		if (needsReload) {
			clearAllHistory();
			needsReload = false;
		}
	}

	/**
	 * The detector's return value is ignored, so gestures are observed but interception is left
	 * entirely to the base class.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Acts only on a change of state, with a controller present and imageOverride off.
	 */
	public void updatePageState(boolean onHomePage) {
		if (getWebViewContext() == null) {
			return;
		}
		if (getWebViewContext().getSettings().imageOverride) {
			return;
		}
		if (onHomePage != this.onHomePage) {
			this.onHomePage = onHomePage;
			if (this.onHomePage) {
				pauseCurrent();
				stopLoading2();
				// The home sentinel replaces the real url so maxWebViewCount sees the next page as
				// a change and saves it.
				currentUrl = "page://home";
				if (webTab != null) {
					webTab.setUrl(currentUrl);
					webTab.setTitle(null);
					// The tab is saved on the scheduler so the database write stays off the UI
					// thread.
					TaskScheduler.submit(new Task<Void>() {
						@Override
						public Void compute() {
							WebTabManager.getInstance().updateTab(webTab);
                            return null;
						}
					});
				}
			} else {
				// Resumes the page, then records its url now that it is visible again.
				resumeCurrent();
				maxWebViewCount();
			}
		}
	}

	/**
	 * Mirrors goBackOrPrevious, reporting failures to analytics instead of throwing.
	 */
	@Override
	public void goForwardOrNext() {
		if (canGoForward2()) {
			try {
				super.goForwardOrNext();
			} catch (Throwable t) {
				AnalyticsUtils.reportErrorEvent("goBackError");
			}
		}
	}

	@Override
	public void reloadWebView() {
        // Set before the reload so onProgressChanged clears it when that reload completes.
        needsRefresh = true;
        try {
            super.reloadWebView();
        } catch (Throwable t) {

        }
    }

	private String currentUrl = null;

	public void maxWebViewCount() {
		String url = getUrl();
		if (onHomePage) {
			return;
		}
		if (currentUrl == null) {
			if (url == null) {
				return;
			}
		} else {
			if (url == null || currentUrl.equals(url)) {
				return;
			}
			if (currentUrl.equals("page://home")) {
			}
			if (url == null) {
				return;
			}
		}
		currentUrl = url;
		// The home sentinel is never written to the tab from here; updatePageState handles that
		// case.
		if (webTab != null && !currentUrl.equals("page://home")) {
			webTab.setUrl(currentUrl);
			webTab.setTitle(getTitle());
			TaskScheduler.submit(new Task<Void>() {
				@Override
				public Void compute() {
					WebTabManager.getInstance().updateTab(webTab);
					return null;
				}
			});
		}
	}

	/**
	 * Makes the view visible; onProgressChanged calls it at 100 percent.
	 */
	public void createWebView() {
		ViewUtils.show(BrowserWebView.this);
	}

	private String lastTitle = null;

	/**
	 * Called from onReceivedTitle; it delegates entirely to applyPendingRefresh.
	 */
	public void destroyForwardWebViews() {
		applyPendingRefresh();
	}

	/**
	 * Saves the current title to the tab. Once lastTitle is set, it skips when
	 * StringUtils.isSameTitle(currentUrl, getTitle()) holds.
	 */
	public void applyPendingRefresh() {
		if (lastTitle != null) {
			if (StringUtils.isSameTitle(currentUrl, getTitle())) {
				return;
			}
		}
		lastTitle = getTitle();
		if (webTab != null) {
			// The task reads lastTitle when it runs, so it saves the latest value at that moment.
			TaskScheduler.submit(new Task<Void>() {
				@Override
				public Void compute() {
					webTab.setTitle(lastTitle);
					WebTabManager.getInstance().updateTab(webTab);
					return null;
				}
			});
		}
	}

	public void applyForceScale() {
		maxWebViewCount();
	}

	/**
	 * Any throwable from the cookie manager yields null; the download listener passes this value
	 * on.
	 */
	public String getCookie() {
		try {
			String cookie = CookieManager.getInstance().getCookie(getUrl());
			LogUtils.debug(getClass().getSimpleName(), "getCookie");
			return cookie;
		} catch (Throwable t) {
			return null;
		}
	}

	public ResourceSniffer getSQInterface() {
		return sqInterface;
	}

	public WebTab getWebTabInfo() {
		return webTab;
	}

	/**
	 * -1 marks a view with no tab.
	 */
	public long getWebViewId() {
		if (webTab != null) {
			return webTab.getId();
		}
		return -1L;
	}

	/**
	 * Repeats reloadCurrent 500 ms later, then reports progress. Progress 40 calls onProgress(40);
	 * progress 0 or 100 counts as idle and reports a full page state instead.
	 */
	@Override
	public void refreshWebView() {
		super.refreshWebView();
		getWebViewListeners().onPageLevelChanged(getTintColor());
		reloadCurrent();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				reloadCurrent();
			}
		}, 500);
		if (getProgress() <= 0 || getProgress() >= 100) {
			getWebViewListeners().onResourceLoaded(getUrl(), getTitle(), false, getProgress());
		} else {
			getWebViewListeners().onProgress(getProgress());
		}
	}

	/**
	 * A 1x1 transparent bitmap, created on first use and reused.
	 */
	private Bitmap mDefaultVideoPoster;

	/**
	 * Runs on the looper of the thread that built this view; it reads the bundle filled before
	 * requestFocusOnHref.
	 */
	private Handler longPressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle data = msg.getData();
			String url = data.getString("url");
			String src = data.getString("src");
			String title = data.getString("title");
			float x = data.getFloat("rawX");
			float y = data.getFloat("rawY");
			// The hit test is read again here, and a null result drops the menu.
			WebView.HitTestResult result = getHitTestResult();
			if (result == null) {
				return;
			}
			showLinkMenu(result, url, src, title, x, y);
		}
	};

	private DownloadListener downloadListener2 = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
			// With storageOverride on, downloads are ignored.
			if (getWebViewContext().getSettings().storageOverride) {
				return;
			}
			// The page cookie and page url are passed so the download can reuse the page's
			// session.
			DownloadManager2.startDownload(url, userAgent, contentDisposition, mimetype, contentLength, getCookie(),
				getUrl());
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {

		// Both show variants go to FullScreenManager; the older one passes the requested
		// orientation and the newer one passes 0, and failures are swallowed.
		@Override
		@Deprecated
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			LogUtils.info(logTag, "onShowCustomView 2");
			try {
				FullScreenManager.getInstance().showCustomView(getWebViewContext(), view, requestedOrientation, callback);
			} catch (Throwable t){

			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			LogUtils.info(logTag, "onShowCustomView 1");
			try {
				FullScreenManager.getInstance().showCustomView(getWebViewContext(), view, 0, callback);
			} catch (Throwable t) {
			}
		}

		@Override
		public void onHideCustomView() {
			LogUtils.info(logTag, "onHideCustomView");
            try{
                FullScreenManager.getInstance().hideCustomView();
            }catch(Throwable t){
            }
			// After leaving full screen the tint is sent again so the host can restore its
			// colours.
			getWebViewListeners().onPageLevelChanged(getTintColor());
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			if (mDefaultVideoPoster == null) {
				mDefaultVideoPoster = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				mDefaultVideoPoster.eraseColor(0x00000000);
			}
			return mDefaultVideoPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			LogUtils.info(logTag, "getVideoLoadingProgressView");
			return super.getVideoLoadingProgressView();
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			LogUtils.info(logTag, "onReceivedIcon");
			getWebViewListeners().onFavicon(icon);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			super.onReceivedTouchIconUrl(view, url, precomposed);
			getWebViewListeners().onTouchIconUrl(BrowserWebView.this, url, precomposed);
		}

		// Returns true, so the listener owns filePathCallback and must answer it.
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
			getWebViewListeners().onShowFileChooser(filePathCallback, fileChooserParams);
			return true;
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The prompt is answered only through the dialog buttons; without an activity the
			// request is denied.
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// The user is asked each time, and the answer holds for this request only.
			Activity act = AppContext.getCurrentActivity();
			if (act == null) {
				callback.invoke(origin, false, false);
				return;
			}
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitleText(UrlUtils.getHostFromUrl(origin));
			dialog.setContent(ResourceUtils.getString2(R.string.geolocation_prompt));
			dialog.setRightButton(ResourceUtils.getString2(R.string.q6),new OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.invoke(origin, true, false);
						dialog.dismiss();
					}
				});
			dialog.setLeftButton(ResourceUtils.getString2(R.string.in),new OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.invoke(origin, false, false);
						dialog.dismiss();
					}
				});
			dialog.show();
		}

		@Override
		public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
			LogUtils.info(logTag, "onJsAlert");
			// storageOverride cancels alerts, confirms and prompts at once, without any dialog.
			if(getWebViewContext().getSettings().storageOverride){
				jsResult.cancel();
				return false;
			}
			Activity act = AppContext.getCurrentActivity();
			if (act == null) {
				// Without an activity the WebView's default handling is used.
				return super.onJsAlert(webView, url, message, jsResult);
			}
			// The dialog title is the page host, or a fallback string when no host can be read.
			String title = UrlUtils.getHostFromUrl(url);
			title = TextUtils.isEmpty(title) ?
				ResourceUtils.getString2(R.string.ga) : title;
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitleText(title);
			dialog.setContent(message);
			dialog.setRightButton(ResourceUtils.getString2(R.string.q6),new OnClickListener() {
					@Override
					public void onClick(View v) {
						jsResult.confirm();
						dialog.dismiss();
					}
				});
			// Outside taps and back do nothing, so the single button is the only way to answer the
			// alert.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setBackCancelable(false);
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView webView, String url, String message, final JsResult jsResult) {
			LogUtils.info(logTag, "onJsConfirm");
			if(getWebViewContext().getSettings().storageOverride){
				jsResult.cancel();
				return false;
			}
			Activity act = AppContext.getCurrentActivity();
			if (act == null) {
				return super.onJsConfirm(webView, url, message, jsResult);
			}
			String title = UrlUtils.getHostFromUrl(url);
			title = TextUtils.isEmpty(title) ?
				ResourceUtils.getString2(R.string.ga) : title;
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitleText(title);
			dialog.setContent(message);
			dialog.setRightButton(ResourceUtils.getString2(R.string.q6),new OnClickListener() {
					@Override
					public void onClick(View v) {
						jsResult.confirm();
						dialog.dismiss();
					}
				});
			dialog.setLeftButton(ResourceUtils.getString2(R.string.in),new OnClickListener() {
					@Override
					public void onClick(View v) {
						jsResult.cancel();
						dialog.dismiss();
					}
				});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setBackCancelable(false);
			// onDismiss and onBackPressed both cancel, covering any way the dialog closes besides
			// the two buttons.
			dialog.setListener(new BaseAlertDialog.AlertDialogListener() {
					@Override
					public void onDismiss() {
						jsResult.cancel();
					}

					@Override
					public void onBackPressed() {
						jsResult.cancel();
					}
				});
			dialog.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue,
			final JsPromptResult jsPromptResult) {
			LogUtils.info(logTag, "onJsPrompt");
			if(getWebViewContext().getSettings().storageOverride){
				jsPromptResult.cancel();
				return false;
			}
			Activity act = AppContext.getCurrentActivity();
			if (act == null) {
				return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
			}
			String title = UrlUtils.getHostFromUrl(url);
			title = TextUtils.isEmpty(title) ?
				ResourceUtils.getString2(R.string.ga) : title;
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitleText(title);
			dialog.setContent(message);
			int hPadding = DisplayUtils.dpToPx(15);
			int vPadding = DisplayUtils.dpToPx(7);
			// The field starts with the page's default value.
			final EditText edit = new EditText(act);
			edit.setBackgroundResource(R.drawable.f);
			edit.setPadding(hPadding, vPadding, hPadding, vPadding);
			edit.setHintTextColor(ThemeManager.getTheme().hintColor);
			edit.setTextColor(ThemeManager.getTheme().textColor);
			edit.setTextSize(14);
			edit.setText(defaultValue);
			dialog.setCustomView(edit);
			dialog.setRightButton(ResourceUtils.getString2(R.string.q6),new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is trimmed, so "  abc " is returned to the page as "abc".
						String content = edit.getText().toString().trim();
						jsPromptResult.confirm(content);
						dialog.dismiss();
					}
				});
			dialog.setLeftButton(ResourceUtils.getString2(R.string.in),new OnClickListener() {
					@Override
					public void onClick(View v) {
						jsPromptResult.cancel();
						dialog.dismiss();
					}
				});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setBackCancelable(false);
			dialog.show();
			return true;
		}

		// Called on every progress tick: reports progress, syncs the tab url, and unless
		// cacheOverride is set asks PluginManager for seed script for the current page and
		// evaluates it.
		@Override
		public void onProgressChanged(WebView webView, int i) {
			super.onProgressChanged(webView, i);
			LogUtils.debug(logTag, "onProgressChanged " + i + " " + webView.getUrl() + " " + System
				.currentTimeMillis());
			String url = webView.getUrl();
			getWebViewListeners().onProgress(i);
			maxWebViewCount();
			if (!getWebViewContext().getSettings().cacheOverride) {
				String seeds_js = PluginManager.getInstance()
                        .getSeedJsFor(getUrl(),
                                      getAdLogger().getPageUrl(),
                                      getWebViewContext().getPinnedUrls());
				if (seeds_js != null) {
					evaluateScript(seeds_js);
				}
			}
			if (i >= 100) {
				// A null url is treated as empty so the prefix check below cannot throw.
				if (url == null) {
					url = "";
				}
				if (url.startsWith("javascript:")) {
					return;
				}
				LogUtils.info("TintColor", url);

				// At 100 percent the view is shown again, the refresh flag is cleared and the tab
				// url synced.
				createWebView();

				needsRefresh = false;
				maxWebViewCount();
			}
		}

		// Reports the title, saves it to the tab, and with builtInZoomOverride saves a history
		// entry for non-empty titles on the scheduler.
		@Override
		public void onReceivedTitle(WebView webView, final String title) {
			super.onReceivedTitle(webView, title);
			LogUtils.info(logTag, "onReceivedTitle");
			getWebViewListeners().onTitleChanged(title);
			destroyForwardWebViews();
			if (getWebViewContext().getSettings().builtInZoomOverride) {
				if (!TextUtils.isEmpty(title)) {
					final String  pageUrl = webView.getUrl();

					// Tint and url are read on the UI thread before the task is submitted, so the
					// background save does not touch the view.
					final int backgroundColor = getTintColor();
					TaskScheduler.submit(new Task<Void>() {
						@Override
						public Void compute() {
							HistoryManager.getInstance()
								.saveHistory(pageUrl, title,false, backgroundColor, 0);
							return null;
						}

						@Override
						public void onResult(Void result) {

						}
					});
				}
			}
		}

		// Window close requests are ignored.
		@Override
		public void onCloseWindow(WebView window) {
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			LogUtils.info(logTag, "onCreateWindow " + view.getUrl() + " isDialog:" + isDialog + " isUserGesture:" + isUserGesture);
			// The default implementation returns false, so no new window is created.
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}
	};
	private WebViewClient viewClient = new WebViewClient() {

		private float currentScale = 1.0f;

		// The request overload carries whether a user gesture caused the navigation; below API 21
		// the default applies.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			String url;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				url = request.getUrl().toString();
				return handleUrl(view, url, request.hasGesture());
			} else {
				return super.shouldOverrideUrlLoading(view, request);
			}
		}

		// The string overload has no gesture information and passes false.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handleUrl(view, url, false);
		}

		// Tried in order: the listener, javascript: urls run as script, the link dispatcher, then
		// routing. Returning true stops the WebView from loading; false lets it load.
		public boolean handleUrl(WebView view, String url, boolean gesture){
			if(getWebViewListeners().onUrlOverride(view, url)){
				return true;
			}
			if (url.startsWith("javascript:")) {
				evaluateScript(url);
				return true;
			}
			if (((HomeActivity)getWebViewContext().getActivity()).getLinkDispatcher().dispatch(url)) {
				return true;
			}
			boolean backgroundOpen = getWebViewContext().getSettings().storageOverride;
			String oldUrl = getUrl();
			// Full urls load in this view; others are offered to IntentRouter first and load here
			// only if it declines.
			if (UrlUtils.isFullUrl(url) || !IntentRouter.openUrl(oldUrl, url, backgroundOpen, gesture)) {
				AdBlocker.getInstance().addHost(url);
				return false;
			}
			return true;
		}

		// Handles the pending history clear first; with noFootprint it returns before saving
		// history or syncing the tab url.
		@Override
		public void doUpdateVisitedHistory(WebView view, final String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			onHistoryUpdated(url, isReload);
			if (BrowserSettings.noFootprint.getValue()) {
				return;
			}
			// Reloads are not added to history; saving also requires builtInZoomOverride.
			if(!isReload) {
				final String title = view.getTitle();
				final int backgroundColor = getTintColor();
				if (getWebViewContext().getSettings().builtInZoomOverride) {
					TaskScheduler.submit(new Task<Void>() {
						@Override
						public Void compute() {
							HistoryManager.getInstance()
								.saveHistory(url, title, false, backgroundColor, 0);
							return null;
						}

						@Override
						public void onResult(Void result) {

						}
					});
				}
			}
			maxWebViewCount();
		}

		@Override
		public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
			Activity act = AppContext.getCurrentActivity();
			// Without an activity neither message is sent.
			if (act == null) {
				return;
			}
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitleText(ResourceUtils.getString2(R.string.ez));
			dialog.setContent(ResourceUtils.getString2(R.string.sj));
			dialog.setRightButton(ResourceUtils.getString2(R.string.q6),new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sending the resend message re-posts the form; the dontResend message
						// declines it.
						resend.sendToTarget();
						dialog.dismiss();
					}
				});
			dialog.setLeftButton(ResourceUtils.getString2(R.string.in),new OnClickListener() {
					@Override
					public void onClick(View v) {
						dontResend.sendToTarget();
						dialog.dismiss();
					}
				});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setBackCancelable(false);
			dialog.show();
		}

		// Reports completion, syncs cookies to storage, records the url and makes the view
		// visible.
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.debug(logTag, "onPageFinished");
			getWebViewListeners().onPageFinished(url, getTitle());
			LogUtils.info("WebLoadProgress", "onPageFinished " + url + " " + System.currentTimeMillis());
			AdBlocker.getInstance().addHost(url);

			long t1 = System.currentTimeMillis();
			// The sync is timed and logged because it runs on the UI thread.
			CookieSyncManager.getInstance().sync();
			long t2 = System.currentTimeMillis();
			LogUtils.debug(logTag, "CookieSync cost : %d ms", t2 - t1);
			maxWebViewCount();
			ViewUtils.show(BrowserWebView.this);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.debug(logTag, "onPageStarted");
			// javascript: navigations do not count as a new page.
			if (url.startsWith("javascript:")) {
				return;
			}
			AdBlocker.getInstance().addHost(url);
			getWebViewListeners().onPageStarted(url, favicon, view.getTitle());
			// Plugin names and the seed flag are reset per page; under a custom theme the view is
			// hidden until the page shows it again.
			clearLoadedPlugins();
			seedJsLoaded = false;
		}

		// The listener is told before the default handling runs.
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			getWebViewListeners().onReceivedError(errorCode, description, failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// Without an activity the default handling runs, which cancels the request.
		@Override
		public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
			Activity act = AppContext.getCurrentActivity();
			if (act == null) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
				return;
			}
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitleText(ResourceUtils.getString2(R.string.fl));
			LinearLayout layout = new LinearLayout(act);
			layout.setOrientation(LinearLayout.VERTICAL);
			int hPadding = DisplayUtils.dpToPx(15);
			int vPadding = DisplayUtils.dpToPx(7);

			final EditText username = new EditText(act);
			username.setBackgroundResource(R.drawable.f);
			username.setPadding(hPadding, vPadding, hPadding, vPadding);
			username.setHint(R.string.gt);
			username.setHintTextColor(ThemeManager.getTheme().hintColor);
			username.setTextColor(ThemeManager.getTheme().textColor);
			username.setTextSize(14);
			layout.addView(username, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
			final EditText password = new EditText(act);
			password.setBackgroundResource(R.drawable.f);
			password.setPadding(hPadding, vPadding, hPadding, vPadding);
			password.setHint(R.string.e4);
			password.setHintTextColor(ThemeManager.getTheme().hintColor);
			password.setTextColor(ThemeManager.getTheme().textColor);
			password.setTextSize(14);
			// The password field masks input; both values are trimmed before they are sent.
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, DisplayUtils.dpToPx(10), 0, 0);
			layout.addView(password, lp);
			dialog.setCustomView(layout);
			dialog.setRightButton(ResourceUtils.getString2(R.string.q6),new OnClickListener() {
					@Override
					public void onClick(View v) {
						String username2 = username.getText().toString().trim();
						String password2 = password.getText().toString().trim();
						handler.proceed(username2, password2);
						dialog.dismiss();
					}
				});
			dialog.setLeftButton(ResourceUtils.getString2(R.string.in),new OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.cancel();
						dialog.dismiss();
					}
				});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setBackCancelable(false);
			dialog.show();
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
		}

		// Without an activity the connection is cancelled. When the alert is off, the default
		// handling runs, which cancels.
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			Activity act = AppContext.getCurrentActivity();
			if (act == null) {
				handler.cancel();
				return;
			}
			boolean showAlert = BrowserSettings.showSslErrorAlert.getValue();
			String channel = PackageUtils.getRealChannel(act);
			// On this channel the alert follows its own default setting
			if (!showAlert && channel != null && channel.equals("30190")) {
				// On the channel with this exact code, a separate default setting decides whether
				// the alert shows.
				showAlert = BrowserSettings.showSslErrorAlertDefaultOpen.getValue();
			}
			if (!showAlert) {
				super.onReceivedSslError(view, handler, error);
				return;
			}
			final MessageDialog dialog = new MessageDialog(act);
			dialog.setTitleText(ResourceUtils.getString2(R.string.gx));
			dialog.setContent(ResourceUtils.getString2(R.string.jk));

			dialog.setRightButton(ResourceUtils.getString2(R.string.ec),new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Proceeding continues the load despite the certificate error.
						handler.proceed();
						dialog.dismiss();
					}
				});
			dialog.setLeftButton(ResourceUtils.getString2(R.string.in),new OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.cancel();
						dialog.dismiss();
					}
				});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setBackCancelable(false);
			dialog.show();
		}

		@Override
		public void onScaleChanged(WebView webView, float oldScale, float newScale) {
			super.onScaleChanged(webView, oldScale, newScale);
			// Only the latest scale is kept.
			currentScale = newScale;
		}

		@Override
		public void onTooManyRedirects(WebView webView, Message webMessage, Message webMessage2) {
			super.onTooManyRedirects(webView, webMessage, webMessage2);
		}
	};

	/**
	 * Filled by the SQPlugin bridge and reset by clearLoadedPlugins at each page start.
	 */
	private Set<String> loadedPlugins = new HashSet<>();

	public void clearLoadedPlugins() {
		loadedPlugins.clear();
		// Under a custom theme the view is hidden during loading; the page callbacks make it
		// visible again.
		if (ThemeManager.isCustomThemeActive()) {
			ViewUtils.setInvisible(BrowserWebView.this);
		}
	}

	/**
	 * Takes effect at the next doUpdateVisitedHistory.
	 */
	public void markNeedsReload() {
		needsReload = true;
	}

	/**
	 * Detaches everything before the base teardown so no callback reaches a view being destroyed.
	 */
	@Override
	public void destroyAll() {
		// The listener is disabled first so event-bus events raised during teardown do not reload
		// this view.
		nightModeListener.disable();
		super.setWebChromeClient(null);
		super.setWebViewClient(null);
		super.setDownloadListener(null);
		pauseCurrent();
		stopLoading2();
		setVisibility(GONE);
		clearAnimation();
		removeAllViews();
		destroyDrawingCache();
		clearFocus();
		// A failure in the base teardown is swallowed after local cleanup has already run.
		try {
			super.destroyAll();
		} catch (Throwable t) {

		}
	}

	/**
	 * Both resume and pause swallow failures from the base class after logging the url.
	 */
	@Override
	public void resumeCurrent() {
		try {
			super.resumeCurrent();
			LogUtils.info(logTag, getUrl() + " onResume");
		} catch (Throwable t) {

		}
	}

	@Override
	public void pauseCurrent() {
		try {
			super.pauseCurrent();
			LogUtils.info(logTag, getUrl() + " onPause");
		} catch (Throwable t) {

		}
	}

	/**
	 * Does nothing when there is no WebView; otherwise animates scrollY from its value at post
	 * time to 0 over 300 ms on the UI thread.
	 */
	public void animateScrollToTop() {
		final WebView webView = getWebView();
		if (webView != null) {
			post(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator yAnimator = ObjectAnimator.ofInt(webView, "scrollY",
						webView.getScrollY(), 0);
					yAnimator.setDuration(300);
					yAnimator.start();
				}
			});
		}
	}

}
