/*
 * Holds the browser's settings as process-wide static state, split across two storage paths. Most
 * options are public ConfigModel fields, each built from a string identifier and a default. The
 * methods below read and write either a private SharedPreferences file named "NAME_SETTING_CONFIG"
 * or the PreferenceStore helper. The private file is reached through a weakly held application
 * context that init sets. init must run before any method that goes through saveBoolean,
 * saveString, getBooleanSetting or getStringSetting, or those calls drop writes and return
 * defaults. Several getters cache their value in static fields, and each matching setter writes
 * the value, clears the cache and reloads it.
 */
package com.z28j.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.garralia.feel.StoragePaths;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.setting.config.ConfigModel;
import com.z28j.setting.config.CustomLocaleModel;
import com.z28j.setting.config.ForwardOptionModel;
import com.z28j.setting.config.FullScreenTypeModel;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.OpenIntentModel;
import com.z28j.setting.config.TextZoomModel;
import com.z28j.setting.config.UAModel;

import java.lang.ref.WeakReference;

/**
 * Every field and method here is static, so all values are shared across the whole process.
 */
public class BrowserSettings {

    // Models definition.
    public static final OpenIntentModel openIntent = new OpenIntentModel();

    /**
     * Each ConfigModel takes a string identifier, which is different for every field in this
     * class, and a default of its type parameter. Suffixed identifiers such as "_1" or "_V1" are
     * distinct strings from their unsuffixed forms, so treat every identifier as fixed text and
     * keep each one unique.
     */
    public static final ConfigModel<Boolean> miniMenu = new ConfigModel<>("MiniMenuModel_1", false);

    public static final ConfigModel<Boolean> searchHistory = new ConfigModel<>("SearchHistoryModel", true);

    /**
     * This and the other String models below start from a null default, so code using them should
     * expect null until a value is set.
     */
    public static final ConfigModel<String> crown = new ConfigModel<>("CrownModel", null);

    public static final ConfigModel<Boolean> autoSyncBookmarks = new ConfigModel<>("AutoSyncBookmarksModel", true);

    public static final ConfigModel<Boolean> toolkitQrScan = new ConfigModel<>("ToolkitQRScanModel", true);

    public static final ConfigModel<Boolean> toolkitAdMark = new ConfigModel<>("ToolkitADMarkModel_V1", true);

    public static final ConfigModel<Boolean> toolkitShare = new ConfigModel<>("ToolkitShareModel", true);

    public static final ConfigModel<Boolean> toolkitResource = new ConfigModel<>("ToolkitResourceModel", true);

    public static final ConfigModel<Boolean> toolkitAddHome = new ConfigModel<>("ToolkitAddHomeModel", true);

    public static final ConfigModel<Boolean> toolkitSkynet = new ConfigModel<>("ToolkitSkynetModel", true);

    public static final ConfigModel<Boolean> toolkitSiteSetting = new ConfigModel<>("ToolkitSiteSettingModel", true);

    public static final ConfigModel<Boolean> toolkitReader = new ConfigModel<>("ToolkitReaderModel", true);

    public static final ConfigModel<Boolean> toolkitTranslate = new ConfigModel<>("ToolkitTranslateModel", true);

    public static final ConfigModel<Boolean> toolkitPictureMode = new ConfigModel<>("ToolkitPictureModeModel", true);

    public static final ConfigModel<Boolean> toolkitFindInPage = new ConfigModel<>("ToolkitFindInPageModel", true);

    public static final ConfigModel<Boolean> toolkitSavePage = new ConfigModel<>("ToolkitSavePageModel", true);

    public static final ConfigModel<Boolean> toolkitViewSource = new ConfigModel<>("ToolkitViewSourceModel", true);

    public static final ConfigModel<Boolean> toolkitGenerateQrCode = new ConfigModel<>("ToolkitViewGenerateQRCodeModel", true);

    public static final ConfigModel<Boolean> toolkitForceScale = new ConfigModel<>("ToolkitViewForceScaleModel", true);

    public static final ConfigModel<Boolean> toolkitConsole = new ConfigModel<>("ToolkitViewConsoleModel", true);

    public static final ConfigModel<Boolean> toolkitDetectVideo = new ConfigModel<>("ToolkitViewDetectVideoModel", true);

    public static final ConfigModel<Boolean> toolkitQuickTs = new ConfigModel<>("ToolkitViewQuickTSModel", true);

    public static final ConfigModel<Boolean> toolkitNovel = new ConfigModel<>("ToolkitNovelModel", true);

    /**
     * Unlike every other toolkit entry above, this one starts disabled.
     */
    public static final ConfigModel<Boolean> toolkitAdBlock = new ConfigModel<>("ToolkitADBlockModel", false);

    public static final NoPictureModel noPicture = new NoPictureModel();

    public static final ConfigModel<Boolean> skynet = new ConfigModel<>("SkynetModel", false);

    /**
     * Both home grid cell width models start at 100; this class does not fix their unit or range.
     */
    public static final ConfigModel<Integer> homeGridCellWidth = new ConfigModel<>("HomeGridCellWidthModel", 100);

    public static final ConfigModel<Integer> homeGridCellWidthHor = new ConfigModel<>("HomeGridCellWidthHorModel", 100);

    public static final CustomLocaleModel customLocale = new CustomLocaleModel();

    public static final ConfigModel<Boolean> searchClipboard = new ConfigModel<>("SearchClipboardModel", true);

    /**
     * The reader text zoom starts at 120, unlike the 100 used by the grid width models.
     */
    public static final ConfigModel<Integer> readerTextZoom = new ConfigModel<>("ReaderTextZoomModel", 120);

    public static final ConfigModel<String> readerTheme = new ConfigModel<>("ReaderThemeModel", null);

    public static final ConfigModel<Integer> spMode = new ConfigModel<>("SPModel", 0);

    public static final ConfigModel<Boolean> showHomeMore = new ConfigModel<>("ShowHomeMoreModel", false);

    public static final ConfigModel<Boolean> fullScreen = new ConfigModel<>("IsFullScreen", false);

    public static final ConfigModel<Boolean> debugConsole = new ConfigModel<>("DebugConsoleModel", false);

    public static final ConfigModel<Integer> themeIndex = new ConfigModel<>("ThemeIndexModel", 0);

    public static final ConfigModel<Boolean> nightMode = new ConfigModel<>("NightModeModel", false);

    public static final ConfigModel<Boolean> shadowStatusBar = new ConfigModel<>("ShadowForStatusBar", false);

    public static final ConfigModel<Boolean> shadowNavigationBar = new ConfigModel<>("ShadowForNavigationBar", false);

    public static final ConfigModel<Boolean> showMultiWindowCount = new ConfigModel<>("ShowMultiWindowCount", true);

    /**
     * The ad block switch itself starts off, while showAdBlockTips just below starts on.
     */
    public static final ConfigModel<Boolean> adBlockOpen = new ConfigModel<>("KEY_ADBLOCK_OPEN_V1", false);

    public static final ConfigModel<Boolean> showAdBlockTips = new ConfigModel<>("ShowAdBlockTips", true);

    public static final ConfigModel<Boolean> showSslErrorAlert = new ConfigModel<>("ShowSslErrorAlert", true);

    public static final ConfigModel<Boolean> showSslErrorAlertDefaultOpen = new ConfigModel<>("ShowSslErrorAlertDefaultOpen", true);

    // Clear Private Data options.
    public static final ConfigModel<Boolean> clearWebCache = new ConfigModel<>("ClearWebCacheChecked", true);

    /**
     * Among the clear-private-data options, only clearWebCache is checked by default; this one and
     * the rest start unchecked.
     */
    public static final ConfigModel<Boolean> clearFormData = new ConfigModel<>("ClearFormDataChecked", false);

    public static final ConfigModel<Boolean> clearHistory = new ConfigModel<>("ClearHistoryChecked", false);

    public static final ConfigModel<Boolean> clearCookies = new ConfigModel<>("ClearCookiesChecked", false);

    public static final ConfigModel<Boolean> clearPassword = new ConfigModel<>("ClearPasswordChecked", false);

    public static final ConfigModel<Boolean> clearSearchHistory = new ConfigModel<>("ClearSearchHistoryChecked", false);

    public static final ConfigModel<Boolean> clearFilesCache = new ConfigModel<>("ClearFilesCacheChecked", false);

    // Browser settings options
    public static final ForwardOptionModel forwardOption = new ForwardOptionModel();

    public static final ConfigModel<Boolean> pageGesture = new ConfigModel<>("PageGesture", true);

    public static final ConfigModel<Boolean> autoDetectVideos = new ConfigModel<>("AutoDetectVideos", false);

    public static final ConfigModel<Boolean> pageTranslate = new ConfigModel<>("PageTranslate", false);

    public static final UAModel userAgent = new UAModel();

    public static final TextZoomModel textZoom = new TextZoomModel();

    public static final FullScreenTypeModel fullScreenType = new FullScreenTypeModel();

    public static final ConfigModel<Boolean> keepLastPage = new ConfigModel<>("KeepLastPage", true);

    public static final ConfigModel<Boolean> blockPopupWindow = new ConfigModel<>("BlockPopupWindow", true);

    public static final ConfigModel<Boolean> performanceMode = new ConfigModel<>("PerformanceMode", false);

    /**
     * Both consent flags start false, so they read as not accepted until something sets them.
     */
    public static final ConfigModel<Boolean> acceptedTerms = new ConfigModel<>("AcceptedTerms", false);

    public static final ConfigModel<Boolean> acceptedStatistics = new ConfigModel<>("AcceptedStatistics", false);

    public static final ConfigModel<String> siteSettingsConfig = new ConfigModel<>("SiteSettingsConfig", null);

    public static final ConfigModel<Boolean> noFootprint = new ConfigModel<Boolean>("KEY_NO_FOOTPRINT", false);

    /**
     * The default is written as the long literal 0l because autoboxing turns it into a Long; a
     * plain int 0 would box to Integer and not compile against ConfigModel<Long>.
     */
    public static final ConfigModel<Long> lastCheckCloudBookmarkTime = new ConfigModel<Long>("LastCheckCloudBookmarkTime", 0l);

    public static final ConfigModel<Boolean> openForceScale = new ConfigModel<Boolean>("OpenForceScale", false);

    public static final ConfigModel<Boolean> autoUpdateAdblockRules = new ConfigModel<Boolean>("AutoUpdateAdblockRules", false);

    public static final ConfigModel<Boolean> autoUpdateAdblockRulesOnlyWifi = new ConfigModel<Boolean>("AutoUpdateAdblockRulesOnlyWifi", true);

    public static final ConfigModel<Boolean> nightModeFollowSystem = new ConfigModel<Boolean>("NightModeFollowSystemModel", false);

    /**
     * The counter starts at 0, and the boolean quickTs switch just below starts false.
     */
    public static final ConfigModel<Integer> quickTsCount = new ConfigModel<Integer>("QuickTSC", 0);

    public static final ConfigModel<Boolean> quickTs = new ConfigModel<Boolean>("QuickTS", false);

    public static final ConfigModel<String> readerFont = new ConfigModel<String>("ReaderFont", null);

    // Cached values: -1 means not loaded yet, otherwise 1 for true and 0 for false.
    private static String cachedSearchEngine = null;
    /**
     * These int caches are tri-state: below zero means not read yet, 1 means true and 0 means
     * false. Each cache is reset only by its own setter in this class, so a write to the same key
     * made elsewhere is not seen while a cached value is held.
     */
    private static int cachedUseCustomSearch = -1;
    /**
     * Here null marks "not read yet", which is the same convention cachedSearchEngine uses.
     */
    private static String cachedCustomSearch = null;
    private static int cachedPagePullReload = -1;
    private static int cachedDoubleTabScroll = -1;
    private static int cachedImmersiveBrowsing = -1;
    private static int cachedShowIconTitle = -1;
    private static boolean mPendingChange = false;
    private static int cachedSpareFlag = -1;
    private static int cachedImageBrowseVolume = -1;
    private static int cachedReservedFlag = -1;
    private static int cachedHiddenIdentity = -1;
    private static int cachedDoNotTrack = -1;
    private static int cachedExtraFlag = -1;
    private static int cachedAuxFlag = -1;
    private static int cachedShowHttpsIcon = -1;

    /**
     * setImmersiveBrowsing sets this to true, and no method in this class sets it back to false.
     */
    private static boolean mImmersiveChanged = false;


    /**
     * Always returns false, whatever has been stored.
     */
    public static boolean isLegacyMode() {
        return false;
    }

    /**
     * Holding the application context weakly keeps this static field from pinning it. If the
     * reference was never set or has been cleared, the private-file helpers below fall back to
     * doing nothing or returning defaults.
     */
    private static WeakReference<Context> sAppContext;

    /**
     * Storing getApplicationContext means that passing an Activity still keeps only the
     * application context. Calling init again replaces the earlier reference.
     */
    public static void init(Context context) {
        sAppContext = new WeakReference<Context>(context.getApplicationContext());
    }

    /**
     * Returns without writing when key or value is null, when init has not run, or when the
     * context has been collected. commit writes synchronously on the calling thread, and its
     * boolean result is ignored.
     */
    private static void saveBoolean(String key, Boolean value) {
        if (key == null || value == null) {
            return;
        }
        if (sAppContext == null) {
            return;
        }
        Context cxt = sAppContext.get();
        if (cxt == null) {
            return;
        }
        // Each call reopens the same file by name; MODE_PRIVATE keeps the file readable only by
        // this app.
        SharedPreferences.Editor editor = cxt.getSharedPreferences("NAME_SETTING_CONFIG", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Uses the same guards as saveBoolean. Because a null value returns early, this helper cannot
     * clear a stored string.
     */
    private static void saveString(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        if (sAppContext == null) {
            return;
        }
        Context cxt = sAppContext.get();
        if (cxt == null) {
            return;
        }
        SharedPreferences.Editor editor = cxt.getSharedPreferences("NAME_SETTING_CONFIG", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the caller's default when key is null or no context is available, so before init
     * every getter built on this reports its default.
     */
    private static boolean getBooleanSetting(String key, boolean defalutVaule) {
        if (key == null) {
            return defalutVaule;
        }
        if (sAppContext == null) {
            return defalutVaule;
        }
        Context cxt = sAppContext.get();
        if (cxt == null) {
            return defalutVaule;
        }
        return cxt.getSharedPreferences("NAME_SETTING_CONFIG", Context.MODE_PRIVATE).getBoolean(key, defalutVaule);
    }

    /**
     * Uses the same fallback as getBooleanSetting. With a null default, a missing entry also
     * yields null.
     */
    private static String getStringSetting(String key, String defalutValue) {
        if (key == null) {
            return defalutValue;
        }
        if (sAppContext == null) {
            return defalutValue;
        }
        Context cxt = sAppContext.get();
        if (cxt == null) {
            return defalutValue;
        }
        return cxt.getSharedPreferences("NAME_SETTING_CONFIG", Context.MODE_PRIVATE).getString(key, defalutValue);
    }

    /**
     * Stored in the private file rather than PreferenceStore, so the write is dropped if init has
     * not run.
     */
    public static void setInstallApkAutomatically(boolean flag) {
        saveBoolean("KEY_InstallApkAutomatically", flag);
    }

    /**
     * Reads true when nothing is stored or before init.
     */
    public static boolean isInstallApkAutomatically() {
        return getBooleanSetting("KEY_InstallApkAutomatically", true);
    }

    /**
     * Goes through PreferenceStore; this class has no matching getter for the key.
     */
    public static void setLastClosed(boolean open) {
        PreferenceStore.putBoolean("KEY_LAST_CLOSED", open);
    }

    public static void setAddressBarMode(int mode) {
        PreferenceStore.putInt("KEY_AddessBarMode", mode);
    }

    /**
     * When nothing is stored, the mode comes from StoragePaths.readMode.
     */
    public static int getAddressBarMode() {
        return PreferenceStore.getInt("KEY_AddessBarMode", StoragePaths.readMode);
    }

    /**
     * Indices 0 to 4 map to five resource strings fetched through ResourceUtils.getString2. Any
     * other index, for example 5 or -1, falls back to the same string as index 0.
     */
    public static String getMenuTitle(int index) {
        String title;
        switch (index) {
            case 0:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.el);
                break;
            case 1:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.em);
                break;
            case 2:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.ek);
                break;
            case 3:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.en);
                break;
            case 4:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.cm);
                break;
            default:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.el);
                break;
        }
        return title;
    }

    public static void setRenderingMode(int mode) {
        PreferenceStore.putInt("KEY_RenderingMode", mode);
    }

    public static int getRenderingMode() {
        // Reads 0 when no rendering mode has been stored.
        return PreferenceStore.getInt("KEY_RenderingMode", 0);
    }

    /**
     * Pairs with getDownloadLocation, which reads the same key.
     */
    public static void setDownloadLocation(String downloadLocation) {
        PreferenceStore.putString("KEY_CUSTOM_DOWNLOAD_LOCATION", downloadLocation);
    }

    /**
     * Image protection counts as on when nothing is stored.
     */
    public static boolean isProtectImages() {
        return PreferenceStore.getBoolean("KEY_ProtectImages", true);
    }

    /**
     * The suffix depends on isProtectImages. With nothing stored, protection is on and the first
     * suffix is returned; storing false under KEY_ProtectImages gives ".jpg".
     */
    public static String getImageExtension() {
        if (isProtectImages()) {
            return ".jpfg";
        }
        return ".jpg";
    }

    /**
     * Types 0 to 2 map to three resource strings. Any other type, for example 3, falls back to the
     * type-0 string.
     */
    public static String getOpenIntentTitle(int type) {
        String title;
        switch (type) {
            case 0:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.a);
                break;
            case 1:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.b);
                break;
            case 2:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.c);
                break;
            default:
                title = ResourceUtils.getString2(com.garralia.feel.R.string.a);
                break;
        }
        return title;
    }

    /**
     * The caller supplies the fallback, so an unset location returns whatever default that caller
     * passes.
     */
    public static String getDownloadLocation(final String defaultDownloadLocation) {
        return PreferenceStore.getString("KEY_CUSTOM_DOWNLOAD_LOCATION", defaultDownloadLocation);
    }

    /**
     * Written to the private file through saveString. A null engine is not written, so the
     * previously stored value stays in place.
     */
    public static void setSearchEngine(final String searchEngine) {
        saveString("KEY_SEARCH_ENGINE_SELECTED", searchEngine);
        // Clearing the cache makes the next getSearchEngine call read the file again.
        cachedSearchEngine = null;
        isPagePullReload();
    }

    /**
     * Null means both "not loaded" and "nothing stored". While no engine is saved, or before init,
     * every call reads storage again instead of using the cache.
     */
    public static String getSearchEngine() {
        if (cachedSearchEngine == null) {
            cachedSearchEngine = getStringSetting("KEY_SEARCH_ENGINE_SELECTED", null);
        }
        return cachedSearchEngine;
    }

    /**
     * Before init, the write is dropped and the reload that follows caches false.
     */
    public static void setUseCustomSearch(final boolean useCustomSearch) {
        saveBoolean("KEY_USE_CUSTOM_SEARCH", useCustomSearch);
        cachedUseCustomSearch = -1;
        isUseCustomSearch();
    }

    /**
     * Example: the first call finds nothing stored, caches 0 and returns false; later calls return
     * false without touching storage until setUseCustomSearch resets the cache to -1.
     */
    public static boolean isUseCustomSearch() {
        if (cachedUseCustomSearch < 0) {
            cachedUseCustomSearch = getBooleanSetting("KEY_USE_CUSTOM_SEARCH", false) ? 1 : 0;
        }
        return cachedUseCustomSearch > 0;
    }

    /**
     * Uses PreferenceStore, so it does not depend on init.
     */
    public static void setCustomSearch(final String customSearch) {
        PreferenceStore.putString("KEY_CUSTOM_SEARCH", customSearch);
        cachedCustomSearch = null;
        getCustomSearch();
    }

    /**
     * The default is a URL template containing %s. Whatever PreferenceStore returns is cached, and
     * a null result would be read again on the next call.
     */
    public static String getCustomSearch() {
        if (cachedCustomSearch == null) {
            cachedCustomSearch = PreferenceStore.getString("KEY_CUSTOM_SEARCH", "https://www.google.com/#q=%s");
        }
        return cachedCustomSearch;
    }

    /**
     * Writes first, marks the cache unread, then calls the getter so the cache holds the stored
     * value right away.
     */
    public static void setPagePullReload(final boolean pagePullReload) {
        PreferenceStore.putBoolean("KEY_PAGE_PULL_RELOAD", pagePullReload);
        cachedPagePullReload = -1;
        isPagePullReload();
    }

    /**
     * Example: with nothing stored, the first call reads the default true, caches 1 and returns
     * true; later calls skip PreferenceStore.
     */
    public static boolean isPagePullReload() {
        if (cachedPagePullReload < 0) {
            cachedPagePullReload = PreferenceStore.getBoolean("KEY_PAGE_PULL_RELOAD", true) ? 1 : 0;
        }
        return cachedPagePullReload > 0;
    }

    /**
     * Follows the same write, reset and reload order as setPagePullReload.
     */
    public static void setDoubleTabScroll(final boolean doubleTabScroll) {
        PreferenceStore.putBoolean("KEY_DOUBLE_TAB_SCROLL", doubleTabScroll);
        cachedDoubleTabScroll = -1;
        isDoubleTabScroll();
    }

    /**
     * Defaults to false when nothing is stored.
     */
    public static boolean isDoubleTabScroll() {
        if (cachedDoubleTabScroll < 0) {
            cachedDoubleTabScroll = PreferenceStore.getBoolean("KEY_DOUBLE_TAB_SCROLL", false) ? 1 : 0;
        }
        return cachedDoubleTabScroll > 0;
    }

    /**
     * The change flag is raised only after the cache has been refreshed with the new value.
     */
    public static void setImmersiveBrowsing(final boolean immersiveBrowsing) {
        PreferenceStore.putBoolean("KEY_ImmersiveBrowsing", immersiveBrowsing);
        cachedImmersiveBrowsing = -1;
        isImmersiveBrowsing();
        mImmersiveChanged = true;
    }

    /**
     * Immersive browsing counts as on when nothing is stored.
     */
    public static boolean isImmersiveBrowsing() {
        if (cachedImmersiveBrowsing < 0) {
            cachedImmersiveBrowsing = PreferenceStore.getBoolean("KEY_ImmersiveBrowsing", true) ? 1 : 0;
        }
        return cachedImmersiveBrowsing > 0;
    }

    /**
     * Same write, reset and reload order as the other cached setters.
     */
    public static void setShowIconTitle(final boolean showIconTitle) {
        PreferenceStore.putBoolean("KEY_SHOW_ICON_TITLE", showIconTitle);
        cachedShowIconTitle = -1;
        isShowIconTitle();
    }

    public static boolean isShowIconTitle() {
        if (cachedShowIconTitle < 0) {
            cachedShowIconTitle = PreferenceStore.getBoolean("KEY_SHOW_ICON_TITLE", true) ? 1 : 0;
        }
        return cachedShowIconTitle > 0;
    }

    /**
     * No setter in this class resets this cache, so the first value read is kept for the life of
     * the process.
     */
    public static boolean isImageBrowseVolumeEnabled() {
        if (cachedImageBrowseVolume < 0) {
            cachedImageBrowseVolume = PreferenceStore.getBoolean("KEY_IMAGE_BROWSE_VOLUME_ENABLE", true) ? 1 : 0;
        }
        return cachedImageBrowseVolume > 0;
    }

    /**
     * Writes through PreferenceStore, then refreshes the cache so isHiddenIdentity reflects the
     * new value at once.
     */
    public static void setHiddenIdentity(final boolean hiddenIdentity) {
        PreferenceStore.putBoolean("KEY_HIDDEN_IDENTITY", hiddenIdentity);
        cachedHiddenIdentity = -1;
        isHiddenIdentity();
    }

    /**
     * Reads false when nothing is stored.
     */
    public static boolean isHiddenIdentity() {
        if (cachedHiddenIdentity < 0) {
            cachedHiddenIdentity = PreferenceStore.getBoolean("KEY_HIDDEN_IDENTITY", false) ? 1 : 0;
        }
        return cachedHiddenIdentity > 0;
    }

    /**
     * Same pattern: store the flag, mark the cache unread, then reload it.
     */
    public static void setDoNotTrack(final boolean dnt) {
        PreferenceStore.putBoolean("KEY_DO_NOT_TRACK", dnt);
        cachedDoNotTrack = -1;
        isDoNotTrack();
    }

    /**
     * Do-not-track is off when nothing is stored.
     */
    public static boolean isDoNotTrack() {
        if (cachedDoNotTrack < 0) {
            cachedDoNotTrack = PreferenceStore.getBoolean("KEY_DO_NOT_TRACK", false) ? 1 : 0;
        }
        return cachedDoNotTrack > 0;
    }

    /**
     * Stores the flag, then reloads cachedShowHttpsIcon so it matches the stored value.
     */
    public static void setShowHttpsIcon(final boolean showHttpsIcon) {
        PreferenceStore.putBoolean("KEY_SHOW_HTTPS_ICON", showHttpsIcon);
        cachedShowHttpsIcon = -1;
        isShowHttpsIcon();
    }

    /**
     * The HTTPS icon is shown by default when nothing is stored.
     */
    public static boolean isShowHttpsIcon() {
        if (cachedShowHttpsIcon < 0) {
            cachedShowHttpsIcon = PreferenceStore.getBoolean("KEY_SHOW_HTTPS_ICON", true) ? 1 : 0;
        }
        return cachedShowHttpsIcon > 0;
    }
}
