/*
 * Application start-up: onCreate initialises the shared context, settings, cookies, storage paths,
 * fonts, the page registry and databases, then logs and reports how long that took. After that it
 * wires magsite link routing, permission labels, RPC and the saved web tabs, and sets the theme
 * last in startupTasks. Most steps read BrowserSettings, so BrowserSettings.init has to come
 * before them.
 */
package com.garralia.feel;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.z28j.common.ChannelFlag;
import com.z28j.common.DatabaseManager;
import com.z28j.common.FontManager;
import com.meltera.downloader.DownloaderFragment;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.feel.magsite.MagSiteFragment;
import com.z28j.feel.mark.MarkFragment;
import com.meltera.search.SearchFragment;
import com.z28j.feel.webapp.WebAppHomeFragment;
import com.meltera.webtab.WebTabManager;
import com.app.feel.webview.ReaderWebFragment;
import com.app.feel.webview.SingleWebFragment;
import com.z28j.filebrowser.FileListFragment;
import com.z28j.magsite.cache.AppLinkRouter;
import com.z28j.magsite.cache.CenterIndexLoader;
import com.z28j.mango.base.BaseApplication;
import com.z28j.mango.frame.PageNavigator;
import com.z28j.mango.frame.PageRegistry;
import com.z28j.mango.permission.PermissionLabels;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.photobrowser.ImageBrowserFragment;
import com.z28j.rpc.RpcManager;
import com.z28j.setting.BrowserSettings;
import com.z28j.theme.ThemeFragment;

import java.util.Locale;

public class MainApplication extends BaseApplication {

    private static final String TAG = "MainApplication";

    /**
     * Set when the application object is constructed, before onCreate, so the start-up cost below
     * counts from construction.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Sets ThemeManager.customThemeActive from the system dark mode when nightModeFollowSystem is
     * on, and otherwise from the stored nightMode value, then applies the default custom theme or
     * resets the theme to match.
     */
    public static void initSyncMode() {
        ThemeManager.customThemeActive = BrowserSettings.nightModeFollowSystem.getValue(false)
                ? AppContext.isDarkMode() : BrowserSettings.nightMode.getValue();

        if (ThemeManager.customThemeActive) {
            ThemeManager.applyCustomTheme(com.z28j.theme.ThemeManager.getDefaultTheme());
        } else {
            ThemeManager.resetTheme();
        }
    }

    /**
     * Any URL the app link router reports opens a MagSiteFragment from the current page, with the
     * URL under the "magsite" bundle key; the default centre index is then loaded from the
     * half-year config path.
     */
    private void initMagsiteCenters() {
        AppLinkRouter.getInstance().setListener(new AppLinkRouter.UrlListener() {
            @Override
            public void onUrl(String magSiteUrl) {
                Bundle bundle = new Bundle();
                bundle.putString("magsite", magSiteUrl);
                PageNavigator.startPageFromCurrent(MagSiteFragment.class, bundle);
            }
        });

        CenterIndexLoader.getInstance().loadDefaultCenters("root/half_year_update/magsite_centers");
    }

    private void registerManagers() {
        // If registering any page throws, the error is logged and the remaining registrations in
        // this block are skipped, but start-up continues.
        try {
            PageRegistry.register(DownloaderFragment.class);
            PageRegistry.register(SearchFragment.class);
            PageRegistry.register(ImageBrowserFragment.class);
            PageRegistry.register(MagSiteFragment.class);
            PageRegistry.register(FileListFragment.class);
            PageRegistry.register(ReaderWebFragment.class);
            PageRegistry.register(MarkFragment.class);
            PageRegistry.register(HistoryFragment.class);
            PageRegistry.register(WebAppHomeFragment.class);
            PageRegistry.register(ThemeFragment.class);
            PageRegistry.register(SingleWebFragment.class);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The stored theme is applied first, then night mode may replace it, and the rendering style
     * is set last.
     */
    private void startupTasks() {
        com.z28j.theme.ThemeManager.applyTheme(com.z28j.theme.ThemeManager.getCurrentTheme(), false);
        initSyncMode();
        ThemeManager.setThemeStyle(BrowserSettings.getRenderingMode());
    }

    /**
     * Attaches a readable label to each of three permissions; nothing is requested from the user
     * here.
     */
    private void requestPermissions() {
        PermissionLabels.addLabel(Manifest.permission.WRITE_EXTERNAL_STORAGE, ResourceUtils.getString(R.string.vd));
        PermissionLabels.addLabel(Manifest.permission.CAMERA, ResourceUtils.getString(R.string.vb));
        PermissionLabels.addLabel(Manifest.permission.REQUEST_INSTALL_PACKAGES, ResourceUtils.getString(R.string.vc));
    }

    @Override
    protected Locale getLocale(Context context) {
        // A stored custom locale string, when present, becomes the language of a new Locale;
        // otherwise the base class decides.
        String localeName = BrowserSettings.customLocale.getLocaleString(context);
        if (localeName != null) {
            return new Locale(localeName);
        }

        return super.getLocale(context);
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this,
                this, "SQBrowser", getResources().getString(R.string.hk));
        ChannelFlag.initChannel(this);
        // Settings have to be initialised before the crash-catch flag and the later steps read
        // them.
        BrowserSettings.init(this);
        CookieSyncManager.createInstance(this);
        AppContext.setCrashCatchEnabled(BrowserSettings.acceptedStatistics.getValue().booleanValue());
        StoragePaths.refreshPaths(this);
        FontManager.ensureFontDir();
        registerManagers();
        DatabaseManager.initDatabases(this);
        // Cost is reported in whole seconds by integer division, so 1,800 ms is sent as "1".
        long cost = System.currentTimeMillis() - getStartTime();
        AnalyticsUtils.newEvent("MainApplicationStart")
                .addParam("cost_time_s", String.valueOf(cost / 1000L)).send();
        FontUtils.setFontEnabled(BrowserSettings.isLegacyMode());
        // This second reading includes the analytics call, so it can be slightly larger than the
        // reported cost.
        LogUtils.info(TAG, "Start Application Cost "
                + (System.currentTimeMillis() - getStartTime()) + "ms");
        initMagsiteCenters();
        AppLinkRouter.getInstance().loadInstalled();

        requestPermissions();

        RpcManager.initialize();

        initWebTabs();
        startupTasks();
    }

    private void initWebTabs()
    {
        try {
            // When the keep-last-page setting is off, saved tabs are deleted at every start; any
            // Throwable from this is swallowed, so start-up still reaches startupTasks.
            if (!BrowserSettings.keepLastPage.getValue().booleanValue()) {
                WebTabManager.getInstance().deleteTabs(false);
            }
        } catch (Throwable e) {
        }
    }

}
