/*
 * Hosts a web view in a frame that slides vertically between offset 0 and collapsedHeight, and
 * runs an ad-marking mode over the page. setWebViewContext must be called before any touch, since
 * initialize and dispatchTouchEvent read the controller. With fullScreenType 1 a drag moves the
 * frame; on release a Scroller snaps it to the nearer end while computeScroll applies each step,
 * and reaching either end is reported through onVisibilityChanged. In ad-mark mode, startAdMark
 * injects a script and an overlay, and the script's onMarkRect reports pass through adMarkCallback
 * to place the overlay. removeAdNodes then deletes the marked elements, and exitAdMark saves or
 * discards the collected selectors.
 */
package com.app.feel.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.z28j.adblock.AdBlockManager;
import com.garralia.feel.R;
import com.z28j.feel.adblock.AdMarkJsObject;
import com.z28j.feel.adblock.AdMarkView;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.setting.BrowserSettings;

public class SlidingWebView extends FrameLayout {

    private static final String LOG_TAG = "i";
    private float touchStartY;
    /**
     * Finger Y, in this view's coordinates, from which the current drag is measured; reset on down
     * and whenever a drag hits either end.
     */
    private float touchDownY;
    /**
     * Animates the snap after a release; computeScroll reads it every frame.
     */
    Scroller scroller;
    /**
     * Selector of the element last reported by the mark script, used with querySelectorAll in
     * removeAdNodes; null when nothing is marked.
     */
    private String adMarkPath;
    /**
     * Installed by startAdMark; until then onMarkRect reports go nowhere.
     */
    private AdMarkJsObject.AdMarkListener adMarkCallback;
    /**
     * Reapplies the start offset on each screen-mode change: 0 for fullScreenType 2,
     * collapsedHeight otherwise.
     */
    private EventListener screenModeListener = new EventListener() {
        @Override
        public void onEvent(String type, Object data) {
            setY(BrowserSettings.fullScreenType.getValue() == 2 ? 0 : collapsedHeight);
        }
    };
    private AdMarkView adMarkView = null;
    private WebViewController webViewContext;
    /**
     * Lower end of the slide range; dispatchTouchEvent keeps the offset between 0 and this value.
     */
    private int collapsedHeight = DisplayUtils.dpToPx(44.0F);

    public SlidingWebView(Context context) {
        super(context);
    }

    /**
     * Runs only from setWebViewContext, so the controller is already set. With settings enabled,
     * the start offset follows fullScreenType and later mode changes are tracked; otherwise the
     * frame sits at 0. Each call adds another host listener and another subscription.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initialize(Context context) {
        scroller = new Scroller(getContext());
        if (webViewContext.getSettings().enabled) {
            setY(BrowserSettings.fullScreenType.getValue() == 2 ? 0 : collapsedHeight);
            EventBus.getInstance().subscribe("EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", screenModeListener);
        } else {
            setY(0);
        }
        setVerticalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        // Any failure from setOverScrollMode is swallowed, leaving the default mode.
        try {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }catch (Throwable e){

        }

        webViewContext.getHostListener().addListener(new WebViewListener() {
            @Override
            public void onMarkRect(String path,float y,float margin,float right,float bottom) {
                super.onMarkRect(path,y,margin,right,bottom);

                // The five values are forwarded to onTouchStart2 in the same order, only while a
                // mark callback exists.
                if (adMarkCallback != null) {
                    adMarkCallback.onTouchStart2(path,y,margin,right,bottom);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                super.onLoadingChanged(isLoading);

                // In fullScreenType 2, each finished load reports the content as visible.
                if (webViewContext.getSettings().enabled && !isLoading && BrowserSettings.fullScreenType.getValue() == 2) {
                    webViewContext.getHostListener().onVisibilityChanged(true);
                }
            }

        });
    }

    public void setWebViewContext(WebViewController webViewContext) {
        this.webViewContext = webViewContext;
        initialize(getContext());
    }

    /**
     * needTag true stores the selectors queued by removeAdNodes under the page URL and title, and
     * false discards them. Either way zoom is re-enabled and the overlay removed, so hasAdMarkView
     * turns false.
     */
    public void exitAdMark(boolean needTag) {
        if (needTag) {
            AdBlockManager.getInstance().saveSelectors(webViewContext.getPageUrl(), webViewContext.getPageTitle());
        } else {
            AdBlockManager.getInstance().clearPendingSelectors();
        }
        this.webViewContext.getSettings().setSupportZoom(true);
        this.adMarkPath = null;
        ToastUtils.debugLog("退出标记广告", new Object[0]);
        if (adMarkView != null) {
            removeView(adMarkView);
            adMarkView = null;
        }
    }

    /**
     * Returns false and changes nothing when the configured script text is empty. Otherwise the
     * overlay is created once and fills the frame (-1 is MATCH_PARENT), zoom is turned off and the
     * mark callback installed. Only then is the script evaluated, so its first report finds the
     * callback in place.
     */
    public boolean startAdMark() {
        String code = I18nUtils.getString("root/year_update/js_admark");

        if (TextUtils.isEmpty(code)) {
            return false;
        } else {
            ToastUtils.showShortResToast(R.string.a7);
            if (adMarkView == null) {
                adMarkView = new AdMarkView(getContext());
                addView(adMarkView, -1, -1);
                adMarkView.setAdMarkViewListener(new AdMarkView.AdMarkViewListener() {
                });
            }

            this.webViewContext.getSettings().setSupportZoom(false);
            adMarkCallback = new AdMarkJsObject.AdMarkListener() {
                @Override
                public void onTouchStart2(final String path, final float x, final float y,
                                          final float width, final float height) {
                    // The path is stored at once, but the overlay is moved through post so the
                    // view update runs on the UI thread. The null check covers an exitAdMark that
                    // ran before the posted task.
                    adMarkPath = path;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (adMarkView != null) {
                                adMarkView.setRelativeBounds(x,y,width,height);
                                adMarkView.setMarkViewVisibility(VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onBlock2(String path,int zIndex) {

                }
            };
            webViewContext.evaluateScript(code);
            return true;
        }
    }

    /**
     * Needs a marked path, else shows a toast and returns. The path is JSON-encoded as a
     * one-element array, so quotes in it become a valid script literal: "div.ad" becomes
     * ["div.ad"], and the script calls sqRemoveNodes(["div.ad"]) to remove every matching element
     * that has a parent. The selector is then queued for the page URL and the path cleared, so
     * each removal needs a new mark.
     */
    public void removeAdNodes() {
        if (TextUtils.isEmpty(adMarkPath)) {
            ToastUtils.showShortResToast(R.string.s2);
            return;
        }

        String paths = JsonUtils.toJson(new String[]{adMarkPath});
        if (paths != null) {
            String js = String.format("function sqRemoveNodes(paths){" +
                    "for(let nodePath of paths){" +
                    "var markNodes=document.querySelectorAll(nodePath);" +
                    "if(markNodes.length>0){" +
                    "for(var j=0;j<markNodes.length;j++){" +
                    "var node=markNodes[j];" +
                    "if(node.parentNode!=null){" +
                    "node.parentNode.removeChild(node);" +
                    "}}}}};sqRemoveNodes(%s);", paths);
            webViewContext.evaluateScript(js);
            adMarkView.setMarkViewVisibility(INVISIBLE);


            String pageUrl = webViewContext.getPageUrl();
            if (!TextUtils.isEmpty(pageUrl)) {
                AdBlockManager.getInstance().addPendingSelector(pageUrl,adMarkPath);
            }
        }

        adMarkPath = null;
    }

    public boolean hasAdMarkView() {
        return adMarkView != null;
    }

    /**
     * While the snap animation runs, moves the frame to the scroller's current position and
     * invalidates to request the next frame until the animation ends.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller != null && this.scroller.computeScrollOffset()) {
            setX(this.scroller.getCurrX());
            setY(this.scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * A disabled frame swallows every touch. Dragging applies only when settings are enabled, home
     * mode is off and fullScreenType is 1, and the event is still passed to super in every enabled
     * case, so the page receives it too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }

        if (webViewContext.getSettings().enabled && !webViewContext.isHomeMode()) {
            if (BrowserSettings.fullScreenType.getValue() == 1) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownY = event.getY();
                    touchStartY = getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int start = (int) getY();
                    // The new offset is the current one plus the finger's travel since touchDownY.
                    // For example, offset 100, down at 50 and now 90 gives 140, clamped to
                    // collapsedHeight if that is smaller. Resetting touchDownY at a clamp lets a
                    // reverse drag move at once instead of first undoing the overshoot.
                    int end = (int) (start + (event.getY() - touchDownY));
                    if (end <= 0) {
                        touchDownY = event.getY();
                        touchStartY = getY();
                        end = 0;
                    } else if (end >= collapsedHeight) {
                        end = collapsedHeight;
                        touchDownY = event.getY();
                        touchStartY = getY();
                    }


                    if (end != start) {
                        setY(end);
                        // Only the ends are reported: 0 as visible and collapsedHeight as not
                        // visible; offsets in between report nothing.
                        if (end > 0) {
                            if (end >= collapsedHeight) {
                                webViewContext.getHostListener().onVisibilityChanged(false);
                            }
                        } else {
                            webViewContext.getHostListener().onVisibilityChanged(true);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int start = (int) getY();
                    int threshold = collapsedHeight;
                    // Snaps to the nearer end. With collapsedHeight 132, start 50 gives 50 < 82,
                    // so end is 0; start 80 gives 80 < 52 false, so end is 132; a tie at 66 goes
                    // to 132.
                    if (start > 0 && start < threshold && this.scroller != null) {
                        // snap to whichever end is nearer
                        int end;
                        if (start < (float) threshold - (float) start) {
                            end = 0;
                        } else {
                            end = threshold;
                        }

                        this.scroller.startScroll((int) getX(), (int) getY(), 0, end - start);
                        invalidate();

                        // Reported when the animation starts, not when the frame arrives.
                        if (end > 0) {
                            if (end >= threshold) {
                                webViewContext.getHostListener().onVisibilityChanged(false);
                            }
                        } else {
                            webViewContext.getHostListener().onVisibilityChanged(true);
                        }
                    }
                }

                return super.dispatchTouchEvent(event);
            } else {
                return super.dispatchTouchEvent(event);
            }
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    public WebViewController getWebViewContext() {
        return webViewContext;
    }

    /**
     * In ad-mark mode every event is also fed to the overlay. Down and move follow normal
     * interception, but any other action makes this frame intercept it, so children receive a
     * cancel instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (hasAdMarkView()) {
            adMarkView.dispatchTouchEvent(event);
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                return super.onInterceptTouchEvent(event);
            } else if (action == MotionEvent.ACTION_MOVE) {
                return super.onInterceptTouchEvent(event);
            } else {
                return true;
            }
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * A disabled frame consumes touches that reach it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setTouchscreenBlocksFocus(boolean touchscreenBlocksFocus) {
        super.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
