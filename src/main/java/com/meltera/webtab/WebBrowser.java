/*
 * Hosts the browser home screen: a ViewPager whose first page is an app grid and whose optional
 * second page is a category panel, a notice bar, and the WebViewController's container added last
 * over them. setWebViewContext must run before anything else, since it registers a page listener
 * and then builds the layout, pager, grid and grid presenter, all of which read the controller.
 * Column count and cell width come from the screen size and are passed to the presenter. A notice
 * parsed from a localized JSON string can appear as a top bar, a dialog or both. The container's
 * height is recomputed from the host's bar heights on layout, screen-mode and toolbar changes.
 */
package com.meltera.webtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.feel.navigation.CategoryPanel;
import com.app.feel.webview.WebViewController;
import com.app.feel.webview.WebViewListener;
import com.z28j.gson.model.NoticeInfo;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.row.LogoDialog;
import com.z28j.mango.view.row.SideTextButtonItem;
import com.z28j.mango.view.row.TextItem;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.common.BlackListChecker;
import com.z28j.common.ChannelFlag;
import com.z28j.setting.BrowserSettings;
import com.z28j.widget.HomeGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class WebBrowser extends FrameLayout {

    private static final String TAG = "WebBrowser";
    protected HomeGridView gridView;
    protected ViewPager viewPager;
    protected CategoryPanel homeView;
    protected TextView noticeText;
    protected View noticeBar;
    protected VividImageView noticeCloseView;
    protected WebAppGridPresenter tabManager;

    /**
     * Converted from dp once, when the class loads. It is used as the horizontal gap between
     * cells, as half the vertical gap, and as the unit of the grid's padding.
     */
    private static final int padding = DisplayUtils.dpToPx(10);
    /**
     * Supplies the toolbar and control bar heights. While it is null, updateControlBarHeight does
     * nothing, and loadUrl does not notify the host listener.
     */
    private TabBarListener listener;
    /**
     * Limits the notice dialog to one showing for the life of this view instance, whatever
     * triggers it.
     */
    private boolean noticeShown;
    private HomeActivity homeActivity;
    /**
     * Records whether the notice bar was visible after loadNotice or a close, so
     * setNoticeBarHideTmp can restore it later.
     */
    private boolean noticeBarVisible = false;
    private WebViewController webViewContext;
    /**
     * Starts at 3 columns and a cell width of 0. updateColumns replaces both the first time it
     * runs, during init.
     */
    private int columnCount = 3, cellWidth = 0;
    /**
     * Switches the pager between one page and two. Set it through updateTwoPageMode so the adapter
     * is told when the value changes.
     */
    public boolean tabPageEnabled = false;
    private WebViewListener hostPageListener;

    private EventListener configChangedListener = new EventListener() {

        @Override
        public void onEvent(String event, Object info) {
            updateColumns(0);
        }
    };

    private EventListener screenModeListener = new EventListener() {

        @Override
        public void onEvent(String event, Object info) {
            updateControlBarHeight();
        }
    };
    private EventListener themeListener = new EventListener() {

        @Override
        public void onEvent(String event, Object info) {
        }
    };


    public WebBrowser(Context context) {
        super(context);
    }

    public WebBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs webViewContext to be set already, because initTabs reads its container. The context
     * must be a HomeActivity, or the cast fails. It runs from setWebViewContext, so calling that
     * twice inflates the layout a second time.
     */
    private void init(final Context context) {
        homeActivity = (HomeActivity) context;
        LayoutInflater.from(context).inflate(R.layout.b1, this, true);
        gridView = new HomeGridView(context);
        gridView.setFadingEdgeLength(0);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager = (ViewPager) findViewById(R.id.k);
        viewPager.setFadingEdgeLength(0);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Each page object is the view itself, which lets isViewFromObject compare by identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // With the second page disabled, only the grid can be reached.
                if (!tabPageEnabled) {
                    return 1;
                }
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    container.addView(gridView, layoutParams);
                    return gridView;
                } else if (position == 1) {
                    // The category panel is created lazily on first use. It is kept after
                    // destroyItem and added back when the page is instantiated again.
                    if (WebBrowser.this.homeView == null) {
                        WebBrowser.this.homeView = new CategoryPanel(context);
                        WebBrowser.this.homeView.listener = new CategoryPanel.CategoryListener() {
                            @Override
                            public void onAppSelected(PageFragment pageFragment) {
                                webViewContext.getHostListener().onChildAttached(pageFragment);
                            }

                            @Override
                            public void onUrlSelected(String url) {
                                // The app link router gets the first chance at the URL. Only URLs
                                // it does not handle close the current tab and load here.
                                if (AppLinkRouter.getInstance().handleUrl(url)) {
                                    return;
                                }

                                webViewContext.closeCurrentTab();
                                loadUrl(url);
                            }
                        };
                    }
                    container.addView(WebBrowser.this.homeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    return WebBrowser.this.homeView;
                } else {
                    return super.instantiateItem(container, position);
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (position == 0) {
                    container.removeView(gridView);
                } else if (position == 1) {
                    container.removeView(homeView);
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // Passing 0 asks for the column count to be derived from the screen width.
        updateColumns(0);

        noticeBar = findViewById(R.id.d0);
        noticeText = (TextView) findViewById(R.id.d3);
        noticeCloseView = (VividImageView) findViewById(R.id.d1);
        noticeCloseView.setColors(Color.rgb(186, 167, 146), Color.rgb(156, 137, 116));

        EventBus.getInstance().subscribe("EVENT_CONFIGURATION_CHANGED", configChangedListener);
        EventBus.getInstance().subscribe("EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", screenModeListener);
        EventBus.getInstance().subscribe("EVENT_THEME_SWITCH", themeListener);
        initTabs();
    }

    /**
     * Passing 0 picks the column count automatically. Any other value is a requested count, which
     * is ignored if cells would be narrower than 50dp. Width gets one padding added back because
     * each cell carries a trailing gap. Example at density 1, with padding 10 on a 1080px-wide
     * portrait screen: width = 1080 - 20 - 20 + 10 = 1050. A 100dp minimum cell gives 1050 / 110 =
     * 9 columns, and cellWidth = 1050 / 9 - 10 = 106.
     */
    private void updateColumns(int manualNumColumn) {
        gridView.setPadding((int) (padding * 2), padding * 2, padding * 2, padding * 2 + DisplayUtils.dpToPx(42));
        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        float screenHeight = getResources().getDisplayMetrics().heightPixels;
        float width = screenWidth - gridView.getPaddingLeft() - gridView.getPaddingRight() + padding;

        if (manualNumColumn == 0) {
            int minItemWidth = DisplayUtils.dpToPx((screenWidth < screenHeight ? BrowserSettings.homeGridCellWidth : BrowserSettings.homeGridCellWidthHor).getValue().intValue());
            columnCount = (int) (width / (minItemWidth + padding));
        } else {
            // Example: width 1050 and 20 columns requested gives 52.5 - 10 = 42, which is below
            // 50dp at density 1, so the layout stays as it is.
            if ((int) (width / manualNumColumn - padding) < DisplayUtils.dpToPx(50)) {
                return;
            }
            columnCount = manualNumColumn;
        }
        // A very narrow screen or a very large minimum cell can make the division give 0. At least
        // one column is kept.
        if (columnCount < 1) {
            columnCount = 1;
        }
        cellWidth = (int) (width / columnCount - padding);

        (screenWidth < screenHeight ? BrowserSettings.homeGridCellWidth : BrowserSettings.homeGridCellWidthHor).setValue((int) DisplayUtils.pxToDp(cellWidth));

        gridView.setNumColumns(columnCount);
        gridView.setSelector(R.color.b2);
        gridView.setClipToPadding(false);
        gridView.setVerticalSpacing(padding * 2);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalScrollBarEnabled(false);

        // The presenter exists only after initTabs, so the first call, made from init, skips this
        // step.
        if (tabManager != null) {
            tabManager.moveItem(getmColumnNum(), getCellWidth());
        }
    }

    private void initTabs() {
        // The container starts GONE. Its 640dp height is later replaced in updateControlBarHeight.
        addView(webViewContext.container, LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(640));
        webViewContext.container.setVisibility(GONE);
        tabManager = new WebAppGridPresenter(this);
        tabManager.setListener(tabListener);
        tabManager.attachWebView(webViewContext);

        // A notice may need to show as soon as the home screen is built.
        loadNotice();
    }

    /**
     * Only notifies the adapter when the setting actually changes the flag, so repeat calls from
     * refresh and onResume do not rebuild the pages.
     */
    private void updateTwoPageMode() {
        boolean needTwoPage = BrowserSettings.showHomeMore.getValue().booleanValue();
        if (needTwoPage) {
            if (tabPageEnabled) {
                return;
            }
            tabPageEnabled = true;
        } else {
            if (!tabPageEnabled) {
                return;
            }
            tabPageEnabled = false;
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void refresh() {
        tabManager.loadWebApps();
        loadNotice();

        updateTwoPageMode();
    }

    /**
     * Takes a change, such as +1 or -1, and applies it to the current column count. A result below
     * 1 is ignored, and updateColumns still checks the minimum cell width.
     */
    public void adjustColumns(int i) {
        if (columnCount + i < 1) {
            return;
        }
        updateColumns(columnCount + i);
    }

    public void selectTab(long id) {
        webViewContext.closeTab(id);
    }

    /**
     * Registers the listener before init. The background then follows page-level changes: white
     * from the theme in home mode, and the controller's tint otherwise.
     */
    public void setWebViewContext(final WebViewController webViewController) {
        this.webViewContext = webViewController;
        this.webViewContext.getHostListener().addListener(hostPageListener = new WebViewListener() {
            @Override
            public void onPageLevelChanged(int pageLevelColor) {
                super.onPageLevelChanged(pageLevelColor);
                setBackgroundColor(webViewController.isHomeMode() ? ThemeManager.getTheme().whiteColor : webViewController.getTintColor2());
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                super.onLoadingChanged(loading);
                // The grid is shown while a page is loading and hidden once loading stops. The
                // category panel is refreshed each time loading starts.
                if (loading) {
                    ViewUtils.show(gridView);
                    if (homeView != null) {
                        homeView.refresh();
                    }
                } else {
                    ViewUtils.hide(gridView);
                }
            }
        });
        init(getContext());
    }


    /**
     * Sends an analytics event and shows a dialog with the notice's content. Confirm loads
     * confirm_url, when it is non-empty, and pops the current activity page. Both buttons dismiss
     * the dialog and send their own event.
     */
    public void showNotice(final NoticeInfo noticeInfo, String trigger) {
        if (noticeShown) {
            return;
        }

        AnalyticsUtils.newEvent("home_notice_show")
                .addParam("m_id", "" + noticeInfo.notice_id)
                .addParam("show_type", trigger)
                .send();

        final LogoDialog dialog = new LogoDialog(AppContext.getCurrentActivity());
        dialog.setLogoUrl(noticeInfo.logoImgUrl);
        dialog.addItem(new TextItem(noticeInfo.content));
        dialog.addItem(new SideTextButtonItem(noticeInfo.cancel_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                AnalyticsUtils.newEvent("home_notice_cancel").addParam("m_id", "" + noticeInfo.notice_id).send();
            }
        }, noticeInfo.confirm_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(noticeInfo.confirm_url)) {
                    loadUrl(noticeInfo.confirm_url);
                    if (homeActivity != null) {
                        homeActivity.popPage(true);
                    }
                }
                dialog.dismiss();
                AnalyticsUtils.newEvent("home_notice_ok").addParam("m_id", "" + noticeInfo.notice_id).send();
            }
        }));
        dialog.show();
        noticeShown = true;
    }

    /**
     * 修改内部元素的颜色
     */
    public void applyTheme(ThemeColors themeManager) {
        // The notice bar gets a dark fill under a custom theme and a light fill otherwise. The
        // view background uses the same home-mode rule as the page listener.
        if (ThemeManager.isCustomThemeActive()) {
            if (noticeBar != null) {
                noticeBar.setBackgroundColor(Color.rgb(31, 32, 37));
            }
        } else {
            if (noticeBar != null) {
                noticeBar.setBackgroundColor(Color.parseColor("#FCFAF2"));
            }
        }
        setBackgroundColor(
                webViewContext.isHomeMode() ? themeManager.whiteColor : webViewContext.getTintColor2());
    }

    /**
     * Loads the URL in the web view, using the default flags and no headers.
     */
    public void loadUrl(String url) {
        loadUrl(url, true, false, null);
    }

    public void loadUrl(String url, boolean f, boolean ignoreHistory, Map<String, String> headers) {
        LogUtils.info(TAG, "loadUrl f=" + f);
        if (homeActivity == null) {
            return;
        }
        if (homeActivity.getLinkDispatcher().dispatch(url)) {
            return;
        }

        if (!(TextUtils.isEmpty(url) || (url != null && url.equals("page://home")))) {
            // Must be read before setHomeMode(false). It marks a load that started from home mode,
            // and that load also asks the controller for a reload.
            boolean nativeMode = f && webViewContext.isHomeMode();
            webViewContext.setHomeMode(false);
            if (f) {
                webViewContext.loadUrlWithHeaders(url, headers);
                if (nativeMode) {
                    webViewContext.markNeedsReload();
                }
            }
            // The host listener is notified only once a TabBarListener has been attached.
            if (listener != null) {
                webViewContext.getHostListener().onPageLevelChanged(webViewContext.getTintColor2());
                webViewContext.getHostListener().onDestroyed();
            }
        } else {
            webViewContext.setHomeMode(true);
        }
    }

    /**
     * The toolbar change can alter the space the container should fill, so its height is
     * recomputed.
     */
    public void setToolbarShown(boolean show) {
        webViewContext.container.exitAdMark(show);
        updateControlBarHeight();
    }

    public void onResume() {
        tabManager.onResume();
        if (homeView != null) {
            homeView.refresh();
        }
        updateTwoPageMode();
    }

    /**
     * Unregisters both page listeners and disables the three event listeners. It clears
     * homeActivity, so later loadUrl calls do nothing, and then destroys the controller.
     */
    public void onDestroy() {
        webViewContext.getHostListener().removeListener(pageListener);
        webViewContext.getHostListener().removeListener(hostPageListener);
        configChangedListener.disable();
        screenModeListener.disable();
        themeListener.disable();
        homeActivity = null;
        tabManager.notifyChanged();
        webViewContext.destroy();
    }

    /**
     * Skips the notice on one channel and on blacklisted devices, and when the localized JSON is
     * missing or fails to parse. Any parse error is swallowed and treated as no notice.
     */
    public void loadNotice() {
        if (ChannelFlag.isFuliChannel()) {
            return;
        }
        if (BlackListChecker.isBlackListedDevice(getContext(), true)) {
            return;
        }
        NoticeInfo messageResult = null;
        final String noticeJson = I18nUtils.getString("root/week_update/notice");
        if (!TextUtils.isEmpty(noticeJson)) {
            try {
                messageResult = JsonUtils.fromJson(noticeJson, NoticeInfo.class);
            } catch (Throwable e) {
            }
        }
        if (messageResult == null) {
            return;
        }
        final NoticeInfo noticeInfo = messageResult;
        // client_ver is used as a regular expression that must match the whole version name.
        if (!TextUtils.isEmpty(noticeInfo.client_ver)) {
            String versionName = PackageUtils.getVersionName(getContext());
            if (!versionName.matches(noticeInfo.client_ver)) {
                return;
            }
        }
        // Missing or unparseable times leave the window open at that end. Times are parsed in the
        // device's default time zone, and both bounds are inclusive.
        long startTime = 0;
        long endTime = Long.MAX_VALUE;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (!TextUtils.isEmpty(noticeInfo.start_time)) {
            try {
                startTime = simpleDateFormat.parse(noticeInfo.start_time).getTime();
            } catch (ParseException e) {
            }
        }
        if (!TextUtils.isEmpty(noticeInfo.end_time)) {
            try {
                endTime = simpleDateFormat.parse(noticeInfo.end_time).getTime();
            } catch (ParseException e) {
            }
        }
        long now = System.currentTimeMillis();
        // Outside the window nothing is changed, so the bar keeps whatever visibility it already
        // had.
        if (now >= startTime && now <= endTime) {
            // A notice tied to a package is dropped once that package is installed.
            if (!StringUtils.isEmpty(noticeInfo.androidPkg)) {
                if (PackageUtils.isPackageInstalled(noticeInfo.androidPkg)) {
                    return;
                }
            }
            if (noticeInfo.doNotShowWhenFirstOpen && AppContext.isFirstOpen()) {
                // 不在首次启动显示
                return;
            }

            if (noticeInfo.topbar) {
                noticeBar.setVisibility(VISIBLE);
                String text = "";
                if (!TextUtils.isEmpty(noticeInfo.title)) {
                    text = noticeInfo.title;
                } else {
                    // Used as the label when the notice has no title. The bar text always reads as
                    // label, " : ", then content.
                    text = "通知";
                }
                text += " : ";
                if (!TextUtils.isEmpty(noticeInfo.content)) {
                    text += noticeInfo.content;
                }
                noticeText.setText(text);
                noticeText.requestFocus();
                noticeText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNotice(noticeInfo, "click");
                    }
                });
            } else {
                noticeBar.setVisibility(GONE);
            }
            if (noticeInfo.popup) {
                // A per-notice preference key records that the popup was shown, so a popup_once
                // notice appears at most once per install.
                if (noticeInfo.popup_once) {
                    String once = "IsFirstPopup" + noticeInfo.notice_id;
                    boolean isFirstPopup = PreferenceStore.getBoolean(once, true);
                    if (isFirstPopup) {
                        showNotice(noticeInfo, "first_popup");
                        PreferenceStore.putBoolean(once, false);
                    }
                } else {
                    showNotice(noticeInfo, "popup");
                }
            }
            // Closing the bar stores a per-notice flag. On later loads the bar stays hidden for
            // that notice id.
            if (noticeInfo.canBarClose) {
                noticeCloseView.setVisibility(VISIBLE);

                final String closed = "CloseBar" + noticeInfo.notice_id;
                boolean canClose = PreferenceStore.getBoolean(closed, false);
                if (canClose) {
                    noticeBar.setVisibility(GONE);
                } else {
                    noticeCloseView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferenceStore.putBoolean(closed, true);
                            noticeBar.setVisibility(GONE);
                            noticeBarVisible = false;
                        }
                    });
                }
            } else {
                noticeCloseView.setVisibility(INVISIBLE);
            }
            // Read after all visibility changes above, so a bar hidden by an earlier close counts
            // as not visible.
            noticeBarVisible = ViewUtils.isVisible(noticeBar);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While disabled, the view consumes every touch so that no child receives it.
        if (!isEnabled()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onPause() {
        // Edit mode on the grid is ended whenever the host pauses.
        tabManager.exitEditMode();
    }

    public void onStart() {
        webViewContext.container.startAdMark();
        updateControlBarHeight();
    }

    public void onStop() {
        webViewContext.container.removeAdNodes();
    }

    /**
     * Bitmap for snapshot
     */
    public Bitmap getBitmap() {
        // Captures this whole view in home mode and in page mode alike.
        if (getWebViewContext().isHomeMode()) {
            return BitmapUtils.viewToBitmap(this);
        }
        return BitmapUtils.viewToBitmap(this);
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public WebViewController getWebViewContext() {
        return webViewContext;
    }

    public int getmColumnNum() {
        return columnCount;
    }


    /**
     * Asks the controller's container whether it holds a marked view.
     */
    public boolean canGoBack() {
        return webViewContext.container.hasAdMarkView();
    }

    public void pauseWebView() {
        webViewContext.pauseAllTabs();
    }

    public void resumeWebView() {
        webViewContext.resumeCurrentTab();
    }

    /**
     * Forwards the grid presenter's edit-mode start and end to the host listener, as a refresh and
     * a back.
     */
    private WebAppGridPresenter.GridActionListener tabListener = new WebAppGridPresenter.GridActionListener() {
        @Override
        public void onEditStarted() {
            webViewContext.getHostListener().onRefresh();
        }

        @Override
        public void onEditEnded() {
            webViewContext.getHostListener().onBack();
        }

    };

    /**
     * Returns true only while the grid is in edit mode. It returns false before initTabs has
     * created the presenter.
     */
    public boolean onBackPressed() {
        if (tabManager == null) {
            return false;
        }
        return tabManager.isEditMode();
    }

    /**
     * Setting 0, or a control bar that overlays the content, leaves room for both bars. Settings 1
     * and 2 use the full height, and any other value gives 0. Example: a 1920px view with a 150px
     * control bar and a 120px toolbar gives 1650. The container is laid out again only when the
     * height changes, which keeps onLayout from looping.
     */
    public void updateControlBarHeight() {
        if (listener == null) {
            return;
        }
        int value = BrowserSettings.fullScreenType.getValue().intValue();
        int controlBarHeight = listener.getControlBarHeight();
        int toolbarHeight = listener.getToolbarHeight();
        LogUtils.info(TAG, "controlBarHeight = " + controlBarHeight);
        int height = 0;
        if (listener.isControlBarOverlaid() || value == 0) {
            height = getHeight() - controlBarHeight - toolbarHeight;
        } else {
            if (value == 2 || value == 1) {
                height = getHeight();
            }
        }

        if (webViewContext.container.getLayoutParams().height != height) {
            webViewContext.container.getLayoutParams().height = height;
            webViewContext.container.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Heights depend on this view's size, so they are recomputed only when its bounds change.
        if (!changed) {
            return;
        }
        updateControlBarHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setListener(TabBarListener listener) {
        this.listener = listener;
        // Attaching a listener also registers pageListener with the host listener. onDestroy
        // removes it.
        webViewContext.getHostListener().addListener(pageListener);
    }

    /**
     * A temporary hide uses INVISIBLE when the bar was visible, so its space is kept, and GONE
     * otherwise. Undoing the hide shows the bar only if it was visible. The null check covers
     * calls made before init has found the views.
     */
    public void setNoticeBarHideTmp(boolean noticeBarHideTmp) {
        if (noticeText == null) {
            return;
        }
        if (noticeBarHideTmp) {
            noticeBar.setVisibility(noticeBarVisible ? INVISIBLE : GONE);
        } else {
            if (noticeBarVisible) {
                noticeBar.setVisibility(VISIBLE);
            }
        }
    }

    WebViewListener pageListener = new WebViewListener() {
    };

    /**
     * Implemented by the host to report its bar sizes for the container height calculation.
     */
    public interface TabBarListener {
        int getToolbarHeight();

        int getControlBarHeight();

        boolean isControlBarOverlaid();
    }
}
