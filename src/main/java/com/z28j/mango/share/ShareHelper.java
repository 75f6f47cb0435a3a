/*
 * Static entry points that open the share dialogs, build and launch ACTION_SEND intents, and keep
 * share history per MIME type in PreferenceStore. Two records are kept for each MIME type string.
 * One is a usage map from package_class keys to last-use times, read by RecentShareDialog for
 * sorting. The other is a last-used app stored as four preference values plus a PNG icon in the
 * external cache, read by ShareDialog as an extra grid entry. The dialog helpers need a current
 * activity from AppContext and return null without one.
 */
package com.z28j.mango.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.z28j.mango.R;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.IntentUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.PackageUtils.AppInfo2;
import com.z28j.mango.util.PreferenceStore;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHelper {

    /**
     * Settings read by the dialogs. The icon fields hold image paths loaded by ImageLoaderUtils,
     * and descriptionFormat is formatted with the subject as its only argument.
     */
    public static String shareSubject;
    public static String shareTitle;
    public static String iconMore;
    public static String iconQq;
    public static String iconWechatFriend;
    public static String iconWechatTimeline;
    public static String iconWeibo;
    public static String iconCopy;
    public static String iconCopyLink;
    public static String iconQrcode;
    public static String iconSms;
    public static String iconAlipay;
    public static String defaultIcon;
    public static int iconSizeDp;
    public static String descriptionFormat;
    public static int spanCount;
    public static int maxAppCount;
    public static int retryCount;
    public static int cacheSize;
    public static int timeoutMs;
    public static int thumbnailSize;
    public static int maxRecentCount;
    public static float density;

    public static boolean shareEnabled;
    public static String lastShareText;

    /**
     * Returns null for a null, missing or directory file. It also returns null when
     * UrlUtils.fileToUri throws, which is tried before any dialog is built. The dialog gets no
     * subject.
     */
    public static ShareDialog showFileShareDialog(String text, File file) {

        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        try {
            UrlUtils.fileToUri(file);
            return showFileShareDialogWithType(text, file, null);
        }
        catch (Throwable e) {
            return null;
        }
    }

    public static ShareDialog showTextShareDialog(String text, String subject) {

        Activity activity = AppContext.getCurrentActivity();
        if (activity == null) {
            return null;
        }

        ShareDialog dialog = new ShareDialog(activity);
        dialog.setTitle(R.string.Share);
        dialog.setShareContent(text, null, subject);
        dialog.show();
        return dialog;
    }

    public static List<AppInfo2> queryShareApps(String appId) {

        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(appId);

        return PackageUtils.toAppInfos(PackageUtils.queryActivities(intent));
    }

    /**
     * A null app clears the stored record, and a null drawable leaves it unchanged. The icon is
     * rewritten only when the app differs from the stored one, so repeated shares to the same
     * target skip the PNG work. The file is named after package and class and is deleted before
     * writing. The four keys are written only after the PNG is saved, so a newly saved record
     * names a written file. Exceptions are dropped and leave the earlier record in place.
     */
    public static void cacheShareAppIcon(AppInfo2 appInfo, String appId) {

        if (appInfo == null) {
            clearLastShareApp(appId);
            return;
        }

        if (appInfo.icon == null) {
            return;
        }

        String lastPkg = PreferenceStore.getString(
                "LastShareAppInfo_mAppPkgName_" + appId, (String) null);
        String lastClassName = PreferenceStore.getString("LastShareAppInfo_mAppLauncherClassName_"
                + appId, (String) null);

        if (!StringUtils.isEqual(lastPkg, appInfo.packageName)
                || !StringUtils.isEqual(lastClassName, appInfo.className)) {

            try {
                Bitmap iconBitmap = BitmapUtils.drawableToBitmap(appInfo.icon);
                if (iconBitmap == null) {
                    return;
                }
                File dir = AppContext.getContext().getExternalCacheDir();
                if (dir == null) {
                    return;
                }
                File iconFile = new File(dir.getAbsolutePath() + File.separator
                        + appInfo.packageName + "_" + appInfo.className + ".zip");
                FileUtils.deleteFile(iconFile);
                boolean ret = BitmapUtils.saveBitmapAsPng(iconBitmap, iconFile.getAbsolutePath());

                if (!ret) {
                    clearLastShareApp(appId);
                    return;
                }

                PreferenceStore.putString("LastShareAppInfo_mAppPkgName_" + appId,
                        appInfo.packageName);
                PreferenceStore.putString("LastShareAppInfo_mAppLauncherClassName_" + appId,
                        appInfo.className);
                PreferenceStore.putString("LastShareAppInfo_mAppName_" + appId, appInfo.label);
                PreferenceStore.putString("LastShareAppInfo_mIconFile_" + appId,
                        iconFile.getAbsolutePath());

            }
            catch (Exception e) {

            }
        }
    }

    public static void shareToApp(AppInfo2 app, String text, File file) {

        shareToAppWithType(app, text, file, "image/*");
    }

    /**
     * Does nothing when buildShareIntent returns null, which happens when there is neither a file
     * nor text.
     */
    public static void shareToAppWithType(AppInfo2 app, String text, File file, String appId) {

        Intent intent = buildShareIntent(text, file, appId);
        if (intent == null) {
            return;
        }
        PackageUtils.launchApp(app, intent);
    }

    public static void shareFile(File file, String appId) {

        shareWithChooser(null, file, appId);
    }

    /**
     * Wraps the intent in the system chooser titled with the Share string. The same null rule as
     * shareToAppWithType applies.
     */
    public static void shareWithChooser(String text, File file, String appId) {

        Intent intent = buildShareIntent(text, file, appId);
        if (intent == null) {
            return;
        }
        Intent chooser = Intent.createChooser(intent, ResourceUtils.getString(R.string.Share));
        IntentUtils.startActivitySafely(chooser);
    }

    public static ShareDialog showShareDialog(String text) {

        return showTextShareDialog(text, (String) null);
    }

    /**
     * appId is passed to setShareContent as the third argument, which ShareDialog keeps as its
     * subject.
     */
    public static ShareDialog showFileShareDialogWithType(String text, File file, String appId) {

        if (file == null) {
            return null;
        }
        Activity activity = AppContext.getCurrentActivity();
        if (activity == null) {
            return null;
        }

        ShareDialog dialog = new ShareDialog(activity);
        dialog.setTitle(R.string.Share);
        dialog.setShareContent(text, file, appId);

        dialog.show();
        return dialog;
    }

    public static RecentShareDialog showRecentShareDialog(String text, File file) {

        Activity activity = AppContext.getCurrentActivity();
        if (activity == null) {
            return null;
        }

        RecentShareDialog dialog = new RecentShareDialog(activity);
        dialog.setTitle(R.string.Share);
        dialog.setShareContent(text, file);
        dialog.show();
        return dialog;
    }

    /**
     * Adds or replaces the entry for package_class with the current time and saves the whole map
     * as JSON under LatestAppInfos_ plus appId. Entries are never removed here, and a failed
     * serialization leaves the stored map unchanged.
     */
    public static void recordShareUsage(AppInfo2 app, String appId) {

        if (app == null) {
            return;
        }

        Map<String, Long> profiles = loadShareUsage(appId);

        if (profiles == null) {
            profiles = new HashMap<String, Long>();
        }

        profiles.put(app.packageName + "_" + app.className, System.currentTimeMillis());
        String newProfiles = JsonUtils.toJson(profiles);
        if (newProfiles == null) {
            return;
        }

        PreferenceStore.putString("LatestAppInfos_" + appId, newProfiles);
    }

    private static Intent buildShareIntent(String text, File file, String appId) {

        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        AppContext.getContext();

        Intent intent = new Intent(Intent.ACTION_SEND);
        if (file != null) {
            intent.setType(appId == null ? "*/*" : appId);

            Uri fileUri = UrlUtils.fileToUri(file);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        else if (TextUtils.isEmpty(text)) {
            return null;
        }
        else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("sms_body", text);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("Kdescription", text);
        }
        // NEW_TASK lets the intent start from a non-activity context. The read grant gives the
        // receiving app access to the EXTRA_STREAM URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    public static ShareItem loadLastShareApp(String appId) {

        String lastPkg = PreferenceStore.getString(
                "LastShareAppInfo_mAppPkgName_" + appId, (String) null);
        String lastClassName = PreferenceStore.getString("LastShareAppInfo_mAppLauncherClassName_"
                + appId, (String) null);
        String lastName = PreferenceStore.getString("LastShareAppInfo_mAppName_" + appId,
                (String) null);
        String lastIconFile = PreferenceStore.getString("LastShareAppInfo_mIconFile_" + appId,
                (String) null);
        if (lastPkg == null || lastClassName == null || lastName == null || lastIconFile == null) {
            clearLastShareApp(appId);
            return null;
        }

        if (!PackageUtils.isPackageInstalled(lastPkg)) {
            clearLastShareApp(appId);
            return null;
        }

        File iconFile = new File(lastIconFile);
        if (iconFile.exists() == false) {
            clearLastShareApp(appId);
            return null;
        }

        AppInfo2 appInfo = new AppInfo2();
        appInfo.packageName = lastPkg;
        appInfo.className = lastClassName;
        appInfo.label = lastName;
        return new ShareItem(0, appInfo, "file://" + lastIconFile);
    }

    public static void clearLastShareApp(String appId) {

        PreferenceStore.putString("LastShareAppInfo_mAppPkgName_" + appId, (String) null);
        PreferenceStore.putString("LastShareAppInfo_mAppLauncherClassName_" + appId, (String) null);
        PreferenceStore.putString("LastShareAppInfo_mAppName_" + appId, (String) null);
        PreferenceStore.putString("LastShareAppInfo_mIconFile_" + appId, (String) null);
    }

    /**
     * Returns null when nothing is stored. Otherwise it parses the JSON through JsonUtils with a
     * Gson TypeToken for Map<String, Long>.
     */
    public static Map<String, Long> loadShareUsage(String appId) {

        String profile = PreferenceStore.getString("LatestAppInfos_" + appId,
                (String) null);
        if (profile == null) {
            return null;
        }
        return JsonUtils.fromJsonType(profile, new com.google.gson.reflect.TypeToken<Map<String, Long>>() {}.getType());
    }
}
