/*
 * Manages the overlay views that float over the browser page inside the host fragment's content
 * layout: the settings menu, the navigation toolbox, the suggestion list and a floating control
 * bar. Each overlay is built on first use, added to host.contentLayout, and afterwards only shown,
 * hidden, animated or recoloured. Its callbacks act on the HomeFragment host and read the current
 * page from the WebViewController tab. The class also handles incoming intents, QR decoding, video
 * playback through the full-screen manager, bookmarking and the ad-block rule dialog. detachHost
 * clears host, after which nearly every method and callback returns early.
 */
package com.garralia.feel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.account.AccountFragment;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.adblock.AdBlockManager;
import com.z28j.adblock.AdBlockRecorder;
import com.z28j.adblock.AdBlockRuleListFragment;
import com.z28j.adblock.FilterListParser.ElementHideRule;
import com.z28j.adblock.FilterListParser.FilterList;
import com.z28j.adblock.FilterListParser.NetworkRule;
import com.z28j.adblock.FilterListParser.Rule;
import com.z28j.common.UrlConfigHolder;
import com.z28j.db.dao.Mark;
import com.z28j.feel.catalog.AlbumDownloadPage;
import com.z28j.feel.netlog.NetLogFragment;
import com.z28j.feel.mark.BookmarkManager;
import com.z28j.feel.mark.MarkFragment;
import com.z28j.feel.controlbar.ProgressToolBar;
import com.meltera.downloader.DownloaderFragment;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.feel.js.ContextParserJsInterface;
import com.z28j.feel.nvbar.NavBarView2;
import com.z28j.feel.nvbar.SuggestBar;
import com.z28j.feel.nvbar.Suggestion;
import com.z28j.feel.intercept.PluginManager;
import com.meltera.search.SearchEngineManager;
import com.z28j.feel.sitesettings.SiteConfigFragment;
import com.z28j.feel.sitesettings.SiteConfigManager;
import com.z28j.feel.webapp.MakeWebAppFragment;
import com.z28j.feel.webapp.WebAppData;
import com.z28j.feel.webapp.WebAppHomeFragment;
import com.app.feel.webview.BaseWebView;
import com.app.feel.webview.ReaderWebFragment;
import com.app.feel.webview.WebViewController;
import com.app.feel.webview.WebViewListener;
import com.z28j.gson.model.AdblockAttachInfo;
import com.z28j.gson.model.ReaderModel;
import com.z28j.gson.model.VideoInfo;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.FragmentStateListener;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.custom.ExtraItemModel;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.share.ShareHelper;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.AnimUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DateUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewStateUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.CheckBoxState;
import com.z28j.mango.view.IOToast;
import com.z28j.mango.view.TemplateWebView;
import com.z28j.mango.view.TextViewStyle;
import com.z28j.mango.view.row.ButtonItem;
import com.z28j.mango.view.row.DialogItem;
import com.z28j.mango.view.row.ItemGroup;
import com.z28j.mango.view.row.ListPickerItem;
import com.z28j.mango.view.dialog.MessageDialog;
import com.z28j.rpc.RpcManager;
import com.z28j.setting.AboutFragment;
import com.z28j.setting.BrowserSettings;
import com.z28j.setting.MoreMenuView;
import com.z28j.setting.SettingListFragment;
import com.z28j.setting.config.FullScreenTypeModel;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.UAModel;
import com.z28j.theme.ThemeFragment;
import com.z28j.video.VideoPlayerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 窗口区域的控制类
 */
public class MainPanelController {

    /**
     * Log tag passed to LogUtils in the web-search branch of handleIntent.
     */
    private static final String TAG = "b";

    /**
     * Built on the first showSettingsMenu call and then kept, switching only between VISIBLE and
     * GONE. It stays null until then, so hideSettingsMenu and applySettings check it before use.
     */
    private MoreMenuView settingsMenu;
    /**
     * Suggestion panel, created on the first showListPanel call. isListShowing and the
     * onQuerySelected callback read its visibility.
     */
    private SuggestBar listPanel;
    /**
     * Toolbox panel, created on the first showNavBar call; isNavBarShowing and applyTint read its
     * visibility.
     */
    private NavBarView2 navBar;
    /**
     * Created only by setControlBarVisible(true) while fullScreenType is 2. setProgress and
     * setControlBarTmpHidden forward to it only under that same setting, so it is ignored under
     * other full-screen types.
     */
    private ProgressToolBar floatingControlBar;
    /**
     * Only restorePortrait writes this field in this class, setting it to false; isFullScreen
     * reports it.
     */
    private boolean fullScreen = false;
    /**
     * Owning fragment. It becomes null after detachHost, which is why almost every method and
     * listener starts with a null check on it.
     */
    private HomeFragment host;
    /**
     * Page controller whose URL, title, tint, home mode and loggers feed every action here. It is
     * set once in the constructor.
     */
    private WebViewController tab;
    /**
     * Subscribed in the constructor to the forward-option-mode change event; each dispatch of that
     * event makes the host refresh its navigation state.
     */
    private EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(String event, Object o) {
            host.refreshNavState();
        }
    };

    /**
     * Receives the new title in setTabTitle while the nav bar keeps showing the old one.
     */
    private String pendingTitle = null;
    /**
     * Weak reference to the player currently on screen. A non-null value makes playVideos refuse
     * to open a second player. The back button and the custom-view-hidden callback clear it.
     */
    private WeakReference<VideoPlayerView> videoRef;

    /**
     * Copied from playVideos' autoPlay argument. updateVideoState pushes refreshed video lists to
     * the open player only while it is true; hiding the custom view resets it.
     */
    private boolean videoAutoPlay = false;

    /**
     * Stores the host and tab, subscribes eventListener to the event bus, and registers an empty
     * WebViewListener with the tab's host listener. Because the subscription is made here, host
     * must be set before the event can fire.
     */
    public MainPanelController(HomeFragment host, WebViewController tab) {
        settingsMenu = null;
        this.host = host;
        this.tab = tab;
        EventBus.getInstance().subscribe("EVENT_FORWARD_OPTION_MODE_CHANGE",
                eventListener);
        this.tab.getHostListener().addListener(new WebViewListener() {

        });
    }

    /**
     * Static, so it can run without a controller. It looks up a script text through I18nUtils,
     * then attaches a JS listener to the tab's current web view and runs the script there. When
     * the page reports chapter data, a ReaderWebFragment is pushed onto the current frame. A null
     * tab or home mode ends the call before any work is scheduled.
     */
    public static void injectReaderScript(final WebViewController tab, final int readerMode,
                                          final boolean screenshot) {
        if (tab == null || tab.isHomeMode()) {
            return;
        }
        TaskScheduler.submit((new Task() {

            @Override
            public Object compute() {
                // The looked-up string becomes the result handed to onResult; a null result stops
                // the flow there.
                return I18nUtils.getStringWithFlag("root/half_year_update/d_r_p_j", true);
            }

            @Override
            public void onResult(Object result) {
                super.onResult(result);
                if (result == null) {
                    return;
                }

                // The web view is read when the result arrives rather than when the task was
                // submitted, so the script goes to whichever view is current at that moment.
                final BaseWebView view = tab.getCurrentWebView2();
                if (view == null) {
                    return;
                }

                ContextParserJsInterface.ContextParserJsListener jsListener =
                        new ContextParserJsInterface.ContextParserJsListener() {
                    @Override
                    public void onLoadResult(boolean success) {

                    }

                    @Override
                    public void onContextDataUpdate(final String contextData,
                                                    final String categoryUrl) {
                        // The reader page is built inside a runnable posted to the UI thread,
                        // because this callback creates and pushes a fragment.
                        AppContext.postToUi(new Runnable() {
                            @Override
                            public void run() {
                                // This local host is the current frame taken from AppContext, not
                                // the HomeFragment field; it shadows that field inside the
                                // runnable.
                                PageFragment host = AppContext.getCurrentFrame();
                                if (host == null) {
                                    return;
                                }
                                final ReaderWebFragment reader = new ReaderWebFragment();
                                // When the reader saves its state, the tab follows the reader's
                                // chapterUrl, but only if it is non-empty and differs from the
                                // page already shown. For example, a reader at .../2.html over a
                                // tab at .../1.html makes the tab load .../2.html; if both are at
                                // .../2.html, nothing is loaded.
                                reader.setStateListener(new FragmentStateListener() {

                                    @Override
                                    public void saveState(int viewId, Object arg) {
                                        String url = reader.chapterUrl;
                                        if (TextUtils.isEmpty(url)) {
                                            return;
                                        }
                                        if (TextUtils.equals(url, tab.getPageUrl())) {
                                            return;
                                        }
                                        tab.loadUrlWithHeaders(url, null);
                                    }

                                    @Override
                                    public void restoreState(int errCode, Object arg) {

                                    }
                                });
                                // The reader receives the mode passed in, the category URL and
                                // chapter JSON from the page callback, and the tab's current
                                // title.
                                reader.readerMode = readerMode;
                                reader.categoryUrl = categoryUrl;
                                reader.chaptersJson = contextData;
                                reader.setTitle(tab.getPageTitle());
                                host.pushPage(reader);
                                // Passing nulls detaches the listener once the reader is pushed,
                                // so later context updates from the same page cannot push a second
                                // reader.
                                view.attachJsListener(null, null);
                            }
                        });
                    }

                    @Override
                    public String callNativeFunction(String funcName, String params) {
                        return null;
                    }

                    @Override
                    public String onGetContextData(String key, String qurey) {
                        return null;
                    }
                };
                // A ReaderModel with status 1 is serialized to JSON and handed over together with
                // the listener when it is attached.
                ReaderModel model = new ReaderModel();
                model.status = 1;
                view.attachJsListener(jsListener, JsonUtils.toJson(model));
                // The script starts with a block that sets window.sq_reader to null, followed by
                // the trimmed fetched text. The result looks like "{window.sq_reader = null;}"
                // plus the script, so a reader object left over from an earlier run is cleared
                // before the new script executes.
                StringBuilder js = new StringBuilder();
                js.append("{");
                js.append("window.sq_reader = null;");
                js.append("}");
                js.append(result.toString().trim());
                view.runJavascript(js.toString());
            }

        }
        ));
    }

    /**
     * Returns the host's activity while a host is attached. After detachHost it falls back to
     * AppContext's current activity, which is why menu callbacks that use it still have an
     * activity to work with.
     */
    private Activity getActivity() {
        if (host != null) {
            return host.getHostActivity();
        }
        return AppContext.getCurrentActivity();
    }

    /**
     * Builds the menu once, anchored to the bottom-right of host.contentLayout, and wires its
     * listener. Every call then brings the menu to the front and plays a 150 ms fade and slide-up
     * before making it visible. hideSettingsMenu plays the reverse animation.
     */
    public void showSettingsMenu() {
        if (host == null) {
            return;
        }
        float scale = host.getResources().getDisplayMetrics().density;
        if (settingsMenu == null) {
            settingsMenu = new MoreMenuView(getActivity());
            android.widget.RelativeLayout.LayoutParams nullParam =
                    new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            nullParam.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
            nullParam.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
            // scale times 0 is always 0, so the menu sits flush with the bottom edge whatever the
            // display density.
            nullParam.bottomMargin = (int) (scale * 0F);
            // The menu starts GONE, so it appears only through the animated path at the end of
            // this method.
            settingsMenu.setVisibility(View.GONE);
            host.contentLayout.addView(settingsMenu, nullParam);
            // Most callbacks below return when host is gone, otherwise push a page onto the host
            // and close the menu. onFeedbackClick, onPrivacyClick, onShareClick, onTextSizeClick
            // and onNotificationToggleClick still act without a host because they use getActivity
            // or settings directly.
            settingsMenu.setListener(new MoreMenuView.MoreMenuListener() {
                @Override
                public void onUpdateClick() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(SettingListFragment.newInstance("HomeSettingFragment"));
                    host.dismissMenu();
                }

                @Override
                public void onClearCacheClick() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(new DownloaderFragment());
                    host.dismissMenu();
                }

                @Override
                public void onHistoryClick() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(new MarkFragment());
                    host.dismissMenu();
                }

                @Override
                public void onBookmarksClick() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(new HistoryFragment());
                    host.dismissMenu();
                }

                @Override
                public void onFeedbackClick() {
                    // Records the last-closed flag before finishing the activity, so the flag is
                    // saved even though the activity goes away.
                    BrowserSettings.setLastClosed(true);
                    Activity act = getActivity();
                    if (act != null) {
                        act.finish();
                    }
                }

                @Override
                public void onDownloadsClick() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(new WebAppHomeFragment());
                }

                @Override
                public void onPasswordClick() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(new ThemeFragment());
                    host.dismissMenu();
                }

                @Override
                public void onThemeToggleClick() {
                    if (host == null) {
                        return;
                    }
                }

                // Opens a picker with the three NoPictureModel choices, indices 0 to 2. The choice
                // equal to the stored value is pre-selected, and tapping a choice stores its index
                // and closes the dialog.
                @Override
                public void onPrivacyClick() {
                    final ItemGroup group;
                    group = new ItemGroup(getActivity());
                    group.setTitle(R.string.ow);
                    for (int i1 = 0; i1 < 3; i1++) {
                        // The loop counter is copied into a final local because the anonymous
                        // click listener can only capture final or effectively final variables.
                        final int index = i1;
                        ButtonItem item =
                                new ButtonItem(NoPictureModel.getName(i1), new View.OnClickListener() {
                            public void onClick(View v) {
                                BrowserSettings.noPicture.setValue(Integer.valueOf(index));
                                group.dismiss();
                            }

                        });
                        if (i1 == BrowserSettings.noPicture.getValue().intValue()) {
                            item.setSelected(true);
                        }
                        group.addItem(item);
                    }
                    group.show();
                    if (host != null) {
                        host.dismissMenu();
                    }
                }

                @Override
                public void onNotificationToggleClick() {
                    // Flips the stored boolean and then dispatches a change event, so subscribers
                    // read the new value.
                    BrowserSettings.noFootprint
                            .setValue(!BrowserSettings.noFootprint.getValue().booleanValue());
                    EventBus.getInstance().dispatch("EVENT_NOPRINT_CHANGE",
                            null);
                }

                @Override
                public void onLogoClick(String url) {
                    if (host == null) {
                        return;
                    }
                    host.loadUrl(url);
                    host.dismissMenu();
                }

                // Opens a user-agent picker with UAModel indices 0 to 4, followed by a separate
                // entry for -1. Whichever entry equals the stored value is selected; for example,
                // a stored -1 highlights only the last entry.
                @Override
                public void onShareClick() {
                    final ItemGroup group;
                    group = new ItemGroup(getActivity());
                    group.setTitle(R.string.v8);
                    for (int i1 = 0; i1 < 5; i1++) {
                        final int index = i1;
                        ButtonItem item =
                                new ButtonItem(UAModel.getName(Integer.valueOf(i1)),
                                        new View.OnClickListener() {
                            public void onClick(View v) {
                                BrowserSettings.userAgent.setValue(Integer.valueOf(index));
                                group.dismiss();
                            }

                        });

                        if (i1 == BrowserSettings.userAgent.getValue().intValue()) {
                            item.setSelected(true);
                        }
                        group.addItem(item);
                    }
                    ButtonItem item;
                    item = new ButtonItem(UAModel.getName(Integer.valueOf(-1)), new View.OnClickListener() {

                        public void onClick(View v) {
                            BrowserSettings.userAgent.setValue(Integer.valueOf(-1));
                            group.dismiss();
                        }

                    });
                    if (-1 == BrowserSettings.userAgent.getValue().intValue()) {
                        item.setSelected(true);
                    }
                    group.addItem(item);
                    group.show();
                    if (host != null) {
                        host.dismissMenu();
                        return;
                    }
                }

                // Opens a picker with the three FullScreenTypeModel choices. Choosing index 2 is
                // what makes setControlBarVisible, setProgress and setControlBarTmpHidden use the
                // floating control bar.
                @Override
                public void onTextSizeClick() {
                    final ItemGroup group;
                    group = new ItemGroup(getActivity());
                    group.setTitle(R.string.ov);
                    for (int i1 = 0; i1 < 3; i1++) {
                        final int index = i1;
                        ButtonItem item =
                                new ButtonItem(FullScreenTypeModel.getName(i1),
                                        new View.OnClickListener() {
                            public void onClick(View v) {
                                BrowserSettings.fullScreenType.setValue(Integer.valueOf(index));
                                group.dismiss();
                            }

                        });

                        if (i1 == BrowserSettings.fullScreenType.getValue().intValue()) {
                            item.setSelected(true);
                        }
                        group.addItem(item);
                    }
                    group.show();
                    if (host != null) {
                        host.dismissMenu();
                        return;
                    }
                }

                @Override
                public void onHelpClick() {
                    if (host == null) {
                        return;
                    }
                    // Bookmarks the current page through addBookmark, which does its own
                    // visibility and URL checks, and then closes all popups.
                    addBookmark();
                    host.dismissPopups();
                }

                @Override
                public void onLogoDefaultClick() {
                    if (host == null) {
                        return;
                    }
                    // Three outcomes: RPC initialized and not logged in pushes LoginFragment; RPC
                    // initialized and logged in pushes AccountFragment; RPC not initialized pushes
                    // AboutFragment whatever the login state.
                    if (RpcManager.initialized) {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            host.pushPage(new LoginFragment());
                        } else
                            host.pushPage(new AccountFragment());
                    } else {
                        host.pushPage(new AboutFragment());
                    }
                }

                @Override
                public void onMoreButtonTouch() {
                    if (host == null) {
                        return;
                    }
                    host.dismissMenu();
                }

            });
        }
        settingsMenu.bringToFront();
        // getHeight is 0 before the first layout pass, so 275 dp stands in as the height on the
        // first show.
        int storedHeight = settingsMenu.getHeight();
        int height = storedHeight != 0 ? storedHeight : DisplayUtils.dpToPx(275F);
        AnimationSet aniSet = new AnimationSet(true);
        aniSet.setDuration(150L);
        aniSet.setInterpolator(new DecelerateInterpolator());
        aniSet.addAnimation(new AlphaAnimation(0F, 1F));
        // The menu slides up from a quarter of its height below its final place. For example, with
        // a height of 800 px it starts 200 px lower, while fading from 0 to 1 alpha over 150 ms
        // with deceleration.
        Animation ani = new TranslateAnimation(0, 0, height / 4, 0);
        aniSet.addAnimation(ani);
        settingsMenu.startAnimation(aniSet);
        // Visibility is set after the animation starts; the view animation still plays on the
        // now-visible menu.
        settingsMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the toolbox once, 44 dp below the top of host.contentLayout, and wires its listener.
     * Every call, including repeat calls, fades it in, brings it to the front, applies tintColor,
     * syncs it to the tab's URL and refreshes the host action bar.
     */
    public void showNavBar(int tintColor) {
        if (host == null) {
            return;
        }
        if (navBar == null) {
            navBar = new NavBarView2(getActivity());
            navBar.setVisibility(View.GONE);
            android.widget.RelativeLayout.LayoutParams param =
                    new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, DisplayUtils.dpToPx(44F), 0, 0);
            host.contentLayout.addView(navBar, param);
            navBar.setListener(new NavBarView2.NavListener() {

                // Opens the network log for the tab only when a page is visible; otherwise a short
                // toast is shown instead.
                @Override
                public void onSixthItem() {
                    if (host == null) {
                        return;
                    }
                    if (host != null && tab.isPageVisible()) {
                        NetLogFragment netLog = new NetLogFragment();
                        netLog.setHost(tab);
                        host.pushPage(netLog);
                        host.dismissPopups();
                    } else {
                        ToastUtils
                                .showShortResToast(R.string.dl);
                    }

                }

                // The web-app page is always pushed. Its form is filled from the tab's title, URL,
                // tint colour and touch icon URL only when a page is visible, so on the home
                // screen it opens empty.
                @Override
                public void onAddToHome() {
                    if (host == null) {
                        return;
                    }
                    MakeWebAppFragment page = new MakeWebAppFragment();
                    if (tab.isPageVisible()) {
                        WebAppData form = new WebAppData();
                        form.iconUrl = tab.getPageTitle();
                        form.url = tab.getPageUrl();
                        form.iconPadding = tab.getTintColor2();
                        form.extra = tab.getTouchIconUrl2();
                        page.setForm(form);
                    }
                    host.pushPage(page);
                    host.dismissPopups();
                }

                // Has two paths. If ad-block is off, it asks PluginManager for the adblock script
                // and offers to switch ad-block on. If ad-block is on, it reads the page's host: a
                // whitelisted host gets a confirm to remove it from the whitelist, and any other
                // host puts the host fragment into selection mode. An empty URL or host ends the
                // call without a dialog.
                @Override
                public void onSecondItem() {
                    if (host == null) {
                        return;
                    }
                    if (!BrowserSettings.adBlockOpen.getValue().booleanValue()) {
                        PluginManager.getInstance().getPluginJs("adblock", null);
                        final MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.setContent(ResourceUtils.getString2(R.string.ha));
                        dialog.setLeftButton(ResourceUtils.getString2(R.string.in), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setRightButton(ResourceUtils.getString2(R.string.q6), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Enabling stores the setting before notifying AdBlockManager, so
                                // the manager reads the new value when it reloads its
                                // configuration.
                                BrowserSettings.adBlockOpen.setValue(true);
                                AdBlockManager.getInstance().notifyConfigChanged();
                                MessageDialog.showConfirm(getActivity(),
                                        ResourceUtils.getString2(R.string.hc),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // At this point adBlockOpen is true, so re-entering
                                                // goes straight to the enabled branch and continues
                                                // to domain handling.
                                                onSecondItem();
                                            }
                                        });
                            }
                        });
                        dialog.show();
                    } else {
                        String url = tab.getPageUrl();
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        final String domain = UrlUtils.getHost(url);
                        if (TextUtils.isEmpty(domain)) {
                            return;
                        }
                        if (AdBlockManager.getInstance().isWhitelisted(domain)) {
                            MessageDialog.showConfirm(host.getHostActivity(),
                                    ResourceUtils.getString2(R.string.uu),
                                    null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AdBlockManager.getInstance().removeWhiteListDomain(domain);
                                            // After removal the domain is no longer whitelisted,
                                            // so this re-entry reaches enterSelectionMode.
                                            onSecondItem();
                                        }
                                    });
                        } else {
                            host.enterSelectionMode();
                        }
                    }
                }

                @Override
                public void onTwelfthItem() {
                    if (host == null) {
                        return;
                    }
                    // Find mode needs both a visible page and the host's nav bar; if either is
                    // missing, the short toast is shown instead.
                    if (tab.isPageVisible() && host.navBar != null) {
                        host.navBar.enterFindMode();
                    } else {
                        ToastUtils.showShortResToast(R.string.dl);
                    }
                }

                @Override
                public void onThirteenthItem() {
                    if (host == null) {
                        return;
                    }
                    // Saving an archive is offered only off the home screen. The work runs inside
                    // the storage permission callback, and a denial only writes a debug log.
                    if (!tab.isHomeMode()) {
                        ActivityDispatcher.dispatch("android.permission.WRITE_EXTERNAL_STORAGE",
                                new PermissionCallback() {
                            @Override
                            public void onPermissionResult(boolean alwaysDenied) {
                                // The saved-pages directory is created on demand before the file
                                // path is built.
                                File tDir = StoragePaths.getSavedPagesDir();
                                if (!tDir.exists()) {
                                    tDir.mkdirs();
                                }
                                String title = tab.getPageTitle();
                                if (title == null) {
                                    title = tab.getPageUrl();
                                }
                                // The page title, or the URL when the title is null, becomes the
                                // file name after replacing the separator, "|" and ":" with "-".
                                // For example, "News: a/b|c" becomes "News- a-b-c", saved as
                                // "News- a-b-c.mht" in the saved-pages directory.
                                String desFilePath = title.replace(File.separator, "-")
                                        .replace("|", "-").replace(":", "-");
                                String tampFilePath = new File(tDir, desFilePath + ".mht").getAbsolutePath();
                                ValueCallback<String> callback = new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        // A non-null value from saveArchive shows an IO toast
                                        // whose action opens the downloader storage dialog; a null
                                        // value shows a different short toast.
                                        showResult(s);
                                    }
                                    private void showResult(String result) {
                                        if (result != null) {
                                            ToastUtils.showIOToast(
                                                    new IOToast.Message(ResourceUtils.getString2(R.string.t9),
                                                            ResourceUtils.getString2(R.string.ir),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    DownloaderFragment.showStorageDialog(host);
                                                                }
                                                            }));
                                        } else {
                                            ToastUtils.showShortResToast(R.string.t6);
                                        }
                                    }
                                };
                                tab.saveArchive(tampFilePath, false, callback);
                            }

                            @Override
                            public void onPermissionDenied() {
                                ToastUtils.debugLog("onDenied");
                            }
                        });
                    } else {
                        ToastUtils.showShortResToast(R.string.dl);
                    }
                }

                @Override
                public void onFourteenthItem() {
                    if (host == null) {
                        return;
                    }
                    if (!tab.isPageVisible()) {
                        ToastUtils.showShortResToast(R.string.dl);
                        return;
                    }
                    // Opens per-site configuration for the current page URL; it requires a visible
                    // page, like the other page actions.
                    SiteConfigFragment fragment = new SiteConfigFragment();
                    fragment.setUrl(tab.getPageUrl());
                    host.pushPage(fragment);
                }

                @Override
                public void onFifthItem() {
                    viewPageSource();
                }

                @Override
                public void onGenerateQrCode() {
                    if (host == null) {
                        return;
                    }
                    if (!tab.isPageVisible()) {
                        ToastUtils.showShortResToast(R.string.dl);
                        return;
                    }

                    // Popups are closed before the dialog is built, even when no activity is found
                    // afterwards and the method returns without showing anything.
                    host.dismissPopups();
                    final Activity act = getActivity();
                    if (act == null) {
                        return;
                    }
                    final String url = tab.getPageUrl();
                    ItemGroup viewGroup = new ItemGroup(act);
                    viewGroup.setTitle2(url);
                    // The dialog holds a TemplateWebView loaded with the page URL as its
                    // parameter, with the URL as the dialog title. It is 200 dp tall, with 20 dp
                    // side margins and a 5 dp bottom margin.
                    DialogItem webViewItem = new DialogItem() {
                        @Override
                        public View createView(final Context context) {
                            TemplateWebView page = new TemplateWebView(context);
                            page.loadUrlWithParam(url);
                            return page;
                        }

                        @Override
                        public android.widget.LinearLayout.LayoutParams createLayoutParams(
                                Context context) {
                            LinearLayout.LayoutParams param =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            param.height = DisplayUtils.dpToPx(200F);
                            int margin = DisplayUtils.dpToPx(20F);
                            param.setMargins(margin, 0, margin, DisplayUtils.dpToPx(5F));
                            return param;
                        }
                    };
                    viewGroup.addItem(webViewItem);
                    viewGroup.show();
                }

                @Override
                public void onFourthItem() {
                    if (host == null) {
                        return;
                    }
                    String title;
                    String url;
                    // Shares the page title and URL when a real page is shown, using an empty
                    // title if the page has none. On the home screen, or when there is no URL, it
                    // shares a fixed resource string and the configured default share URL instead.
                    if (tab.getPageUrl() != null && !tab.isHomeMode()) {
                        title = "";
                        if (tab.getPageTitle() != null) {
                            title = tab.getPageTitle();
                        }
                        url = tab.getPageUrl();
                    } else {
                        title = ResourceUtils.getString2(R.string.tp);
                        url = UrlConfigHolder.getUrlConfig().sq_share_default_url;
                    }
                    ShareHelper.showTextShareDialog(title, url);
                    host.dismissPopups();
                }

                @Override
                public void onThirdItem() {
                    if (host == null) {
                        return;
                    }
                    addBookmark();
                    host.dismissPopups();
                }

                @Override
                public void onItemLongPress() {
                    if (host == null) {
                        return;
                    }
                    // A long press opens the toolkit settings list rather than running an item
                    // action.
                    host.pushPage(SettingListFragment.newInstance("ToolkitSettingFragment"));
                    host.dismissPopups();

                }

                @Override
                public void onFirstItem() {
                    if (host == null) {
                        return;
                    }
                    host.scanQrCode();
                    host.dismissPopups();
                }

                @Override
                public void onSkynetToggled() {
                }

                @Override
                public void onTranslateToggled() {
                    if (host == null) {
                        return;
                    }
                    if (tab.isPageVisible()) {
                        host.dismissPopups();
                    }
                }

                @Override
                public void onPageItem(int type) {
                    // The item type is passed to onNavAction as the reader mode, so the paged mode
                    // opens the download page and every other value injects the reader script.
                    onNavAction(type);
                }

            });
        }
        // These steps run on every call, not only on first creation, so a nav bar that is already
        // shown is recoloured and re-synced to the current URL.
        ViewUtils.fadeInDuration(navBar, R.anim.m);
        navBar.bringToFront();
        navBar.applyColor(tintColor);
        navBar.onUrlChanged(tab.getPageUrl());
        host.updateActionBar();
    }

    /**
     * 设置标签页标题.
     */
    protected void setTabTitle(long id, String oldTitle, String title) {
        // The nav bar shows oldTitle for now, and the new title is kept in pendingTitle. The id
        // parameter is not read.
        if (host == null) {
            return;
        }
        host.navBar.setTitle(oldTitle);
        this.pendingTitle = title;
    }

    /**
     * Only VIEW, MAIN and WEB_SEARCH actions do anything; a null intent or action, or any other
     * action, is ignored. For VIEW and MAIN, the data URL is opened unless it is empty or
     * AppLinkRouter consumes it. For WEB_SEARCH, the query extra is turned into a search-engine
     * URL and loaded. Each successful path ends by popping the top page of the host's frame
     * activity so the browser is uncovered.
     */
    public void handleIntent(Intent intent) {
        if (host == null) {
            return;
        }
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            FrameActivity freader;
            if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action)) {
                final String url = intent.getDataString();
                // KEY_NEW_TAB defaults to true and chooses the delayed openUrl path. KEY_NEW_LOAD
                // defaults to false and is passed on as the incognito flag.
                final boolean foreground = intent.getBooleanExtra(
                        "KEY_NEW_TAB", true);
                final boolean incognito = intent.getBooleanExtra(
                        "KEY_NEW_LOAD", false);
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (AppLinkRouter.getInstance().handleUrl(url)) {
                    return;
                }

                if (foreground) {
                    // The open is posted 100 ms later on the UI thread, and host is checked again
                    // inside the runnable because the controller can be detached during that
                    // delay.
                    Runnable action2 = new Runnable() {
                        @Override
                        public void run() {
                            if (host == null) {
                                return;
                            }
                            host.openUrl(url, incognito, null);
                            FrameActivity frame = host.getHostActivity2();
                            if (frame != null) {
                                frame.popPage(true);
                            }
                        }
                    };
                    AppContext.postToUiDelayed(action2, 100L);
                    return;
                }
                // With KEY_NEW_TAB false, the URL replaces the current page at once through
                // loadUrlAndReset, with no delay.
                host.loadUrlAndReset(url, incognito);
                freader = host.getHostActivity2();
                if (freader != null)
                    freader.popPage(true);
            } else if (StringUtils.isEqual(action, Intent.ACTION_WEB_SEARCH)) {
                String query = intent.getStringExtra("query");
                LogUtils.info(TAG, "ACTION_WEB_SEARCH [%s]", query);
                if (TextUtils.isEmpty(query)) {
                    return;
                }
                // A null or empty search URL from SearchEngineManager stops the search without
                // loading anything.
                String url = SearchEngineManager.buildSearchUrl(query);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                host.loadUrl(url);
                freader = host.getHostActivity2();
                if (freader != null)
                    freader.popPage(true);
            }
        }
    }

    /**
     * Loads the image at url through the image loader and decodes a QR code from the bitmap in a
     * scheduled task; the text then goes to showLinkDialog. A null or recycled bitmap gives a null
     * result, which showLinkDialog turns into a toast. A failed image load shows a different
     * toast.
     */
    public void decodeQrCode(String url) {
        ImageLoaderUtils.loadBitmap(url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                TaskScheduler.submit(new Task() {
                    @Override
                    public Object compute() {
                        return bitmap == null || bitmap.isRecycled() ? null
                                : com.google.zxing.client.android.d.QrDecoder.decode(bitmap);
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        showLinkDialog((String) result);
                    }
                });
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                ToastUtils.showShortResToast(R.string.qb);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }

        });

    }

    public boolean isListShowing() {
        return ViewUtils.isVisible(listPanel);
    }

    /**
     * Creates a full-size suggestion panel once and wires its listener. Every call shows it with
     * the given items and item type, reapplies the current theme, brings it to the front and
     * refreshes the action bar.
     */
    public void showListPanel(List<?> items, int itemType) {
        if (host == null) {
            return;
        }
        if (listPanel == null) {
            listPanel = new SuggestBar(getActivity());
            android.widget.RelativeLayout.LayoutParams param =
                    new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
            host.contentLayout.addView(listPanel, param);
            listPanel.setListener(new SuggestBar.SuggestListener() {
                @Override
                public void onSuggestionSelected(Suggestion item) {
                    if (host == null) {
                        return;
                    }
                    // The panel is hidden before the URL loads, and focus returns to the nav bar
                    // afterwards.
                    hideListPanel();
                    host.loadUrl(item.url);
                    host.navBar.requestFocus();
                }

                @Override
                public void onBarClick() {
                    if (host == null) {
                        return;
                    }
                    hideListPanel();
                    host.navBar.hideKeyboard();
                }

                @Override
                public void onQuerySelected(String url) {
                    if (host == null) {
                        return;
                    }
                    // The visibility check stops a late query callback from overwriting the nav
                    // bar's input after the panel has been hidden.
                    if (ViewUtils.isVisible(listPanel)) {
                        host.navBar.setInputText(url);
                    }
                }
            });
        }
        listPanel.setVisibility(View.VISIBLE);
        listPanel.showItems(items, itemType);
        listPanel.applyTheme(ThemeManager.getTheme());
        listPanel.bringToFront();
        host.updateActionBar();
    }

    /**
     * 播放视频.
     */
    public void playVideos(List<VideoInfo> infos, boolean autoPlay, String title) {
        // Returns without doing anything when the host is gone, when a player is already open
        // (videoRef set), or when the list is null or empty.
        if (host == null) {
            return;
        }
        if (videoRef != null) {
            return;
        }

        if (infos == null || infos.size() <= 0) {
            return;
        }
        // Entries with an empty alt take the page title, so every entry has a caption before the
        // player loads the list.
        for (VideoInfo info : infos) {
            if (TextUtils.isEmpty(info.alt)) {
                info.alt = tab.getPageTitle();
            }
        }
        VideoInfo info = infos.get(0);
        boolean isHorizontalScreen = true;
        // The first entry decides orientation. Width at least height means landscape; only a
        // strictly smaller width gives portrait, so an entry with all dimensions zero starts as
        // landscape.
        isHorizontalScreen = info.width < info.height ? false : true;
        // Positive video dimensions override the view dimensions; for example, width and height 0
        // with videoWidth 640 and videoHeight 360 gives landscape. Otherwise, an audio entry with
        // zero width and height gives portrait.
        if (info.videoWidth > 0 && info.videoHeight > 0) {
            isHorizontalScreen = info.videoWidth < info.videoHeight ? false : true;
        } else if (info.width == 0 && info.height == 0 && info.type != null
                && TextUtils.equals(info.type.toLowerCase(), "audio")) {
            isHorizontalScreen = false;
        }
        // An explicit isLandscapse value overrides every earlier rule.
        if (info.isLandscapse != null) {
            isHorizontalScreen = info.isLandscapse;
        }

        videoAutoPlay = autoPlay;
        VideoPlayerView videoPlayer = new VideoPlayerView(getActivity(), isHorizontalScreen);
        videoRef = new WeakReference<VideoPlayerView>(videoPlayer);
        final com.z28j.feel.player.FullScreenManager fullscreenHelper =
                com.z28j.feel.player.FullScreenManager.getInstance();
        // When a video ends, the page script is told the position only when autoPlay was
        // requested. The back button clears videoRef before hiding the custom view, so a new
        // playVideos call is accepted afterwards. Script calls are wrapped in try/catch so a page
        // without the video object does not raise errors.
        videoPlayer.setListener(new VideoPlayerView.PlayerListener() {
            @Override
            public void onVideoEnded(int position) {
                if (autoPlay) {
                    tab.evaluateScript("try{window.__magic__.video_dt.onVideoEnd("
                            + position + ");" + "}catch(e){}");
                }
            }

            @Override
            public void onBackClick() {
                videoRef = null;
                fullscreenHelper.hideCustomView();
            }

            @Override
            public void onOrientationChange(int orientation) {
                fullscreenHelper.setRequestedOrientation(orientation);
            }

        });
        videoPlayer.loadVideos(title, infos);
        // 0: landscape, 1: portrait
        fullscreenHelper.showCustomView(tab, videoPlayer,
                isHorizontalScreen ? 0 : 1, new WebChromeClient.CustomViewCallback() {
                    @Override
                    public void onCustomViewHidden() {
                        // Hiding the custom view resets the auto-play flag and the player
                        // reference, and tells the page that playback stopped.
                        videoAutoPlay = false;
                        videoRef = null;
                        tab.evaluateScript("try{window.__magic__.video_dt.onVideoPlaying(false);}catch(e){}");
                    }
                });
        // After the player is shown, the web view is reset and the page is told that playback
        // started.
        tab.resetWebView();
        tab.evaluateScript("try{window.__magic__.video_dt.onVideoPlaying(true);}catch(e){}");
    }

    /**
     * Switches between the docked control bar and the floating one. True hides the docked bar and,
     * under fullScreenType 2, shows the floating bar; false does the reverse. The docked bar is
     * animated only when its current visibility equals toVisible. For example, true with the
     * docked bar visible runs animation e and makes it GONE, while true with it already gone
     * leaves it alone.
     */
    public void setControlBarVisible(boolean toVisible) {
        if (host == null) {
            return;
        }
        if (host.controlBar == null) {
            return;
        }
        if (toVisible != !ViewUtils.isVisible(host.controlBar)) {
            AnimUtils.runAnim(host.controlBar, toVisible ? R.anim.e
                    : R.anim.f);
            host.controlBar.setVisibility(toVisible ? View.GONE
                    : View.VISIBLE);
        }
        if (BrowserSettings.fullScreenType.getValue().intValue() == 2) {
            // The floating bar is created only when it is asked to appear; a false call before it
            // exists returns at the next check without creating it.
            if (toVisible && floatingControlBar == null) {
                floatingControlBar = new ProgressToolBar(getActivity());
                android.widget.RelativeLayout.LayoutParams param =
                        new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The bar sits centered 10 dp above the bottom edge.
                param.addRule(android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM);
                param.addRule(android.widget.RelativeLayout.CENTER_HORIZONTAL);
                param.bottomMargin = DisplayUtils.dpToPx(10F);
                host.contentLayout.addView(floatingControlBar, param);
                // The new bar starts hidden, so the show branch below animates it in.
                ViewUtils.hide(floatingControlBar);
                floatingControlBar.setListener(new ProgressToolBar.ProgressToolBarListener() {
                    @Override
                    public void onPrimaryClick() {
                        if (host != null) {
                            host.goBack();
                        }
                    }

                    @Override
                    public void onSecondaryClick() {
                        if (host != null) {
                            host.goForward();
                        }
                    }

                    @Override
                    public void onTertiaryClick() {
                        if (host != null) {
                            host.updateNavVisibility(false, true);
                        }
                    }

                });
            }
            if (floatingControlBar == null) {
                return;
            }
            // Showing returns right away, whether or not the bar was hidden. Hiding a bar that is
            // already hidden returns too; otherwise animation i starts and control falls through
            // to the hide call at the end.
            if (toVisible) {
                if (!ViewUtils.isVisible(floatingControlBar)) {
                    AnimUtils.runAnim(floatingControlBar, R.anim.j);
                    ViewUtils.show(floatingControlBar);
                }
                return;
            } else {
                if (!ViewUtils.isVisible(floatingControlBar)) {
                    return;
                }
                AnimUtils.runAnim(floatingControlBar, R.anim.i);
            }
        } else {
            // Outside mode 2 a floating bar left over from mode 2 is still hidden, so changing the
            // setting does not leave it on screen.
            if (floatingControlBar == null || !ViewUtils.isVisible(floatingControlBar)) {
                return;
            }
        }
        // Reached only when a visible floating bar must go: a false call in mode 2, or any call
        // under another full-screen type.
        ViewUtils.hide(floatingControlBar);
    }

    /**
     * Forwards the temporary-hidden flag to the docked bar when it exists, and to the floating bar
     * only under fullScreenType 2.
     */
    public void setControlBarTmpHidden(boolean tmpVisible) {
        if (host == null) {
            return;
        }
        if (host.controlBar != null) {
            host.controlBar.setTmpHidden(tmpVisible);
        }
        if (floatingControlBar != null
                && BrowserSettings.fullScreenType.getValue().intValue() == 2) {
            floatingControlBar.setTmpHidden(tmpVisible);
        }
    }

    /**
     * Mirrors showSettingsMenu: a 150 ms fade-out with acceleration while sliding down by the full
     * height, or 275 dp when the height is not yet known, then GONE. An IllegalStateException from
     * the animation or visibility calls is caught and ignored.
     */
    public void hideSettingsMenu() {
        if (settingsMenu == null) {
            return;
        }
        try {
            int storedHeight = settingsMenu.getHeight();
            int height = storedHeight != 0 ? storedHeight : DisplayUtils.dpToPx(275F);
            AnimationSet aniSet = new AnimationSet(true);
            aniSet.setDuration(150L);
            aniSet.setInterpolator(new AccelerateInterpolator());
            aniSet.addAnimation(new AlphaAnimation(1.0F, 0.0F));
            Animation ani = new TranslateAnimation(0, 0, 0, height);
            aniSet.addAnimation(ani);
            settingsMenu.startAnimation(aniSet);
            settingsMenu.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
        }

    }

    /**
     * The list panel and nav bar are recoloured only while visible; hidden ones pick up colour
     * again in showListPanel and showNavBar. The floating bar receives the tint whenever it
     * exists.
     */
    public void applyTint(int tintColor) {
        if (listPanel != null && ViewUtils.isVisible(listPanel)) {
            listPanel.applyTheme(ThemeManager.getTheme());
        }
        if (floatingControlBar != null) {
            floatingControlBar.setTintColor(tintColor);
        }
        if (navBar != null && ViewUtils.isVisible(navBar)) {
            navBar.applyColor(tintColor);
        }
    }

    /**
     * A null link shows a toast and stops. Otherwise UrlUtils.extractUrl looks for a URL in the
     * text. When one is found, the positive button opens it; when none is found, the positive
     * button loads a search-engine URL for the raw text, skipped if that URL is null. The title
     * and button labels switch on the same test. The negative button copies the raw text to the
     * clipboard.
     */
    public void showLinkDialog(final String link) {
        if (link == null) {
            ToastUtils.showShortResToast(R.string.dm);
            return;
        }
        Activity act = AppContext.getCurrentActivity();
        if (act == null) {
            return;
        }
        final String href = UrlUtils.extractUrl(link);
        String title = ResourceUtils.getString2(href == null ? R.string.ss
                : R.string.st);
        String detail = link;
        String positiveButtonStr = ResourceUtils
                .getString2(href == null ? R.string.f_
                        : R.string.dq);
        String negativeButtonStr = ResourceUtils.getString2(R.string.am);
        MessageDialog.showDialog(act, title,
                        detail, positiveButtonStr,
                        negativeButtonStr,
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (href == null) {
                            String url = SearchEngineManager.buildSearchUrl(link);
                            if (url != null) {
                                host.loadUrl(url);
                            }
                        } else {
                            host.loadUrl(href);
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardUtils.copyToClipboard(link);
                        ToastUtils.showShortResToast(R.string.g8);
                    }
                });
    }

    /**
     * Progress reaches the floating bar only when it exists and fullScreenType is 2.
     */
    public void setProgress(int progress) {
        if (floatingControlBar != null) {
            if (BrowserSettings.fullScreenType.getValue().intValue() == 2) {
                floatingControlBar.setProgress(progress);
            }
        }
    }

    /**
     * Reads the skynet setting for the current page's host. When it is enabled, the nav bar shows
     * the tab's block count, or 0 on the home screen. With delayRefresh true, one more refresh is
     * scheduled 500 ms later with false, so it repeats only once rather than in a loop.
     */
    public void refreshHeader(boolean delayRefresh) {
        if (host == null)
            return;
        if (tab == null)
            return;
        String url = tab.getPageUrl();
        String domain = UrlUtils.getHost(url);
        Boolean skyenetEnabled = (Boolean) SiteConfigManager.getInstance().getSkynetModel(domain).getValue();
        if (skyenetEnabled) {
            int count = tab.isHomeMode() ? 0 : tab.getSkynetBlockCount2();
            host.navBar.setBlockCount(count);
            if (delayRefresh) {
                AppContext.postToUiDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshHeader(false);
                    }
                }, 500L);
            }
        }
    }

    public boolean isSettingsShowing() {
        return ViewUtils.isVisible(settingsMenu);
    }

    /**
     * Requires a visible page; otherwise a short toast is shown. The paged reader mode opens the
     * album download page through startDownload, and every other mode injects the reader script
     * without screenshots. Popups close in both page-visible cases.
     */
    public void onNavAction(int readerMode) {
        if (host == null) {
            return;
        }
        if (host != null && tab.isPageVisible()) {
            if (readerMode == ReaderWebFragment.readerModePaged) {
                startDownload();
            } else {
                injectReaderScript(tab, readerMode, false);
            }
            host.dismissPopups();
        } else {
            ToastUtils.showShortResToast(R.string.dl);
        }
    }

    /**
     * Plays the tab's sorted video list with auto-play on, using the page URL as the title;
     * playSingle is not read.
     */
    public void showVideosOfTab(boolean playSingle) {
        playVideos(tab.getNetLoger2().getSortedVideoInfos(),
                true, tab.getPageUrl());
    }

    /**
     * Fades out the panel if it exists. The action bar is refreshed even when the panel was never
     * created.
     */
    public void hideListPanel() {
        if (host == null) {
            return;
        }
        if (listPanel != null) {
            ViewUtils.fadeHide(listPanel, true);
        }
        host.updateActionBar();
    }

    public void hideNavBar() {
        if (host == null) {
            return;
        }
        if (navBar == null)
            return;
        // The action bar is updated in onAnimationEnd, after the fade-out finishes, so it sees the
        // nav bar already gone.
        ViewUtils.animateVisibilityWithListener(navBar, View.GONE, true,
                R.anim.l,
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        host.updateActionBar();
                    }
                });
    }

    public boolean isNavBarShowing() {
        return ViewUtils.isVisible(navBar);
    }

    /**
     * Clears the full-screen flag, locks the activity to portrait and shows the docked control bar
     * again.
     */
    public void restorePortrait() {
        if (host == null) {
            return;
        }
        fullScreen = false;
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.controlBar.setVisibility(View.VISIBLE);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Needs a visible page and a non-null URL. The URL, title and tint are read before the task
     * runs, so later page changes do not alter what is saved. The task saves the bookmark and
     * reads it back by URL. A found Mark shows a toast whose action opens the mark editor; a null
     * result shows nothing.
     */
    public void addBookmark() {
        if (host == null) {
            return;
        }
        if (!tab.isPageVisible()) {
            ToastUtils.showShortResToast(R.string.dl);
            return;
        }
        final String url = tab.getPageUrl();
        final String title = tab.getPageTitle();
        final int tintColor = tab.getTintColor2();

        if (url == null) {
            return;
        }
        host.dismissMenu();
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                BookmarkManager.getInstance().saveBookmark(url, title, false, tintColor, null);
                Mark mark = BookmarkManager.getInstance().findByUrl(url);
                return mark;
            }

            @Override
            public void onResult(Object result) {
                if (result == null) {
                    return;
                }
                final Mark mark = (Mark) result;
                IOToast.Message toast = new IOToast.Message(ResourceUtils.getString2(R.string.v1),
                        ResourceUtils.getString2(R.string.k5),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MarkFragment.editMark(mark);
                    }
                });
                ToastUtils.showIOToast(toast);
            }
        });
    }

    /**
     * Inflates the bottom bar first because the rest of the method uses host.bottomBar. The bottom
     * bar is disabled, runs animation e and becomes GONE. The control bar slides up from its own
     * height offset to its place over 300 ms.
     */
    protected void animateControlBarIn() {
        if (host == null) {
            return;
        }
        host.inflateBottomBar();
        host.controlBar.setEnabled(false);
        ViewStateUtils.setEnabledRecursive(host.bottomBar, false);
        AnimUtils.runAnim(host.bottomBar, R.anim.e);
        host.bottomBar.setVisibility(View.GONE);
        host.controlBar.setEnabled(true);
        host.controlBar.setEnabled(true);
        int height = host.controlBar.getHeight();
        TranslateAnimation ani1 = new TranslateAnimation(0, 0, height, 0);
        ani1.setDuration(300L);
        ani1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        host.controlBar.setVisibility(View.VISIBLE);
        host.controlBar.startAnimation(ani1);
        // A second 300 ms animation moves each bottom-bar child from its place down by the control
        // bar's height. One Animation instance is shared by all children.
        ani1 = new TranslateAnimation(0, 0, 0, host.controlBar.getHeight());
        ani1.setDuration(300L);
        for (int i = 0; i < ((ViewGroup) host.bottomBar)
                .getChildCount(); i++) {
            View view =
                    ((ViewGroup) host.bottomBar).getChildAt(i);
            view.startAnimation(ani1);
        }
    }

    /**
     * The reverse of animateControlBarIn. The control bar runs animation e and, when it ends,
     * becomes INVISIBLE and stays disabled. The bottom bar is re-enabled, its children slide up
     * from the control bar's height over 300 ms, and it is made VISIBLE.
     */
    protected void animateControlBarOut() {
        if (host == null) {
            return;
        }
        host.inflateBottomBar();
        // Start a sliding out animation to make the control bar invisible.
        host.controlBar.setEnabled(false);
        ViewStateUtils.setEnabledRecursive(host.bottomBar, false);
        AnimUtils.runAnim(host.controlBar, R.anim.e, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation ani) {
                host.controlBar.setVisibility(View.INVISIBLE);
                host.controlBar.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation ani) {
            }

            @Override
            public void onAnimationStart(Animation ani) {
            }
        });
        ViewStateUtils.setEnabledRecursive(host.bottomBar, true);
        int height = host.controlBar.getHeight();
        TranslateAnimation ani = new TranslateAnimation(0, 0, height, 0);
        ani.setDuration(300L);
        for (int i = 0; i < ((ViewGroup) host.bottomBar)
                .getChildCount(); i++) {
            View view =
                    ((ViewGroup) host.bottomBar).getChildAt(i);
            view.startAnimation(ani);
        }
        host.bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Re-themes the settings menu, but only once it has been built.
     */
    protected void applySettings() {
        if (settingsMenu != null) {
            settingsMenu.applyTheme(ThemeManager.getTheme());
        }
    }

    /**
     * After this, methods guarded by the host check do nothing, and getActivity falls back to
     * AppContext's current activity.
     */
    public void detachHost() {
        host = null;
    }

    /**
     * Opens the album download page for the tab when it is not on the home screen; otherwise a
     * short toast is shown.
     */
    public void startDownload() {
        if (host == null) {
            return;
        }

        if (host != null && !tab.isHomeMode()) {
            AlbumDownloadPage page = new AlbumDownloadPage();
            page.setPage(tab);
            host.pushPage(page);
        } else {
            ToastUtils.showShortResToast(R.string.dl);
        }
    }

    /**
     * Sets the nav bar's has-video flag: false on the home screen, and true elsewhere when the net
     * logger has at least one video. If a player is still alive and auto-play is on, it also
     * receives the freshly sorted list, with empty alt values filled from the page title as in
     * playVideos.
     */
    public void updateVideoState() {
        if (host == null) {
            return;
        }
        if (tab.isHomeMode()) {
            host.navBar.setHasVideo(false);
            return;
        }
        Map<String, VideoInfo> videos = tab.getNetLoger2().getVideoInfos();
        host.navBar.setHasVideo(videos.size() > 0);

        if (videoRef != null && videoRef.get() != null && videoAutoPlay) {
            VideoPlayerView player = videoRef.get();
            if (player == null) {
                return;
            }
            List<VideoInfo> infos = tab.getNetLoger2().getSortedVideoInfos();
            for (VideoInfo info : infos) {
                if (TextUtils.isEmpty(info.alt)) {
                    info.alt = tab.getPageTitle();
                }
            }
            player.updateVideos(infos);
        }
    }

    /**
     * Shows the page source only when a page is visible; otherwise a short toast is shown. Popups
     * are closed after the source script is triggered.
     */
    public void viewPageSource() {
        if (host == null) {
            return;
        }
        if (host != null && tab.isPageVisible()) {
            showPageSource();
            host.dismissPopups();
        } else {
            ToastUtils.showShortResToast(R.string.dl);
        }
    }

    /**
     * Hides the nav bar and settings menu, then needs the tab's ad-block recorder and its page
     * domain; if either is null, nothing is shown. Builds a list of the rules that applied to the
     * page, sorts it, puts a whitelist switch for the domain on top, and shows it in a dialog. The
     * dialog can also carry buttons to remove today's custom rules and to open the custom filter
     * list.
     */
    public void showAdblockRules() {
        if (host == null) {
            return;
        }
        hideNavBar();
        hideSettingsMenu();
        AdBlockRecorder logger = tab.getAdLogger2();
        if (logger == null) {
            return;
        }
        final String pageDomain = logger.getPageDomain();
        if (pageDomain == null) {
            return;
        }
        String title = ResourceUtils.getString2(R.string.k);
        title += "(" + pageDomain + ")";
        final List<Rule> myRules = new ArrayList<Rule>();
        final List<ListItem> items = new ArrayList<ListItem>();
        if (logger != null) {
            final Map<String, NetworkRule> blocked = logger.getBlockedRequests();
            final Map<String, NetworkRule> whitelisted = logger.getWhitelistedRequests();
            final List<ElementHideRule> hidings = logger.getBlockRules();
            // Element-hide rules are keyed by normalizedText, and then the blocked and whitelisted
            // maps are added with their own keys. A later map overwrites an earlier entry with the
            // same key, so each key appears once.
            final Map<String, Rule> rules = new HashMap<String, Rule>();
            if (hidings != null && hidings.size() > 0) {
                for (Rule rule : hidings) {
                    rules.put(rule.normalizedText, rule);
                }
            }
            if (blocked != null && blocked.size() > 0) {
                rules.putAll(blocked);
            }
            if (whitelisted != null && whitelisted.size() > 0) {
                rules.putAll(whitelisted);
            }
            Map<String, Integer> rulesHitInfo = new HashMap<String, Integer>();
            rulesHitInfo.putAll(AdBlockManager.getInstance().hitCounts);
            Map<String, AdblockAttachInfo> attachInfo = AdBlockManager.getInstance().getAttachInfo();
            Set<String> keys = rules.keySet();
            for (String key : keys) {
                Rule rule = rules.get(key);
                ListItem item = new ListItem();
                item.extra = rule;
                StringBuilder title2 = new StringBuilder();
                StringBuilder info2 = new StringBuilder();
                AdblockAttachInfo extra = attachInfo.get(rule.normalizedText);
                // Kind 2 rules are labelled by ownership. A custom rule added after the start of
                // today is labelled with v3 and collected in myRules for the remove button. An
                // older custom rule is labelled with pr. Every other rule, and every non-kind-2
                // rule, gets AdBlockManager's type label; non-kind-2 rules also show their map key
                // as the info line.
                if (rule.kind == 2) {
                    if (extra != null && extra.myRule) {
                        // 我的规则在最前面显示
                        if (extra.addtime > DateUtils.getTodayStartMillis()) {
                            title2.append("[" + ResourceUtils.getString2(R.string.v3) + "]");
                            myRules.add(rule);
                        } else {
                            title2.append("[" + ResourceUtils.getString2(R.string.pr) + "]");
                        }
                    } else {
                        title2.append("[" + AdBlockManager.typeLabel(rule) + "]");
                    }
                } else {
                    title2.append("[" + AdBlockManager.typeLabel(rule) + "]");
                    info2.append(key);
                }
                // itemId sets the sort weight. A custom rule with a positive add time uses that
                // millisecond time. Other kind 2 rules use their hit count plus 10000, and other
                // rules use their hit count when one is recorded. For example, a kind 2 rule with
                // 3 hits scores 10003 and sorts above a network rule with 50 hits.
                if (extra != null && extra.myRule && extra.addtime > 0) {
                    item.itemId = extra.addtime;
                } else {
                    Integer hitCount = rulesHitInfo.get(rule.normalizedText);
                    if (rule.kind == 2) {
                        item.itemId = (hitCount != null ? hitCount : 0) + 10000;
                    } else if (hitCount != null) {
                        item.itemId = hitCount;
                    }
                }
                title2.append(" " + rule.text);
                item.title = new TextViewStyle(title2.toString());
                item.title.textSize = 12;
                item.title.maxLines = 3;
                item.title.paintFlags = 32;
                if (info2.length() > 0) {
                    item.info = new TextViewStyle(info2.toString());
                    item.info.maxLines = 3;
                }
                // The checkbox shows checked when the rule is not forbidden. Unchecking it marks
                // the rule forbidden and asks for the current page to reload.
                boolean activated = extra != null ? extra.forbidden : false;
                ExtraItemModel extraBadges = new ExtraItemModel();
                extraBadges.badge = new CheckBoxState(!activated,
                        new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton view, boolean toChecked) {
                                AdBlockManager.getInstance().setForbidden(rule, !toChecked);
                                EventBus.getInstance().publish("EVENT_RELOAD_CURRENT_PAGE");
                            }
                        });
                item.data = extraBadges;
                items.add(item);
            }
        }
        // Sorts by itemId in descending order; Collections.sort is stable, so equal ids keep their
        // insertion order.
        Collections.sort(items, new Comparator() {

            @Override
            public int compare(Object obj, Object obj2) {
                return compareItems((ListItem) obj, (ListItem) obj2);
            }

            public int compareItems(ListItem lhs, ListItem rhs) {
                if (lhs.itemId > rhs.itemId) {
                    return -1;
                }
                if (lhs.itemId < rhs.itemId) {
                    return 1;
                }
                return 0;
            }
        });
        final ItemGroup group = new ItemGroup(host.getHostActivity());
        group.setTitle2(title);
        ListItem item = new ListItem();
        item.title = new TextViewStyle(R.string.ho);
        item.title.textSize = 14;
        item.title.paintFlags = 32;
        ExtraItemModel extraBadges = new ExtraItemModel();
        // The header switch is checked when the domain is not whitelisted. Any toggle flips the
        // whitelist state, whatever the new checked value, then reloads the page and closes the
        // dialog.
        extraBadges.badge = new CheckBoxState(
                !AdBlockManager.getInstance().isWhitelisted(pageDomain),
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton view, boolean toChecked) {
                        if (AdBlockManager.getInstance().isWhitelisted(pageDomain)) {
                            AdBlockManager.getInstance().removeWhiteListDomain(pageDomain);
                        } else {
                            AdBlockManager.getInstance().addWhiteListDomain(pageDomain);
                        }
                        EventBus.getInstance().publish("EVENT_RELOAD_CURRENT_PAGE");
                        group.dismiss();
                    }
                });
        item.data = extraBadges;
        // The header is inserted after sorting so it always stays first, whatever the itemIds are.
        items.add(0, item);
        ListPickerItem picker = new ListPickerItem(items, DisplayUtils.dpToPx(300F));
        group.addItem(picker);
        // The remove button appears only when at least one custom rule added today was collected.
        // It passes a copy of that list to removeCustomRules, then closes the dialog and reloads
        // the page.
        if (myRules.size() > 0) {
            group.addItem(new ButtonItem(ResourceUtils.getString2(R.string.ji),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            List<Rule> list = new ArrayList<Rule>();
                            list.addAll(myRules);
                            AdBlockManager.getInstance().removeCustomRules(list);
                            group.dismiss();
                            EventBus.getInstance().publish("EVENT_RELOAD_CURRENT_PAGE");
                        }
                    }));
        }
        // When the custom filter list exists, a button opens its rule list filtered to this page's
        // domain.
        final FilterList customFilter = AdBlockManager.getInstance().findCustomFilter("filter://custom");
        if (customFilter != null) {
            group.addItem(new ButtonItem(ResourceUtils.getString2(R.string.op),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AdBlockRuleListFragment fragment = new AdBlockRuleListFragment();
                            fragment.subscription = customFilter;
                            fragment.domainFilter = pageDomain;
                            host.pushPage(fragment);
                            group.dismiss();
                        }
                    }));
        }
        group.show();
    }

    /**
     * Runs a script that passes the document's full outerHTML to DevelopJsInterface.showSource;
     * nothing happens without a tab.
     */
    public void showPageSource() {
        if (tab == null)
            return;
        tab.evaluateScript("window.DevelopJsInterface.showSource(document.documentElement.outerHTML);");
    }

}
