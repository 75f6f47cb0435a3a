/*
 * Hosts the browser's main page. It builds the tab panel, bottom control bar, navigation bar and
 * top menu, then routes key presses, bar clicks and web view callbacks among them. Setup runs in
 * two steps: createContentView inflates the views and creates the MainPanelController, and
 * onViewReady creates the nav bar, attaches the shared WebViewController to the activity and tab
 * panel, and registers every listener. State shared across methods is that controller, the
 * selectionMode and menuShown flags, and one pending URL held until the panel exists. Each back
 * key press closes one open overlay before going back in history, and finishes the activity only
 * on a second press within two seconds.
 */
package com.garralia.feel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.z28j.db.dao.WebApp;
import com.z28j.feel.controlbar.ControlBar;
import com.meltera.webtab.WebBrowser;
import com.meltera.webtab.WebTabPanel;
import com.app.feel.webview.BrowserWebView;
import com.app.feel.webview.ReaderWebFragment;
import com.app.feel.webview.SingleWebFragment;
import com.app.feel.webview.WebViewController;
import com.app.feel.webview.WebViewListener;
import com.z28j.feel.nvbar.NavBarView;
import com.z28j.feel.mark.MarkImportFragment;
import com.z28j.feel.webapp.MakeWebAppFragment;
import com.z28j.gson.model.VideoInfo;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.menu.ActionBarView;
import com.z28j.mango.menu.ActionItem;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.mango.view.ImageStyle;
import com.z28j.setting.BrowserSettings;
import com.z28j.setting.SettingListFragment;
import com.z28j.adblock.AdBlockManager;
import com.z28j.common.EventReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends PageFragment {

    /**
     * Log tag written by onResume and onStop through LogUtils.info.
     */
    private static final String TAG = "c";

    protected RelativeLayout contentLayout;

    /**
     * Key under which onViewReady adds the nav bar to the action bar area.
     */
    private final String navBarTag = "HomeFragmentNvBarView";
    protected WebTabPanel tabPanel;
    protected ControlBar controlBar;
    protected MainPanelController homeController;
    protected View rootView;
    /**
     * One controller shared by the tab panel, nav bar, MainPanelController and AdBlockManager. It
     * is created with the fragment, so it already exists when createContentView hands it to the
     * others.
     */
    protected WebViewController webContext = new WebViewController(true);
    protected NavBarView navBar;
    /**
     * True from enterSelectionMode until exitSelectionMode clears it. While set, back exits the
     * mode, tabPanelListener reports a zero control bar height, and canNavigate returns true.
     */
    private boolean selectionMode = false;
    protected View bottomBar;
    private ActionBarView menuView;
    /**
     * Built on the first showMainMenu call and reused afterwards.
     */
    private List<ActionItem> mainMenuItems;
    /**
     * Built on the first showSelectionMenu call and reused afterwards.
     */
    private List<ActionItem> selectionMenuItems;
    /**
     * Single-Uri callback answered and cleared when a result arrives with request code 257.
     */
    private ValueCallback<Uri> fileUploadCallback = null;
    /**
     * Set by onShowFileChooser and answered when a result arrives with request code 258.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    /**
     * Handles EVENT_KEYBOARD_HIDE_SHOW. In portrait, a Boolean param temporarily hides or shows
     * the control bar, and the browser then recomputes its control bar height. Landscape events
     * are dropped so the bar is left as it is. The listener is subscribed in onViewReady, resumed
     * in onResume and disabled in exitPage.
     */
    private EventListener keyboardListener = new EventListener() {
        @Override
        public void onEvent(String event, Object param) {
            final FrameActivity a = getHostActivity2();
            if (a == null) return;
            // The activity's cached configuration is preferred, with the resource configuration as
            // a fallback when it is null.
            Configuration config = a.config;
            if (config == null) {
                config = a.getResources().getConfiguration();
            }
            if (config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }
            if (param != null) {
                // The param must be a Boolean; any other type throws ClassCastException on this
                // cast.
                Boolean b = (Boolean) param;
                if (homeController != null) {
                    homeController.setControlBarTmpHidden(b);
                    WebBrowser b2 = getWebBrowser();
                    if (b2 != null) {
                        b2.updateControlBarHeight();
                    }
                }
            }
        }
    };
    /**
     * Set when the settings menu or nav bar popup opens, and cleared by dismissMenu and
     * dismissPopups. The touch interceptors read it to tell whether a touch should only close that
     * popup.
     */
    private boolean menuShown = false;
    /**
     * Updates the back and forward button states whenever EVENT_NAV_GESTURE_CONFIGURATION_CHANGED
     * fires.
     */
    private EventListener navGestureListener = new EventListener() {
        @Override
        public void onEvent(String event, Object param) {
            refreshNavState();
        }
    };

    public HomeFragment() {
        super();
    }

    /**
     * Does nothing outside selection mode. When ad-block selectors are pending, a dialog asks
     * first: the left button leaves with the browser disabled and the right button with it
     * enabled. Both buttons reset title mode and the menu, and selectionMode stays true until one
     * of them is pressed. With no pending selectors, the mode is left at once with the browser
     * disabled.
     */
    private void exitSelectionMode() {
        if (selectionMode) {
            if (AdBlockManager.getInstance().hasPendingSelectors()) {
                final MessageDialog dialog = new MessageDialog(getHostActivity());
                dialog.setContent(ResourceUtils.getString2(R.string.o0));
                dialog.setLeftButton(ResourceUtils.getString2(R.string.in),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tabPanel.setBrowserEnabled(false);
                                navBar.setTitleMode(false);
                                hideMenu();
                                HomeFragment.this.selectionMode = false;
                                dialog.dismiss();
                            }
                        });
                dialog.setRightButton(ResourceUtils.getString2(R.string.q6),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tabPanel.setBrowserEnabled(true);
                                navBar.setTitleMode(false);
                                hideMenu();
                                HomeFragment.this.selectionMode = false;
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            } else {
                tabPanel.setBrowserEnabled(false);
                navBar.setTitleMode(false);
                hideMenu();
                this.selectionMode = false;
            }
        }
    }

    /**
     * The first call builds three items: two change the browser's columns by +1 and -1, and the
     * third pauses the browser. Every call then hides the control bar and fades in the top menu
     * with these items.
     */
    private void showMainMenu() {
        if (mainMenuItems == null) {
            mainMenuItems = new ArrayList<>();
            mainMenuItems.add(new ActionItem(new ImageStyle(R.string.nz),
                    ResourceUtils.getString2(R.string.h3),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebBrowser b = getWebBrowser();
                            if (b != null) {
                                b.adjustColumns(1);
                            }
                        }
                    }));

            mainMenuItems.add(new ActionItem(new ImageStyle(R.string.ny),
                    ResourceUtils.getString2(R.string.h2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebBrowser b = getWebBrowser();
                    if (b != null) {
                        b.adjustColumns(-1);
                    }
                }
            }));

            mainMenuItems.add(ActionItem.createForType(6,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tabPanel != null) {
                                tabPanel.getWebBrowser().onPause();
                            }
                        }
                    }));
        }
        menuView.setItems(mainMenuItems);
        ViewUtils.hide(controlBar);
        ViewUtils.fadeShow(menuView, false);
    }

    /**
     * The first call builds two items: one leaves selection mode, and one calls closeCurrentTab,
     * which resumes the browser. The menu replaces the control bar until hideMenu runs.
     */
    private void showSelectionMenu() {
        if (selectionMenuItems == null) {
            selectionMenuItems = new ArrayList<>();
            selectionMenuItems.add(ActionItem.createForType(7,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitSelectionMode();
                        }
                    }));

            selectionMenuItems.add(new ActionItem(new ImageStyle(R.string.n_),
                    ResourceUtils.getString2(R.string.cu), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeCurrentTab();
                }
            }));
        }
        menuView.setItems(selectionMenuItems);
        ViewUtils.hide(controlBar);
        ViewUtils.fadeShow(menuView, false);
    }

    /**
     * Reverses both show methods by fading the top menu out and bringing the control bar back.
     */
    private void hideMenu() {
        ViewUtils.fadeOutDuration(menuView, R.anim.e);
        ViewUtils.show(controlBar);
    }

    /**
     * Only inflates the layout, looks up the panel, control bar and content layout, and registers
     * webContext with AdBlockManager as its web view host. Listeners and the nav bar are wired
     * later in onViewReady, so the tab panel is not yet attached to webContext when this returns.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.k, container, false);
        homeController = new MainPanelController(this, webContext);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.dp);
        AdBlockManager.getInstance().setWebViewHost(webContext);
        tabPanel = (WebTabPanel) rootView.findViewById(R.id.j);
        controlBar = (ControlBar) rootView.findViewById(R.id.i);
        contentLayout.setLayoutMode(0);

        return rootView;
    }

    @Override
    protected String getDefaultTitle() {
        return "HomeFragment";
    }

    /**
     * The theme id is the base mode on the home page and the given tint mode otherwise. When terms
     * are not accepted, -1 overrides both. After that the shadow is updated, the nav bar and
     * activity are themed, and the tint goes to the controller. Example: with terms accepted and a
     * web page showing, applyTheme(3) sets theme id 3. navBar is used without a null check, so
     * this must run after onViewReady has created it.
     */
    public void applyTheme(int tintMode) {
        FrameActivity a = getHostActivity2();
        ThemeColors theme = ThemeManager.getTheme();
        if (webContext.isHomeMode()) {
            theme.setThemeId(theme.baseMode);
        } else {
            theme.setThemeId(tintMode);
        }
        if (!BrowserSettings.acceptedTerms.getValue()) {
            theme.setThemeId(-1);
        }
        updateActionBar();
        navBar.applyTheme(theme);
        if (a != null) {
            a.applyTheme(theme);
        }
        if (homeController != null) {
            homeController.applyTint(tintMode);
        }
    }

    protected void handleIntent(Intent intent) {
        if (homeController != null) {
            homeController.handleIntent(intent);
        }
    }

    /**
     * The content layout is kept transparent, and the tab panel and control bar are themed only
     * when they exist.
     */
    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        contentLayout.setBackgroundColor(0);
        if (tabPanel != null)
            tabPanel.applyTheme(theme);
        if (controlBar != null)
            controlBar.applyTheme(theme);
    }

    /**
     * Loads into the current tab without closing it first.
     */
    protected void loadUrl(String url) {
        loadUrlAndReset(url, false);
    }

    /**
     * With resetAll, the current tab is closed first. The URL then loads through the panel with
     * reuse on, no history flag and no headers. Open menus and popups are closed in both cases.
     */
    protected void loadUrlAndReset(String url, boolean resetAll) {
        if (resetAll) {
            webContext.closeCurrentTab();
        }
        if (tabPanel != null) {
            tabPanel.loadUrl(url, true, false, null);
        }
        dismissMenu();
        dismissPopups();
    }

    /**
     * Once the panel exists, newTab closes the current tab, a tab is added for the URL and a usage
     * event is reported. Before that, the URL and flag are stored, and onViewReady opens them
     * later. Only one URL is kept, so a second early call replaces the first.
     */
    public void openUrl(String url, boolean newTab, Map<String, String> headers) {
        if (tabPanel != null) {
            if (newTab) {
                webContext.closeCurrentTab();
            }
            tabPanel.addTab(url, headers);
            ToastUtils.debugLog("1");
            EventReporter.reportEvent(getHostActivity(), ResourceUtils.getString2(R.string.sc));
        } else {
            ToastUtils.debugLog("2");
            pendingUrl = url;
            pendingNewTab = newTab;
        }
    }

    /**
     * Works like loadUrlAndReset without the close step, but the caller chooses reuse, the history
     * flag and headers.
     */
    protected void openUrlInPanel(String url, boolean reuseTab, boolean visitHistory,
                                  Map<String, String> headers) {
        if (tabPanel != null) {
            tabPanel.loadUrl(url, reuseTab, visitHistory, headers);
        }
        dismissMenu();
        dismissPopups();
    }

    /**
     * Shows or hides the action bar and control bar together. Showing is refused while canNavigate
     * is true, which covers selection and find mode. Any change is refused while the control bar
     * is temporarily hidden for the keyboard, when there is no host activity, or, for a
     * non-animated request, when the action bar is already shown. The slide animation is used only
     * when fullScreenType is 2.
     */
    protected void updateNavVisibility(boolean visible, boolean animate) {
        if (visible) {
            if (tabPanelListener.canNavigate())
                return;
        }
        if (controlBar.isTmpHidden())
            return;
        FrameActivity f = getHostActivity2();
        if (f == null)
            return;
        if (!animate && f.isActionBarShown()) {
            return;
        }
        if (homeController == null)
            return;
        boolean slideAnim = BrowserSettings.fullScreenType.getValue() == 2;
        if (!visible) {
            updateActionBar(false, true, slideAnim);
        } else {
            updateActionBar(true, true, slideAnim);
        }
        if (homeController != null) {
            homeController.setControlBarVisible(visible);
        }
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at zero, so the first
     * press with no history left always shows the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * The visible tab panel gets the key first, then webContext. For back in normal mode with the
     * menu hidden, the first open item among edit mode, list panel, settings menu, nav bar popup
     * and full screen is closed; otherwise history is tried. With the menu showing, back pauses
     * the browser. In selection mode, back leaves that mode. Keys other than back return false.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (ViewUtils.isVisible(tabPanel)) {
            if (!tabPanel.onKeyDown(keyCode, event)) {
                if (webContext.onKeyDown2(keyCode, event))
                    return true;
            } else {
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!selectionMode) {
                if (!ViewUtils.isVisible(menuView)) {
                    if (navBar.isInEditMode()) {
                        navBar.resetInput();
                        return true;
                    }
                    if (homeController != null && homeController.isListShowing()) {
                        homeController.hideListPanel();
                        return true;
                    }
                    if (homeController != null && homeController.isSettingsShowing()) {
                        dismissMenu();
                        return true;
                    }
                    if (homeController != null && homeController.isNavBarShowing()) {
                        dismissPopups();
                        return true;
                    }
                    if (homeController != null && homeController.isFullScreen()) {
                        homeController.restorePortrait();
                        return true;
                    }
                    if (!goBack()) {
                        // Example: presses at 10000 and 11500 ms. The first sees more than 2000 ms
                        // since zero, shows the toast and stores 10000. The second sees 1500 ms,
                        // records the close and finishes the activity.
                        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                            ToastUtils.showShortResToast(R.string.ai);
                            lastBackPressTime = System.currentTimeMillis();
                            return true;
                        }
                        BrowserSettings.setLastClosed(true);
                        getHostActivity().finish();
                    }
                    return true;
                } else if (!selectionMode) {
                    getWebBrowser().onPause();
                    return true;
                }
            }
            exitSelectionMode();
            return true;
        }
        return false;
    }

    /**
     * Order matters here. The nav bar is created before it is bound, webContext is attached to the
     * activity before the tab panel attaches to it, and the listeners are set before
     * refreshNavState and applyTheme read the bars. The launching intent is handled next, and a
     * URL queued by openUrl is opened last, once the panel is wired.
     */
    @Override
    public void onViewReady() {
        final Activity activity = getHostActivity();
        contentLayout.setLayoutMode(0);
        EventBus.getInstance().subscribe("EVENT_ONLINE_CONFIG_CHANGE", onlineConfigListener);
        // Created only once and only with an activity. A repeated onViewReady reuses the existing
        // nav bar instead of adding a second view under the same tag.
        if (navBar == null) {
            if (activity != null) {
                navBar = new NavBarView(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                addActionBarView(navBarTag, navBar, params);
            }
        }
        webContext.getHostListener().addListener(webViewListener);
        webContext.attach(activity);
        webContext.getSettings().isMainPage = true;
        tabPanel.attach(webContext);
        navBar.bindWebView(webContext);
        navBar.setListener(navBarListener);
        controlBar.setListener(controlBarListener);
        tabPanel.setListener(tabPanelListener);
        refreshNavState();
        applyTheme(ThemeManager.getTheme().mainMode);
        if (homeController != null) {
            homeController.handleIntent(getHostActivity().getIntent());
        }
        EventBus.getInstance().subscribe("EVENT_KEYBOARD_HIDE_SHOW", keyboardListener);
        EventBus.getInstance().subscribe("EVENT_NAV_GESTURE_CONFIGURATION_CHANGED", navGestureListener);
        // pendingUrl is cleared after it is opened so it opens only once; pendingNewTab keeps its
        // last value.
        if (tabPanel != null && pendingUrl != null) {
            openUrl(pendingUrl, pendingNewTab, null);
            pendingUrl = null;
        }
    }

    /**
     * When online configuration changes, refreshes the current browser and updates the menu red
     * dot on the control bar.
     */
    private EventListener onlineConfigListener = new EventListener() {
        @Override
        public void onEvent(String event, Object param) {
            if (tabPanel != null) {
                tabPanel.getWebBrowser().refresh();
            }
            if (controlBar != null) {
                controlBar.updateMenuRedDot();
            }
        }
    };

    /**
     * Adds a tab without closing the current one. The plus button and the multi long click pass
     * null.
     */
    public void openNewTab(String url) {
        openUrl(url, false, null);
    }

    /**
     * The top menu starts hidden; showMainMenu and showSelectionMenu fill it and fade it in.
     */
    @Override
    protected View createTopView() {
        menuView = new ActionBarView(getHostActivity());
        ViewUtils.hide(menuView);
        return menuView;
    }

    /**
     * Leaves find mode, then switches webContext to home mode instead of stopping the load. The
     * home button calls this while a web page is showing.
     */
    protected void stopLoading() {
        if (navBar.isFindMode()) {
            navBar.exitFindMode();
        }
        if (tabPanel != null) {
            webContext.setHomeMode(true);
        }
    }

    /**
     * Returns false when there is no panel or handleBack declines. handleKeyDown reads false as
     * nothing left to go back to.
     */
    protected boolean goBack() {
        if (navBar.isFindMode()) {
            navBar.exitFindMode();
        }
        if (tabPanel == null) {
            return false;
        }
        return tabPanel.handleBack();
    }

    /**
     * Inflates the stub only once, because bottomBar keeps the result and later calls do nothing.
     * Each of the three buttons gets white and grey colours and toolbarClickListener, which
     * dispatches on view id.
     */
    protected void inflateBottomBar() {
        if (bottomBar == null) {
            bottomBar = ((ViewStub) rootView.findViewById(R.id.l)).inflate();
            VividImageView previous = (VividImageView) bottomBar.findViewById(R.id.j9);
            previous.setColors(Color.WHITE, Color.rgb(150, 150, 150));
            VividImageView checkbox = (VividImageView) bottomBar.findViewById(R.id.j8);
            checkbox.setColors(Color.WHITE, Color.rgb(150, 150, 150));
            VividImageView plus = (VividImageView) bottomBar.findViewById(R.id.j_);
            plus.setColors(Color.WHITE, Color.rgb(150, 150, 150));
            previous.setOnClickListener(toolbarClickListener);
            checkbox.setOnClickListener(toolbarClickListener);
            plus.setOnClickListener(toolbarClickListener);
        }
    }

    /**
     * Leaves find mode first so the forward step isn't hidden behind the find bar.
     */
    protected void goForward() {
        if (navBar.isFindMode()) {
            navBar.exitFindMode();
        }
        if (tabPanel != null) {
            webContext.goForward();
        }
    }

    /**
     * Copies webContext's back and forward ability to the control bar and tab panel, together with
     * home mode and the page URL used for the home icon. It does nothing until createContentView
     * has set tabPanel, and it assumes controlBar was set at the same time.
     */
    public void refreshNavState() {
        if (tabPanel == null) {
            return;
        }
        boolean canGoBack = webContext.canGoBack();
        boolean canGoForward = webContext.canGoForward();
        controlBar.setGobackButtonEnable(canGoBack);
        controlBar.updateMenuState(canGoForward, webContext.isHomeMode());
        tabPanel.setNavCanGoBack(canGoBack);
        tabPanel.setNavCanGoForward(canGoForward);
        controlBar.updateHomeIcon(webContext.getPageUrl());
    }

    /**
     * Unregisters webViewListener through the browser's own controller, destroys the panel,
     * detaches the controller from this host, and disables the two event listeners. onResume would
     * turn those listeners back on.
     */
    @Override
    public void exitPage() {
        tabPanel.getWebBrowser().getWebViewContext()
                .getHostListener()
                .removeListener(webViewListener);
        tabPanel.onDestroy();
        homeController.detachHost();
        keyboardListener.disable();
        navGestureListener.disable();
    }

    /**
     * Runs when a pushed page returns. It resumes the fragment, reapplies the current tint, and
     * hides the action bar's back button and title so the nav bar stays in their place.
     */
    @Override
    public void onPageReturn() {
        super.onPageReturn();
        onResume();
        applyTheme(webContext.getTintColor2());
        getHostActivity2().getActionBarView().setGoBackBtnHidden(true);
        getHostActivity2().getActionBarView().setTitleHide(true);
        updateActionBar();
    }

    /**
     * Hides the back button and title again after the base refresh, the same way onPageReturn
     * does.
     */
    @Override
    public void refreshActionBar() {
        super.refreshActionBar();
        getHostActivity2().getActionBarView().setGoBackBtnHidden(true);
        getHostActivity2().getActionBarView().setTitleHide(true);
        updateActionBar();
    }

    /**
     * Hides the settings menu if it is shown, and clears menuShown even when nothing was open.
     */
    public void dismissMenu() {
        if (homeController != null && homeController.isSettingsShowing()) {
            homeController.hideSettingsMenu();
        }
        menuShown = false;
    }

    /**
     * Closes popups, opens the settings menu and sets menuShown; the switch bar click calls this.
     */
    public void titleOrDefault() {
        dismissPopups();
        if (homeController != null && !homeController.isSettingsShowing()) {
            homeController.showSettingsMenu();
        }
        menuShown = true;
    }

    /**
     * Refused with a toast on the home page. Otherwise it sets the flag, clears nav bar input,
     * menus and popups, shows a title and the selection menu, and pauses the browser;
     * exitSelectionMode undoes these steps.
     */
    public void enterSelectionMode() {
        if (webContext.isHomeMode()) {
            ToastUtils.showShortResToast(R.string.o);
            return;
        }
        selectionMode = true;
        if (navBar.isInEditMode()) {
            navBar.resetInput();
        }
        dismissMenu();
        dismissPopups();
        navBar.setTitleMode(true);
        navBar.setTitle(getString(R.string.hb));
        showSelectionMenu();
        tabPanel.pauseBrowser();
    }

    /**
     * Code 258 passes the chooser result, parsed by FileChooserParams.parseResult, to
     * filePathCallback on Lollipop and later, and leaves the field set. Code 257 passes one Uri,
     * or null when cancelled or missing, then clears its callback. Code 2432 loads the string
     * extra "data" only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 258) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(
                            WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                }
            }
            return;
        } else if (requestCode == 257) {
            if (fileUploadCallback == null) {
                return;
            }
            // check if data is null
            Uri result = (intent != null && resultCode == Activity.RESULT_OK)
                    ? intent.getData() : null;
            if (fileUploadCallback != null) {
                fileUploadCallback.onReceiveValue(result);
            }
            fileUploadCallback = null;
        } else if (requestCode == 2432) {
            if (resultCode == Activity.RESULT_OK) {
                loadUrl(intent.getStringExtra("data"));
            }
        }
    }

    /**
     * The click goes to the control bar first and then to the nav bar.
     */
    public void onButtonClick(View v) {
        controlBar.onButtonClick(v);
        navBar.onButtonClick(v);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resumes the two event listeners, reapplies the controller settings, resumes the browser and
     * panel views, refreshes the nav bar and reapplies the current theme. onPageReturn also calls
     * this directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        keyboardListener.resume();
        navGestureListener.resume();

        if (homeController != null) {
            homeController.applySettings();
        }
        if (tabPanel != null) {
            tabPanel.getWebBrowser().onResume();
            tabPanel.resumeView();
        }

        if (navBar != null) {
            navBar.refreshView();
        }
        applyTheme(ThemeManager.getTheme());
        LogUtils.info(TAG, "onResume");
    }

    /**
     * Pauses the panel views; onResume resumes them with resumeView.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.info(TAG, "onStop");
        if (tabPanel != null) {
            tabPanel.pauseView();
        }
    }

    /**
     * Only resumes the browser; the close item in the selection menu calls this.
     */
    public void closeCurrentTab() {
        tabPanel.resumeBrowser();
    }

    /**
     * Hides the nav bar popup if it is shown, and clears menuShown in any case.
     */
    public void dismissPopups() {
        if (homeController != null && homeController.isNavBarShowing()) {
            homeController.hideNavBar();
        }

        menuShown = false;
    }

    /**
     * Text that is itself a URL loads directly. Otherwise a URL extracted from the text loads, and
     * when extraction returns null the raw text goes to the link dialog. Example: a sentence with
     * an embedded address loads that address, while plain words open the dialog.
     */
    public void scanQrCode() {
        com.google.zxing.client.android.QrScanFragment scanPage = new com.google.zxing.client.android.QrScanFragment();
        scanPage.setCallback(new com.google.zxing.client.android.QrScanCallback() {
            @Override
            public void onScanned(String text) {
                if (UrlUtils.isUrl(text)) {
                    loadUrl(text);
                } else {
                    String url = UrlUtils.extractUrl(text);
                    if (url != null) {
                        loadUrl(url);
                        return;
                    }
                    homeController.showLinkDialog(text);
                }
            }
        });
        pushPage(scanPage);
    }

    /**
     * Turns control bar gestures into navigation, tab and menu actions on this fragment.
     */
    ControlBar.ControlBarListener controlBarListener = new ControlBar.ControlBarListener() {
        @Override
        public void onMultiClick() {
            // Switches to the base theme before showing the tab overview.
            applyTheme(ThemeManager.getTheme().baseMode);
            if (tabPanel != null) {
                tabPanel.showTabs();
            }
        }

        @Override
        public boolean onTouchIntercept(boolean realHome) {
            boolean wasMenuShown = menuShown;
            if (realHome) {
                if (navBar.isFindMode()) {
                    navBar.exitFindMode();
                }
                dismissMenu();
                dismissPopups();
            }
            return wasMenuShown;
        }

        @Override
        public void onHomeClick() {
            if (tabPanel != null && !webContext.isHomeMode()) {
                stopLoading();
            } else {
                navBar.reloadUrl();
            }
        }

        @Override
        public void onGoBackClick() {
            goBack();
        }

        // With forward history, the page moves forward. Otherwise, on a non-home page,
        // forwardOption selects the action: 1 reader, 2 download, 3 page source. Any other value
        // does nothing.
        @Override
        public void onGoForwardClick() {
            if (webContext.canGoForward()) {
                goForward();
            } else if (homeController != null && !webContext.isHomeMode()) {
                switch (BrowserSettings.forwardOption.getMode()) {
                    case 1:
                        homeController.onNavAction(ReaderWebFragment.defaultReaderMode);
                        break;
                    case 2:
                        homeController.startDownload();
                        break;
                    case 3:
                        homeController.viewPageSource();
                        break;
                }
            }
        }

        @Override
        public void onSwitchBarClick() {
            titleOrDefault();
        }

        @Override
        public void onGoBackLongClick() {
            webContext.zoomIn();
        }

        @Override
        public void onGoForwardLongClick() {
        }

        @Override
        public void onHomeLongClick() {
            navBar.reloadUrl();
        }

        @Override
        public void onSwitchBarLongClick() {
            webContext.refreshPage();
        }

        @Override
        public void onMultiLongClick() {
            openNewTab(null);
        }

        @Override
        public void onModeOneSelected() {
            if (homeController != null) {
                homeController.onNavAction(ReaderWebFragment.defaultReaderMode);
            }
        }

        @Override
        public void onModeTwoSelected() {
            if (homeController != null) {
                homeController.startDownload();
            }
        }

        @Override
        public void onModeThreeSelected() {
            if (homeController != null) {
                homeController.viewPageSource();
            }
        }
    };

    public WebTabPanel getTabPanel() {
        return tabPanel;
    }

    /**
     * Returns null before createContentView has set the panel.
     */
    public WebBrowser getWebBrowser() {
        WebTabPanel t = getTabPanel();
        if (t == null) {
            return null;
        }
        return t.getWebBrowser();
    }

    /**
     * The first matching rule wins: tab overview shows the shadow, the nav bar popup or list panel
     * hides it, the home page shows it, a non-root page shows it, and otherwise it is hidden.
     * Example: a web page at the root with no popups reaches the last branch and hides the shadow.
     */
    public void updateActionBar() {
        FrameActivity a = getHostActivity2();
        if (a == null) {
            return;
        }
        if (tabPanel != null && tabPanel.isInTabMode()) {
            a.showShadow(true);
        } else if (homeController != null && homeController.isNavBarShowing()) {
            a.setShadowVisible(false, false);
        } else if (homeController != null && homeController.isListShowing()) {
            a.setShadowVisible(false, false);
        } else if (webContext.isHomeMode()) {
            a.showShadow(true);
        } else if (!a.isRootPage()) {
            a.showShadow(true);
        } else {
            a.setShadowVisible(false, false);
        }
    }

    /**
     * Pull-to-refresh reloads only web pages; on the home page only the base behaviour runs.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (!webContext.isHomeMode()) {
            webContext.refreshPage();
        }
    }

    @Override
    public boolean hasStatusBarPadding() {
        return true;
    }

    /**
     * Answers the tab panel with layout values and state flags. getTabCount returns the action bar
     * height, and getCurrentTabIndex returns the control bar height, or zero in selection mode or
     * while the bar is temporarily hidden.
     */
    WebTabPanel.TabListener tabPanelListener = new WebTabPanel.TabListener() {
        @Override
        public int getTabCount() {
            return getActionBarHeight();
        }

        @Override
        public int getCurrentTabIndex() {
            if (selectionMode) {
                return 0;
            }
            if (controlBar.isTmpHidden()) {
                return 0;
            }
            return controlBar.getHeight();
        }

        @Override
        public boolean isTouchLocked() {
            boolean wasMenuShown = menuShown;
            if (wasMenuShown) {
                dismissMenu();
                dismissPopups();
            }
            return wasMenuShown;
        }

        @Override
        public boolean canNavigate() {
            if (selectionMode) {
                return true;
            }
            return navBar != null && navBar.isFindMode();
        }
    };

    /**
     * URL requested before the tab panel existed; onViewReady opens it and clears it.
     */
    private String pendingUrl = null;

    private boolean pendingNewTab = true;

    /**
     * Dispatches the three bottom bar buttons by id: pause tabs, select the current tab, or open a
     * new empty tab. Any other id is ignored.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.j9:
                    if (tabPanel != null) {
                        tabPanel.pauseTabs();
                    }
                    break;
                case R.id.j8:
                    if (tabPanel != null) {
                        tabPanel.selectCurrentTab();
                    }
                    break;
                case R.id.j_:
                    openNewTab(null);
                    break;
            }
        }
    };

    /**
     * Turns nav bar events into calls on webContext, the controller and pushed pages.
     */
    private NavBarView.NavBarListener navBarListener = new NavBarView.NavBarListener() {
        @Override
        public void onUrlFocus() {
            // Refreshes the page only when the panel exists.
            if (tabPanel != null)
                webContext.refreshPage();
        }

        @Override
        public void onSearch(String query) {
            // The query is passed unchanged, reusing the current tab with no history flag and no
            // headers.
            openUrlInPanel(query, true, false, null);
        }

        @Override
        public void onPageListSelected(List<?> data, int position) {
            if (homeController != null) {
                homeController.showListPanel(data, position);
            }
        }

        @Override
        public void onFullscreenChanged(boolean enable) {
            // Entering full screen closes menus and popups; leaving it hides the list panel.
            if (enable) {
                dismissMenu();
                dismissPopups();
            } else {
                if (homeController != null) {
                    homeController.hideListPanel();
                }
            }
        }

        @Override
        public void onBackPressed() {
            if (tabPanel != null) {
                webContext.stopLoading();
            }
        }

        @Override
        public void onFindQuery(String query) {
            // Ignored on the home page. An empty query calls clearCache instead of searching;
            // otherwise Jelly Bean and later use findAll, and older versions use indexOfUrl.
            if (webContext.isHomeMode()) {
                return;
            }
            if (StringUtils.isEmpty(query)) {
                webContext.clearCache();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webContext.findAll(query);
            } else {
                webContext.indexOfUrl(query);
            }
        }

        @Override
        public void onMenuClick(boolean enable) {
            homeController.showVideosOfTab(enable);
        }

        @Override
        public void onSubmit() {
            dismissMenu();
            dismissPopups();
        }

        @Override
        public void onForwardClick() {
            pushPage(SettingListFragment.newInstance("SearchEngineSettingFragment"));
        }

        @Override
        public void onHomeClick() {
            homeController.showAdblockRules();
        }

        @Override
        public void onLogoClick() {
            dismissMenu();
            if (homeController != null && !homeController.isNavBarShowing()) {
                homeController.showNavBar(ThemeManager.getTheme().themeId);
                menuShown = true;
            } else {
                dismissPopups();
            }
        }

        @Override
        public void onFindOpened() {
            dismissPopups();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webContext.setFindListener2(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
                                                     boolean isDoneCounting) {
                        navBar.setFindMatch(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }
                });
            }
        }

        @Override
        public void onFindClosed() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webContext.setFindListener2(null);
            }
        }

        @Override
        public void onFindNext() {
            if (webContext.isHomeMode()) {
                return;
            }
            webContext.setDesktopMode(true);
        }

        @Override
        public void onFindPrevious() {
            if (webContext.isHomeMode()) {
                return;
            }
            webContext.setDesktopMode(false);
        }
    };

    /**
     * Receives web view events from webContext's host listener list. It is added in onViewReady
     * and removed in exitPage.
     */
    private WebViewListener webViewListener = new WebViewListener() {

        @Override
        public void onStart() {
            if (homeController != null) {
                homeController.animateControlBarIn();
            }
            navBar.setTitleMode(false);
            updateActionBar();
        }

        // Each progress value updates the bar and refreshes the header without a full reload.
        @Override
        public void onProgress(int progress) {
            if (homeController != null) {
                homeController.setProgress(progress);
                homeController.refreshHeader(false);
            }
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            if (homeController != null) {
                homeController.setProgress(0);
            }
        }

        @Override
        public void onDownloadStart(long size, String url, String type) {
            if (homeController != null) {
                homeController.setTabTitle(size, url, type);
            }
        }

        // The callback is kept for onActivityResult code 258. If no activity can take the intent,
        // a toast is shown and the callback receives null. Below Lollipop nothing is done.
        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                      WebChromeClient.FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                HomeFragment.this.filePathCallback = filePathCallback;
                try {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 258);
                } catch (Throwable e) {
                    // The field is cleared before replying, so a later result for code 258 can't
                    // reach a callback that has already been answered.
                    HomeFragment.this.filePathCallback = null;
                    filePathCallback.onReceiveValue(null);
                    ToastUtils.showShortResToast(R.string.q8);
                }
            }
        }

        @Override
        public void onAppSelected(WebApp webApp) {
            MakeWebAppFragment page = new MakeWebAppFragment();
            page.setWebApp(webApp);
            pushPage(page);
        }

        @Override
        public void onItem(BrowserWebView browserWebView) {
            super.onItem(browserWebView);
        }

        @Override
        public void onChildAttached(PageFragment pageCtx) {
            pushPage(pageCtx);
        }

        @Override
        public void onUrlChanged(String url) {
            refreshNavState();
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon, String title) {
            refreshNavState();
        }

        @Override
        public void onPageFinished(String url, String title) {
            if (homeController != null) {
                homeController.refreshHeader(true);
            }
            refreshNavState();
        }

        @Override
        public void onResourceLoaded(String url, String mimeType, boolean reuse, int loadType) {
            dismissMenu();
            dismissPopups();
            if (controlBar != null) {
                controlBar.updateHomeIcon(url);
            }
            if (homeController != null) {
                homeController.refreshHeader(false);
                homeController.updateVideoState();
                if (reuse) {
                    updateNavVisibility(false, false);
                }

            }
            refreshNavState();
            setPullRefreshEnabled(!reuse && BrowserSettings.isPagePullReload());
        }

        @Override
        public void onLoadUrl(String url, Map<String, String> headers) {
            super.onLoadUrl(url, headers);
        }

        @Override
        public void onNavigationRequested(String url, boolean isNewWindow, boolean needRespond,
                                          Map<String, String> headers) {
            openUrlInPanel(url, isNewWindow, needRespond, headers);
        }

        @Override
        public void onVideosFound(List<VideoInfo> videos, String url) {
            super.onVideosFound(videos, url);
            if (homeController != null) {
                homeController.playVideos(videos, false, url);
            }
        }

        @Override
        public void onVideoMapUpdated(Map<String, VideoInfo> videoList) {
            super.onVideoMapUpdated(videoList);
            if (homeController != null) {
                homeController.updateVideoState();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            updateNavVisibility(visible, true);
        }

        @Override
        public boolean onTouchIntercept(MotionEvent event) {
            dismissMenu();
            return false;
        }

        @Override
        public void onBack() {
            navBar.setTitleMode(false);
            hideMenu();
        }

        @Override
        public void onResume() {
            dismissMenu();
            dismissPopups();
            if (homeController != null) {
                homeController.animateControlBarOut();
            }
            navBar.setTitleMode(true);
            navBar.setTitle(
                    webContext.isHomeMode()
                            ? ResourceUtils.getString2(R.string.lg)
                            : webContext.getPageTitle());
            updateActionBar();
        }

        @Override
        public void onPageLevelChanged(int mode) {
            if (AppContext.getCurrentFrame() != HomeFragment.this) {
                return;
            }
            applyTheme(mode);
        }

        // The source is HTML-escaped before insertion, so markup shows as text: "<b>" becomes
        // "&lt;b&gt;". A configured template must contain the $source_code$ placeholder. Otherwise
        // a minimal UTF-8 page with wrapping <pre> is built.
        @Override
        public void onViewSource(String source) {
            String template = I18nUtils.getString("root/year_update/view_source_code_html");
            String encodedSource = TextUtils.htmlEncode(source);
            String html = !TextUtils.isEmpty(template) ? template.replace("$source_code$", encodedSource)
                    : "<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'><meta name='viewport' content='initial-scale=1'></head><pre style='white-space: pre-wrap;word-wrap: break-word;'>"
                    + encodedSource + "</pre>";
            SingleWebFragment page = new SingleWebFragment();
            page.setOriginalUrl(webContext.getPageUrl());
            page.setShowMenu(false);
            page.loadHtml(html, null);
            page.readOnly = true;
            pushPage(page);
        }

        @Override
        public void onPageLoadedWithHeaders(String url, Map<String, String> headers) {
            super.onPageLoadedWithHeaders(url, headers);
            controlBar.playAnimation(url, headers);
        }

        @Override
        public void onPause() {
            goBack();
        }

        @Override
        public void onDownloadRequested(String bookmarks) {
            MarkImportFragment page = new MarkImportFragment();
            page.setBookmarkJson(bookmarks);
            pushPage(page);
        }

        @Override
        public void onStop() {
            goForward();
        }

        @Override
        public void onMessage(final String json) {
            TaskScheduler.executeWithToken(getTaskManager(), new Task() {
                @Override
                public Object compute() {
                    if (json.length() > 1000000) {
                    }
                    return null;
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                }
            });
        }

        @Override
        public void onDestroyed() {
            refreshNavState();
        }

        @Override
        public void onConsoleMessage(String url) {
            super.onConsoleMessage(url);
            homeController.decodeQrCode(url);
        }

        @Override
        public void onRefresh() {
            dismissMenu();
            dismissPopups();
            navBar.setTitleMode(true);
            navBar.setTitle(ResourceUtils.getString2(R.string.vn));
            showMainMenu();
        }

        @Override
        public void onForward() {
            super.onForward();
            homeController.startDownload();
        }
    };
}
