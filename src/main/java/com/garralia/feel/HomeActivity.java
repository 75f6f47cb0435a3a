package com.garralia.feel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;

import com.meltera.search.SearchPageRouter;
import com.z28j.account.AccountManager;
import com.z28j.deeplink.AbpLinkHandler;
import com.z28j.deeplink.HttpsLinkHandler;
import com.z28j.deeplink.LinkDispatcher;
import com.z28j.deeplink.MagsiteLinkHandler;
import com.z28j.deeplink.SqLinkHandler;
import com.z28j.feel.player.FullScreenManager;
import com.z28j.mango.config.ConfigManager;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.KeyboardWatcher;
import com.z28j.network.NetworkChangeReceiver;
import com.z28j.setting.BrowserSettings;

import java.util.Locale;

/**
 * Home screen: hosts HomeFragment, shows the first-run terms and starts the online config load and
 * the start-up tasks.
 */
public class HomeActivity extends FrameActivity {

    private static final String TAG = "HomeActivity";

    private static final long CONFIG_TIMEOUT_MS = 15000;

    /**
     * Token under which OnlineConfigListener schedules its result task. ConfigTimeoutRunnable
     * returns early when it is null.
     */
    CancelToken configTask = new CancelToken();
    private boolean isPaused = false;
    /**
     * May be null. DisclaimerCloseListener checks it before applying the theme.
     */
    HomeFragment tabManager;

    private NetworkChangeReceiver homeWebController;
    private LinkDispatcher mOverlayMenu;

    private EventListener onConfigChangeListener = new EventListener() {
        @Override
        public void onEvent(String topic, Object payload) {
            HomeActivity.this.onConfigChanged();
        }
    };

    /**
     * Ignores every event.
     */
    private EventListener emptyListener = new EventListener() {
        @Override
        public void onEvent(String topic, Object payload) {
        }
    };

    /**
     * Reset to null by DisclaimerCloseListener once the disclaimer is closed.
     */
    DisclaimerView guideOverlay = null;

    /**
     * Safe to call twice (finish and onDestroy): the receiver is unregistered only once.
     */
    private void releaseResources() {
        if (homeWebController != null) {
            unregisterReceiver(homeWebController);
            homeWebController = null;
        }
        onConfigChangeListener.disable();
        emptyListener.disable();
        if (configTask != null) {
            configTask.cancel();
            configTask = null;
        }
        ConfigManager.getInstance().clearListener();
    }

    private void initViews() {
        lightStatusBar = BrowserSettings.shadowStatusBar.getValue();
        lightNavBar = BrowserSettings.shadowNavigationBar.getValue();
        setFullScreen(BrowserSettings.fullScreen.getValue());
        // HomeFragment listens to EVENT_KEYBOARD_HIDE_SHOW, which only the watcher sends.
        KeyboardWatcher.install(this);
        refreshTheme();
    }

    /**
     * Until the terms are accepted, the disclaimer covers the whole frame.
     */
    private void initOverlay() {
        if (!BrowserSettings.acceptedTerms.getValue()) {
            guideOverlay = new DisclaimerView(this);
            guideOverlay.setListener(new DisclaimerCloseListener(this, rootView));
            rootView.addView(guideOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Runs on the UI thread once the online config has been applied and no URL was passed in.
     */
    final void loadInitialPage() {
        if (tabManager != null) {
            tabManager.refreshNavState();
        }
    }

    /**
     * The home page builds its own menus (HomeFragment.createTopView, MainPanelController).
     */
    private void initMenus() {
    }

    /**
     * Called from the config thread after loadFinishPercent changed.
     */
    final void refreshLayout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabManager != null && tabManager.getWebBrowser() != null) {
                    tabManager.getWebBrowser().updateControlBarHeight();
                }
            }
        });
    }

    private void registerListeners() {
        homeWebController = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(homeWebController, filter);
        EventBus.getInstance().subscribe("EVENT_RENDERING_CHANGE", onConfigChangeListener);
        EventBus.getInstance().subscribe("EVENT_NETWORK_CHANGED", emptyListener);
    }

    /**
     * The online config is fetched on ConfigManager's own thread; ConfigTimeoutRunnable reports it
     * when nothing has arrived in time.
     */
    private void startServices() {
        ConfigManager.getInstance().setListener(new OnlineConfigListener(this, getIntent().getDataString()));
        ConfigManager.getInstance().readDataAsync(false, AppContext.isDebugMode());
        AppContext.postToUiDelayed(new ConfigTimeoutRunnable(this), CONFIG_TIMEOUT_MS);
        TaskScheduler.submit(new DeleteOldHistoryTask(this));
        TaskScheduler.submit(new CookieSyncTask(this));
        if (AccountManager.getInstance().isLoggedIn() && BrowserSettings.autoSyncBookmarks.getValue()) {
            TaskScheduler.submit(new BookmarkSyncTask(this));
        }
    }

    /**
     * Render filter changed in the settings: the window gets the new style.
     */
    private void onConfigChanged() {
        applyThemeToWindow();
    }

    @Override
    public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabManager = new HomeFragment();
        return tabManager;
    }

    /**
     * Created on first use with the abp, subscribe, magsite, sq and search handlers.
     */
    public LinkDispatcher getLinkDispatcher() {
        if (mOverlayMenu == null) {
            mOverlayMenu = new LinkDispatcher(this);
            mOverlayMenu.register(AbpLinkHandler.class);
            mOverlayMenu.register(HttpsLinkHandler.class);
            mOverlayMenu.register(MagsiteLinkHandler.class);
            mOverlayMenu.register(SqLinkHandler.class);
            mOverlayMenu.register(SearchPageRouter.class);
        }
        return mOverlayMenu;
    }

    @Override
    protected Locale getLocale(Context context) {
        String localeName = BrowserSettings.customLocale.getLocaleString(context);
        if (localeName != null) {
            return new Locale(localeName);
        }
        return super.getLocale(context);
    }

    /**
     * Rebuilds the home screen, e.g. after the language changed.
     */
    public void refresh() {
        recreate();
    }

    @Override
    public void finish() {
        releaseResources();
        super.finish();
    }

    @Override
    public void onButtonClick(View view) {
        if (tabManager != null) {
            tabManager.onButtonClick(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EventBus.getInstance().publish("EVENT_CONFIGURATION_CHANGED");
        FullScreenManager.getInstance().refresh();
    }

    /**
     * The launch intent reaches the home page in HomeFragment.onViewReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initMenus();
        initOverlay();
        registerListeners();
        startServices();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * While the disclaimer is shown, keys go to it first (closing its link overlay) and back leaves
     * the app.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (FullScreenManager.getInstance().onKeyDown(keyCode, event)) {
            return true;
        }
        if (guideOverlay != null) {
            if (guideOverlay.onKeyDown(keyCode, event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * PageNavigator intents push their page; VIEW and WEB_SEARCH go to the home page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if ("com.z28j.mango.intent.action.openpage".equals(intent.getAction())) {
            openPageFromIntent(intent);
        } else if (tabManager != null) {
            tabManager.handleIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
