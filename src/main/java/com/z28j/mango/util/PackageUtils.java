/*
 * Wraps PackageManager lookups for this app and for other installed packages, and launches
 * activities, the app store and the settings screen. Most lookups go through getPackageInfo and
 * getPackageManager, which read AppContext's context and return null instead of throwing. Manifest
 * meta-data supplies the channel, icon type and main type; the install channel and
 * installed-package flags are persisted in PreferenceStore, and the two channel tests cache their
 * answer in static fields. replaceTokens fills URL placeholders from these values, and launches go
 * through IntentUtils.startActivitySafely, whose result is returned or turned into a toast.
 */
package com.z28j.mango.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.z28j.mango.R2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageUtils {
    /**
     * Log tag for the app list built in toAppInfos.
     */
    private static final String TAG = "ag";

    /**
     * Synchronized with getPackageManager on the class lock; a missing package or any other
     * failure returns null.
     */
    public static synchronized PackageInfo getPackageInfo(String appPkgName, int flags) {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        try {
            final PackageManager pm = PackageUtils.getPackageManager();
            if (pm != null) {
                return pm.getPackageInfo(appPkgName, flags);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static synchronized PackageManager getPackageManager() {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager();
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * A version name "1.2.0" becomes "V1.2.0"; an unavailable one becomes the empty string rather
     * than null.
     */
    public static String getVersionNameWithPrefix(Context context) {
        String versionName = null;
        try {
            PackageInfo pi = getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Throwable e) {
        }
        if (versionName == null) {
            versionName = "";
        } else {
            versionName = "V" + versionName;
        }
        return versionName;
    }

    /**
     * Reads the key from this app's manifest meta-data and converts whatever type is stored to
     * text, so an integer 30190 comes back as "30190". Returns null for a null context, an empty
     * key or an absent entry.
     */
    public static String getMetaData(Context context, String key) {
        String value = null;
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = PackageUtils.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null && appInfo.metaData != null) {
                        Object object = appInfo.metaData.get(key);
                        if (object != null) {
                            value = String.valueOf(object);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.logException(e);
            }
        }

        return value;
    }

    /**
     * @param intent Intent
     * @return null when there is no context, intent or package manager
     */
    public static List<ResolveInfo> queryActivities(Intent intent) {
        Context context = AppContext.getContext();
        if (context == null || intent == null) {
            return null;
        }
        PackageManager pm = PackageUtils.getPackageManager();
        if (pm == null) {
            return null;
        }
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        return apps;
    }

    /**
     * @param list List<ResolveInfo>
     * @return null when there is no context, list or package manager
     */
    public static List<AppInfo2> toAppInfos(List<ResolveInfo> list) {
        Context context = AppContext.getContext();
        if (context == null) {
            return null;
        }
        List<AppInfo2> infos = new ArrayList<PackageUtils.AppInfo2>();
        PackageManager pm = PackageUtils.getPackageManager();
        if (list == null || pm == null) {
            return null;
        }

        // Keeps the input order, producing one AppInfo2 per ResolveInfo with label and icon loaded
        // through the package manager, and logs each entry.
        for (ResolveInfo ri : list) {
            AppInfo2 ai = new AppInfo2();
            ai.packageName = ri.activityInfo.packageName;
            ai.className = ri.activityInfo.name;
            CharSequence label = ri.loadLabel(pm);
            ai.label = label.toString();
            ai.icon = ri.loadIcon(pm);
            LogUtils.info(TAG, "mAppName=" + ai.label);
            LogUtils.info(TAG, "mAppPkgName=" + ai.packageName);
            LogUtils.info(TAG, "mAppLauncherClassName=" + ai.className);
            infos.add(ai);
        }
        return infos;
    }

    /**
     * Launch App
     *
     * @param ai     PackageUtils.AppInfo2
     * @param shareI Intent
     */
    public static void launchApp(PackageUtils.AppInfo2 ai, Intent shareI) {
        if (shareI == null) {
            return;
        }
        // Changes the caller's intent in place, adding the new-task flag and pinning it to the
        // chosen component. A failed start is reported as "shareToAppError" and shown as a
        // share-error toast.
        shareI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareI.setComponent(new ComponentName(ai.packageName, ai.className));

        try {
            boolean isStarted = IntentUtils.startActivitySafely(shareI);
            if (!isStarted) {
                AnalyticsUtils.reportErrorEvent("shareToAppError");
                ToastUtils.showShortResToast(R2.String.ShareError);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * @param pakageName , 包名
     */
    public static void openMarket(String pakageName) {
        try {
            // The market scheme opens the store listing for the package; if no activity starts, or
            // anything throws, a no-market toast is shown.
            String url = "market://details?id=" + pakageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean isStarted = IntentUtils.startActivitySafely(intent);
            if (!isStarted) {
                ToastUtils.showShortResToast(R2.String.NoMarket);
            }
        } catch (Throwable e) {
            ToastUtils.showShortResToast(R2.String.NoMarket);
        }
    }

    public static String getPackageName() {
        // Returns "" instead of null when no context is available.
        Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        // Unlike getVersionNameWithPrefix, returns the raw name, and null when it is unavailable.
        String versionName = null;
        try {
            PackageInfo pi = getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                versionName = pi.versionName;
            }
        } catch (Throwable e) {
        }
        return versionName;
    }

    /**
     * Only positive results are stored. isPackageInstalled checks a stored true again and
     * clears it when the package is gone.
     */
    public static boolean checkInstalled(String packageName) {
        try {
            if (AppContext.getContext() == null) {
                return false;
            }
            PackageInfo packageinfo = getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageinfo != null) {
                // Records only a positive result, under "INSTALLED_PKG_FMT_" plus the package
                // name, the same key isPackageInstalled reads and clears.
                PreferenceStore.putBoolean(String.format("INSTALLED_PKG_FMT_%s", packageName), true);
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }


    public static int getVersionCode() {
        // Returns 0 when no context or package info is available.
        Context context = AppContext.getContext();
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo packageinfo = getPackageInfo(context.getPackageName(), 0);
            if (packageinfo != null) {
                return (int) packageinfo.versionCode;
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Gets the install channel
     *
     * @param context context
     * @return String
     */
    public static String getInstallChannel(Context context) {
        if (context == null) {
            return null;
        }
        // The first non-null channel found is saved under "APP_CHANNEL" and returned from then on,
        // even if the manifest value later differs. A missing channel is not saved, so it is
        // looked up again on the next call, and "" is returned.
        String channel = PreferenceStore.getString("APP_CHANNEL", null);
        if (channel == null) {
            channel = PackageUtils.getRealChannel(context);
            if (null != channel) {
                PreferenceStore.putString("APP_CHANNEL", channel);
            }
        }
        if (channel == null) {
            return "";
        }
        return channel;
    }

    /**
     * 判断包名对应的软件是否安装
     *
     * @param packageName String
     */
    public static boolean isPackageInstalled(String packageName) {
        // A stored true is checked again, and a package removed since then has its flag reset to
        // false. A stored false or absent flag goes straight to checkInstalled, which may store
        // true, so every answer comes from a live lookup.
        boolean isInstalled = PreferenceStore.getBoolean(String.format("INSTALLED_PKG_FMT_%s", packageName), false);
        if (isInstalled) {
            if (checkInstalled(packageName)) {
                return true;
            }
            PreferenceStore.putBoolean(String.format("INSTALLED_PKG_FMT_%s", packageName), false);
            return false;
        }
        return checkInstalled(packageName);
    }

    /**
     * Gets the real channel.
     *
     * @param context context
     * @return String
     */
    public static String getRealChannel(Context context) {
        if (context == null) {
            return null;
        }
        // Reads the "APP_CHANNEL" manifest meta-data through the application context, with no
        // caching here.
        return getMetaData(context.getApplicationContext(), "APP_CHANNEL");
    }

    /**
     * 是否为30190渠道
     *
     * @return true if is channel 30190 or false
     */
    public static boolean isChannel30190() {
        // Resolved once per process; the Boolean stays null until the first call, and a missing
        // channel caches false.
        if (isChannel30190Cache == null) {
            String realChannel = getRealChannel(AppContext.getContext());
            isChannel30190Cache = (realChannel != null && realChannel.equals("30190"));
        }
        return isChannel30190Cache;
    }

    private static Boolean isChannel30190Cache;

    /**
     * 启动包名对应的程序
     *
     * @param pkgName 包名
     * @return true if start successful
     */
    public static boolean launchPackage(String pkgName) {
        // Requires a current activity before trying the package's launch intent.
        if (AppContext.getCurrentActivity() == null) {
            return false;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            PackageManager packageManager = PackageUtils.getPackageManager();
            if (packageManager == null) {
                return false;
            }
            final Intent localIntent = packageManager
                    .getLaunchIntentForPackage(pkgName);
            return IntentUtils.startActivitySafely(localIntent);
        } catch (Throwable e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * 获取图标提供方的类型
     *
     * @param context Context
     * @return IconType
     */
    public static String getIconType(Context context) {
        if (context == null) {
            return null;
        }
        return getMetaData(context.getApplicationContext(), "ICON_TYPE");
    }

    /**
     * 是否为30400渠道
     *
     * @return true if is channel 30400 or false
     */
    public static boolean isChannel30400() {
        // Same one-time caching as isChannel30190, for channel "30400".
        if (isChannel30400Cache == null) {
            String realChannel = getRealChannel(AppContext.getContext());
            isChannel30400Cache = (realChannel != null && realChannel.equals("30400"));
        }
        return isChannel30400Cache;
    }

    private static Boolean isChannel30400Cache;

    /**
     * 启动包名对应的程序
     *
     * @param pkgName 包名
     * @return true if start successful
     */
    public static boolean launchPackageMain(String pkgName) {
        Context context = AppContext.getContext();
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            PackageInfo pi = getPackageInfo(pkgName, 0);
            if (pi == null) {
                return false;
            }

            // Builds a launcher query limited to the package, then starts the first activity the
            // package manager returns.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            resolveIntent.setPackage(pi.packageName);
            PackageManager pManager = PackageUtils.getPackageManager();
            if (pManager == null) {
                return false;
            }
            List<ResolveInfo> apps = pManager.queryIntentActivities(resolveIntent, 0);

            if (apps == null) {
                return false;
            }

            // An empty result makes it.next() throw, which the catch below turns into false.
            Iterator<ResolveInfo> it = apps.iterator();
            ResolveInfo ri = it.next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                ComponentName cn = new ComponentName(packageName, className);

                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setComponent(cn);
                return IntentUtils.startActivitySafely(launchIntent);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return false;
    }

    public static String getMainType(Context context) {
        if (context == null) {
            return null;
        }
        // Reads the "MAIN_TYPE" meta-data through the application context; null when absent.
        return getMetaData(context.getApplicationContext(), "MAIN_TYPE");
    }

    /**
     * @param url String
     * @return String
     */
    public static String replaceTokens(String url) {
        // Replaces every occurrence of each known $NAME$ placeholder with its value, or with ""
        // when that value is missing. For example, "c=$REAL_CHANNEL$&v=$VERSION_CODE$" with real
        // channel 30190 and version code 12 becomes "c=30190&v=12". Returns null for a null url,
        // no context or any failure.
        if (url == null) {
            return null;
        }
        try {
            String result = url;
            Context context = AppContext.getContext();
            if (context == null) {
                return null;
            }
            if (result.contains("$ICON_TYPE$")) {
                String iconType = PackageUtils.getIconType(context);
                result = result.replace("$ICON_TYPE$", (iconType == null || iconType.equals("")) ? "" : iconType);
            }
            if (result.contains("$INSTALL_CHANNEL$")) {
                String installChannel = PackageUtils.getInstallChannel(context);
                result = result.replace("$INSTALL_CHANNEL$", (installChannel == null || installChannel.equals("")) ? "" : installChannel);
            }
            if (result.contains("$REAL_CHANNEL$")) {
                String realChannel = PackageUtils.getRealChannel(context);
                result = result.replace("$REAL_CHANNEL$", (realChannel == null || realChannel.equals("")) ? "" : realChannel);
            }
            if (result.contains("$MAIN_TYPE$")) {
                String mainType = PackageUtils.getMainType(context);
                result = result.replace("$MAIN_TYPE$", (mainType == null || mainType.equals("")) ? "" : mainType);
            }
            if (result.contains("$VERSION_CODE$")) {
                // The version code comes from getVersionCode, so missing package info gives "0"
                // rather than an empty value.
                String versionCode = String.valueOf((long) PackageUtils.getVersionCode());
                result = result.replace("$VERSION_CODE$", (versionCode == null || versionCode.equals("")) ? "" : versionCode);
            }
            return result;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Holds one launchable activity as listed by toAppInfos and consumed by launchApp.
     */
    public static class AppInfo2 {
        public Drawable icon;
        public String packageName;
        public String className;
        public String label;

        public AppInfo2() {
        }

        public AppInfo2(Drawable icon, String packageName, String mainClass, String label) {
            this.icon = icon;
            this.packageName = packageName;
            this.className = mainClass;
            this.label = label;
        }
    }

    public static void openSelfMarket() {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        // Opens this app's own store listing through openMarket.
        String pkgName = context.getPackageName();

        openMarket(pkgName);
    }

    public static boolean isDownloadUiLaunchable() {
        String targetPkgName = "com.android.providers.downloads.ui";
        boolean launchable = false;

        // Actually launches the system downloads UI; true means it was started, not only that it
        // could be.
        launchable = PackageUtils.launchPackageMain(targetPkgName);

        return launchable;
    }

    public static boolean openAppSettings(Context context) {
        try {
            // Tries the stock settings component first; if that start fails, clears the component
            // and lets the system resolve the same details-settings action. A null context or any
            // throw returns false.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (IntentUtils.startActivitySafely(intent)) {
                return true;
            }
            intent.setComponent(null);
            return IntentUtils.startActivitySafely(intent);
        } catch (Throwable e) {
        }
        return false;
    }
}
