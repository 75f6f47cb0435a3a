/*
 * Hosts the tab switcher and the browser in one frame layout, and adds a back/forward navigation
 * strip that follows horizontal drags starting at the screen edges. attach must run first: it
 * inflates the layout, wires the tab container's callbacks to the WebViewController, builds the
 * navigation strip and subscribes to host and configuration events. showTabs, hideTabs and
 * selectCurrentTab play scale animations on the browser and share the interactionEnabled flag,
 * which is false while one runs so that taps, back presses and new transitions are ignored.
 * dispatchTouchEvent watches each touch before passing it on, to drive the navigation strip and
 * classify edge drags.
 */
package com.meltera.webtab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.garralia.feel.R;
import com.app.feel.webview.WebViewListener;
import com.app.feel.webview.WebViewController;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.setting.BrowserSettings;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;

import java.util.Map;

/**
 * 主容器，
 * 包含<br>
 * 1 WebTabContainer<br>
 * 2 WebBrowser
 */
public class WebTabPanel extends FrameLayout {
    private static final String TAG = "WebTabPanel";

    /**
     * Assigned only in initViews, so calls that use it before attach fail on null.
     */
    private WebTabContainer tabContainer;
    private WebBrowser webBrowser;
    /**
     * Supplied through attach; initViews relies on it being set already, which is why attach
     * assigns it before inflating.
     */
    private WebViewController webViewContext;

    /**
     * Set false when a tab transition starts and back to true in that animation's end callback;
     * every public transition returns early while it is false.
     */
    private boolean interactionEnabled = true;
    /**
     * True from showTabs until hideTabs or selectCurrentTab; handleBack uses it to decide whether
     * back closes the tab overview.
     */
    private boolean tabMode = false;

    private NavBarLayout navView;
    /**
     * Width of the band at each side where a touch-down starts the back/forward strip gesture.
     */
    private int edgeSlop = DisplayUtils.dpToPx(30.0F);
    /**
     * False only after a down inside the edge band while page gestures are on; while false,
     * ACTION_MOVE tracks the strip. A mostly vertical move or a release sets it back to true.
     */
    private boolean swipeAllowed = true;
    /**
     * The strip's current settle or fade animation, kept so a new drag or hideNavigation can
     * cancel it.
     */
    private Animation navAnimation = null;
    private float dragStartY;
    private int touchStartX;
    private int touchStartY;

    /**
     * Receives host load events: a load with headers opens a new tab via addTab, and a finished
     * page load records a tab in the container with the screenshot flag set.
     */
    private WebViewListener webViewListener = new WebViewListener() {
        @Override
        public void onLoadWithHeaders(String s, Map<String, String> headers) {
            addTab(s, headers);
        }

        @Override
        public void onPageLoadedWithHeaders(String url, Map<String, String> headers) {
            super.onPageLoadedWithHeaders(url, headers);
            tabContainer.addTab(url, tabMode, true, headers);
        }
    };

    //配置更改
    private EventListener themeListener = new EventListener() {
        @Override
        public void onEvent(String message, Object data) {
            // Recomputes the strip width from the new screen width with the same formula as
            // setupNavigationView, then hides the strip so it is not left part-way across.
            navView.getLayoutParams().width = (int) (navView.getNavCellWidth() * 2 + getResources().getDisplayMetrics().widthPixels);
            navView.requestLayout();
            hideNavigation();
        }
    };

    public WebTabPanel(Context context) {
        super(context);
    }

    public WebTabPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebTabPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Must run after webViewContext is set, because the browser, the listeners and the event
     * subscriptions all take it from that field.
     */
    private void initViews(Context context) {
        //初始化
        LayoutInflater.from(context).inflate(R.layout.b3, this, true);

        tabContainer = (WebTabContainer) findViewById(R.id.it);
        tabContainer.setListener(new WebTabContainer.TabListener() {
            @Override
            public void onTabClicked(long tabId) {
                if (!interactionEnabled) {
                    return;
                }
                selectCurrentTab();
            }

            @Override
            public void onTabInfoChanged(long tabId, String title, String url) {
                webViewContext.getHostListener().onDownloadStart(tabId, title, url);
            }

            // With keepScreenshot false the browser returns to the foreground and the tab is
            // loaded; with it true the tab is only opened, leaving the current view in place.
            @Override
            public void onTabAdded(long tabId, boolean keepOldWebView, boolean keepScreenshot, Map<String, String> headers) {
                if (!interactionEnabled) {
                    return;
                }
                if (!keepScreenshot) {
                    hideTabs(keepOldWebView);
                    webViewContext.loadTab(tabId, headers);
                } else {
                    webViewContext.openTab(tabId, headers);
                }
            }

            @Override
            public void onTabRemoved(long tabId) {
                if (!interactionEnabled) {
                    return;
                }
                webBrowser.selectTab(tabId);
            }
        });

        webBrowser = (WebBrowser) findViewById(R.id.is);
        webBrowser.setWebViewContext(webViewContext);

        setupNavigationView(context);


        webViewContext.getHostListener().addListener(webViewListener);
        EventBus.getInstance().subscribe("EVENT_CONFIGURATION_CHANGED", themeListener);
    }

    private void setupNavigationView(Context context) {
        //设置后退前进布局

        navView = new NavBarLayout(context);
        navView.setVisibility(View.GONE);

        // The strip is two cells wider than the screen, one off each side; with a 100 px cell and
        // a 1080 px screen it is 1280 px wide.
        LayoutParams lp = new LayoutParams((int) (navView.getNavCellWidth() * 2 + getResources().getDisplayMetrics().widthPixels), LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;


        addView(navView, lp);
        // Shifts left by one cell so both cells start off-screen and only the middle overlaps the
        // page; drags move it between -2 cells and 0.
        navView.setX(-navView.getNavCellWidth());
    }


    /**
     * Entry point after construction; the constructors only call super, so none of the child views
     * exist until this runs.
     */
    public void attach(WebViewController h) {
        webViewContext = h;
        initViews(getContext());
    }

    /**
     * Null checks let a theme be applied before attach without failing.
     */
    public void applyTheme(ThemeColors theme) {
        if (webBrowser != null) {
            webBrowser.applyTheme(theme);
        }

        if (tabContainer != null) {
            tabContainer.applyTheme(theme);
        }

        if (navView != null) {
            navView.applyTheme(theme);
        }
    }

    /**
     * Captures the current browser screenshot before adding the tab, so the tab being left keeps
     * an up-to-date preview.
     */
    public void addTab(String url, Map<String, String> headers) {
        tabContainer.updateScreenshot(getWebBrowser());
        tabContainer.addTab(url, tabMode, false, headers);
    }

    /**
     * 载入
     */
    public void loadUrl(String url, boolean keepOldWebView, boolean keepScreenshot, Map<String, String> headers) {
        if (webBrowser != null) {
            webBrowser.loadUrl(url, keepOldWebView, keepScreenshot, headers);
        }
    }

    /**
     * Animates the browser back to full size: scale from 0 to 1 about its centre while sliding up
     * from half its height, both over DURATION ms.
     */
    public void hideTabs(boolean animate) {
        if (!interactionEnabled) {
            return;
        }

        interactionEnabled = false;
        tabMode = false;
        hideNavigation();

        // With animate false the container is kept visible at alpha 0.01 for the length of the
        // animation, then hidden and restored to full alpha in the end callback.
        if (animate) {
            webViewContext.getHostListener().onStart();
            tabContainer.setEnabled(false);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
            tabContainer.setAlpha(0.01f);
        }

        AnimationSet animationSet = new AnimationSet(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(DURATION);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (animate) {
                    webBrowser.setEnabled(true);
                }
                // Runs only after the animation, so the container's last tab is selected and the
                // container hidden once the browser covers it again.
                tabContainer.selectLastTab();
                tabContainer.setVisibility(View.GONE);
                if (!animate) {
                    tabContainer.setAlpha(1.0f);
                }
                interactionEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, webBrowser.getHeight() / 2, 0);
        translateAnimation.setDuration(DURATION);
        translateAnimation.setInterpolator(new DecelerateInterpolator());

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);

        // Brought to front first so the growing browser is drawn above the tab container.
        webBrowser.bringToFront();
        webBrowser.startAnimation(animationSet);
    }

    /**
     * Returns true, consuming back, while a transition runs or in tab mode; otherwise the result
     * of webViewContext.goBack decides.
     */
    public boolean handleBack() {
        if (!interactionEnabled) {
            return true;
        }

        if (tabMode) {
            selectCurrentTab();
            return true;
        } else {
            return webViewContext.goBack();
        }
    }

    public void setBrowserEnabled(boolean enabled) {
        webBrowser.setToolbarShown(enabled);
    }

    /**
     * Returns false only when a transition is in progress; otherwise starts shrinking the browser
     * toward the tab grid and returns true.
     */
    public boolean showTabs() {
        if (!interactionEnabled) {
            return false;
        }

        tabMode = true;

        webViewContext.getHostListener().onResume();

        interactionEnabled = false;
        hideNavigation();

        tabContainer.applyTheme(ThemeManager.getTheme());
        tabContainer.setVisibility(View.VISIBLE);

        tabContainer.restoreSelectedTab();
        tabContainer.observeTitleChanges();

        // The line colour fills the gap around the shrinking browser and is cleared to transparent
        // once the container takes over.
        setBackgroundColor(ThemeManager.getTheme().lineColor);

        // Scales from full size to WebTabContainer.itemScale about the centre, so the browser ends
        // at the size of a tab card before being handed to the container.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, WebTabContainer.itemScale, 1f, WebTabContainer.itemScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(DURATION);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Saved tabs are loaded and the browser view given to the container only after the
                // shrink ends, then the container is raised and enabled.
                tabContainer.loadSavedTabs();
                tabContainer.setView(webBrowser);
                tabContainer.bringToFront();
                tabContainer.setEnabled(true);
                setBackgroundColor(Color.TRANSPARENT);
                interactionEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        webBrowser.startAnimation(scaleAnimation);
        // Disabled at once so the browser ignores input during the shrink; dispatchTouchEvent also
        // turns off gestures while it is disabled.
        webBrowser.setEnabled(false);
        return true;
    }

    public void selectCurrentTab() {
        if (!interactionEnabled) {
            return;
        }

        tabMode = false;

        webViewContext.getHostListener().onStart();

        interactionEnabled = false;
        hideNavigation();

        // The end callback raises and re-enables the browser and unlocks interaction; the tab load
        // below starts without waiting for it.
        tabContainer.animateTabSwitch(new WebTabContainer.AnimationFinishedCallback() {
            @Override
            public void onFinished() {
                webBrowser.setEnabled(true);
                webBrowser.bringToFront();
                tabContainer.setVisibility(View.GONE);
                interactionEnabled = true;
            }
        }
        );

        final long nowTabId = tabContainer.getNowWebTabId();
        // Only a non-negative id is passed to loadTab.
        if (nowTabId >= 0) {
            webViewContext.loadTab(nowTabId, null);
        }
    }

    /**
     * The theme listener is disabled but the host listener added in initViews is not removed here.
     */
    public void onDestroy() {
        tabContainer.cancelScreenshotTask();
        webBrowser.onDestroy();
        themeListener.disable();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A disabled panel consumes every touch without dispatching it to its children.
        if (!isEnabled()) {
            return true;
        }

        if (listener != null && listener.isTouchLocked()) {
            return true;
        }

        if (webBrowser == null) {
            return super.dispatchTouchEvent(ev);
        }

        // Full-screen handling is off when the setting value is 0, or in home mode, with a
        // disabled browser, with more than one pointer, or when either browser check returns true.
        boolean disableFullScreen = false;
        if (BrowserSettings.fullScreenType.getValue() != 0) {
            disableFullScreen = webViewContext.isHomeMode() ||
                    !webBrowser.isEnabled() ||
                    webBrowser.canGoBack() ||
                    ev.getPointerCount() > 1 ||
                    webBrowser.onBackPressed();
        } else {
            disableFullScreen = true;
        }

        boolean disableGesture = !BrowserSettings.pageGesture.getValue() || !webBrowser.isEnabled() || webBrowser.canGoBack() || ev.getPointerCount() > 1 || webBrowser.onBackPressed();
        if(webBrowser.viewPager!=null  && webBrowser.tabPageEnabled && !disableGesture  && webViewContext.isHomeMode() && webBrowser.viewPager.getCurrentItem() == 0){
            disableGesture = true;
        }
        // With both features off the event skips all tracking below.
        if (disableFullScreen && disableGesture) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = (int) ev.getX();
                touchStartY = (int) ev.getY();

                if (!disableGesture) {
                    // 只有在边界按下时才处理前进后退滑动
                    swipeAllowed = false;
                    // swipeAllowed stays false only for a touch-down within edgeSlop of the left
                    // or right edge; a down in the middle band sets it true.
                    if (touchStartX > edgeSlop && touchStartX < getWidth() - edgeSlop) {
                        swipeAllowed = true;
                    }
                }
                gestureState = GESTURE_STATE_DEFAULT;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!disableGesture) {
                    swipeAllowed = true;
                    if (ViewUtils.isVisible(navView)) {
                        if (navAnimation != null) {
                            navAnimation.cancel();
                            navAnimation = null;
                        }

                        navView.clearAnimation();

                        // 是否后退滑动的过多
                        boolean backSwipedTooMuch = navView.getX() > -2.0f;
                        boolean forwardSwipedTooMuch = navView.getX() < (-2 * navView.getNavCellWidth() + 2.0f);

                        // A full reveal fades the strip out and, when a listener is set, reports
                        // onPause for the back side or onStop for the forward side; a partial one
                        // slides back.
                        if (backSwipedTooMuch || forwardSwipedTooMuch) {
                            navAnimation = new AlphaAnimation(1.0f, 0.0f);

                            if (listener != null) {
                                if (backSwipedTooMuch) {
                                    webViewContext.getHostListener().onPause();
                                } else if (forwardSwipedTooMuch) {
                                    webViewContext.getHostListener().onStop();
                                }
                            }
                        } else {
                            // Slides the strip back to its resting -1 cell offset; with a 100 px
                            // cell released at x = -40, distance is -60.
                            float distance = -navView.getNavCellWidth() - navView.getX();
                            navAnimation = new TranslateAnimation(0, distance, 0, 0);
                        }

                        if (navAnimation != null) {
                            // Strip animations take a third of DURATION, 100 ms, and fill after so
                            // the strip stays put until the end callback hides it.
                            navAnimation.setDuration(DURATION / 3);
                            navAnimation.setInterpolator(new AccelerateInterpolator());
                            navAnimation.setFillAfter(true);
                            navAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    navView.clearAnimation();
                                    navAnimation = null;
                                    navView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            navView.startAnimation(navAnimation);
                        }
                    }
                }

                if (!disableFullScreen && !webViewContext.isHomeMode() && BrowserSettings.fullScreenType.getValue() == 1) {
                    int x = (int) (ev.getX() - touchStartX);
                    int y = (int) (ev.getY() - touchStartY);

                    if ((x == 0 || Math.abs(y / (float) x) >= 1.5) && y > -touchSlop) {
                        int slop = touchSlop;
                    }
                }

                // Cleared so the next MOVE without a DOWN measures from the origin.
                touchStartX = touchStartY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                int y = (int) (ev.getY() - touchStartY);
                if (!disableGesture) {
                    if (!swipeAllowed) {
                        int x = (int) (ev.getX() - touchStartX);
                        if (ViewUtils.isVisible(navView)) {
                            // The strip moves half as far as the finger from its rest point and is
                            // clamped to [-2 cells, 0]; with a 100 px cell, a 120 px drag gives
                            // -40 and a 300 px drag clamps to 0.
                            float position = -navView.getNavCellWidth() + x / 2.0f;

                            if (position >= 0) {
                                position = 0;
                            } else if (position < -navView.getNavCellWidth() * 2) {
                                position = -navView.getNavCellWidth() * 2;
                            }
                            navView.setX(position);
                        } else {
                            // k is the horizontal-to-vertical movement ratio; with no vertical
                            // movement it is x when x is at least 1, otherwise 1. For x=40, y=10,
                            // k is 4 and the strip may appear; for x=5, y=20, k is 0.25 and
                            // tracking stops.
                            float k = y != 0 ? Math.abs(x / (float) y) : (x != 0) ? (x < 1 ? 1 : x) : 1;
                            if (k >= 2) {
                                // In home mode either direction reveals the strip; elsewhere a
                                // rightward drag needs night mode and a leftward drag desktop
                                // mode.
                                boolean enableBackForward = webViewContext.isHomeMode() || (x > 0 && webViewContext.isNightMode()) || (x < 0 && webViewContext.isDesktopMode());

                                if (enableBackForward) {
                                    // The start point resets to where the strip appears, so the
                                    // later drag offset is measured from there and the strip
                                    // begins at its rest position.
                                    touchStartX = (int) ev.getX();
                                    touchStartY = (int) ev.getY();
                                    if (navAnimation != null) {
                                        navAnimation.cancel();
                                        navAnimation = null;
                                    }
                                    navView.setX(-navView.getNavCellWidth());
                                    navView.setVisibility(View.VISIBLE);
                                    navView.bringToFront();
                                }
                            } else if (k < 0.5) {
                                swipeAllowed = true;
                            }
                        }
                    }
                }

                // The classification below runs only when the gesture started within edgeSlop of
                // either edge.
                if (touchStartX >= edgeSlop && touchStartX <= getWidth() - edgeSlop) {

                } else {
                    if (ev.getPointerCount() != 1) {
                        break;
                    }
                    float absY = Math.abs(y);
                    float absX = Math.abs(ev.getX() - touchStartX);

                    // The first movement past the system touch slop fixes the state for this
                    // gesture: mostly horizontal gives side scroll, otherwise vertical swipe when
                    // the host enables it; ACTION_DOWN resets it.
                    if (gestureState == GESTURE_STATE_DEFAULT) {
                        if (absX > DisplayUtils.getTouchSlop() && absX > absY) {
                            gestureState = GESTURE_STATE_SIDE_SCROLL;
                        } else if (absY > DisplayUtils.getTouchSlop() && webViewContext.isVerticalSwipeEnabled()) {
                            gestureState = GESTURE_STATE_UPDOWN_SWIPE;
                            dragStartY = ev.getY();
                        }
                    }
                    if (gestureState == GESTURE_STATE_UPDOWN_SWIPE) {
                        float d = dragStartY;
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void pauseTabs() {
        tabContainer.clearTabs();
    }

    public void pauseBrowser() {
        // 激活
        webBrowser.onStart();
    }

    public void resumeBrowser() {
        // 不活跃
        webBrowser.onStop();
    }

    /**
     * Answers the browser's bar queries from the outer TabListener, returning 0 or true when no
     * listener is set.
     */
    WebBrowser.TabBarListener browserListener = new WebBrowser.TabBarListener() {
        /**
         * 工具栏高度
         */
        @Override
        public int getToolbarHeight() {
            return listener != null ? listener.getTabCount() : 0;
        }

        /**
         * 控制栏高度
         */
        @Override
        public int getControlBarHeight() {
            return listener != null ? listener.getCurrentTabIndex() : 0;
        }

        /**
         * 控制栏是否遮盖
         */
        @Override
        public boolean isControlBarOverlaid() {
            return listener != null ? listener.canNavigate() : true;
        }
    };
    private TabListener listener;

    public WebBrowser getWebBrowser() {
        return webBrowser;
    }

    public WebViewController getWebViewContext() {
        return webViewContext;
    }

    public void resumeView() {
        if (webBrowser != null) {
            webBrowser.resumeWebView();
        }
    }

    public void pauseView() {
        if (webBrowser != null) {
            webBrowser.pauseWebView();
        }
    }

    /**
     * Returns early when page gestures are off, leaving the strip as it is; otherwise cancels any
     * strip animation, re-allows swipes and hides the strip.
     */
    public void hideNavigation() {
        if(!BrowserSettings.pageGesture.getValue()){
            return;
        }

        if (navAnimation != null) {
            navAnimation.cancel();
            navAnimation = null;
        }
        swipeAllowed = true;
        navView.setVisibility(View.GONE);
    }

    public boolean isInTabMode() {
        return tabMode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hidden panel reports the key as unhandled; otherwise the key goes to the browser only
        // while it is visible.
        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        return ViewUtils.isVisible(webBrowser) ? webBrowser.onKeyDown(keyCode, event) : false;
    }

    /**
     * Supplied by the host through setListener; isTouchLocked makes dispatchTouchEvent consume
     * every touch while it is true.
     */
    public interface TabListener {
        int getTabCount();

        int getCurrentTabIndex();

        boolean isTouchLocked();

        boolean canNavigate();
    }

    /**
     * Needs attach to have run, because it registers browserListener on the browser view.
     */
    public void setListener(TabListener listener) {
        this.listener = listener;
        webBrowser.setListener(browserListener);
    }

    /**
     * Shows or hides the back side of the strip; like hideNavigation it does nothing when page
     * gestures are off.
     */
    public void setNavCanGoBack(boolean canGoBack){
        if(!BrowserSettings.pageGesture.getValue()){
            return;
        }
        navView.setLeftVisible(canGoBack ? View.VISIBLE : View.INVISIBLE);
    }

    public void setNavCanGoForward(boolean canGoForward){
        if(!BrowserSettings.pageGesture.getValue()){
            return;
        }
        navView.setRightVisible(canGoForward ? View.VISIBLE : View.INVISIBLE);
    }


    private static final int GESTURE_STATE_DEFAULT = 0;
    private static final int GESTURE_STATE_SIDE_SCROLL = 1;
    private static final int GESTURE_STATE_UPDOWN_SWIPE = 2;

    /**
     * One dp, used only in the full-screen check on release; edge-drag classification uses
     * DisplayUtils.getTouchSlop instead.
     */
    private int touchSlop = DisplayUtils.dpToPx(1.0F);

    private int gestureState = GESTURE_STATE_DEFAULT;
    /**
     * Length in ms of the tab transitions; strip animations use a third of it.
     */
    private static final int DURATION = 300;
}
