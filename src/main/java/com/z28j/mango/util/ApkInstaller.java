/*
 * Launches the system package installer for a local APK file. installApk checks that the name ends
 * in ".apk" and that the file exists, turns the file into a Uri through UrlUtils.getFileUri, and
 * passes it to startInstallIntent. startInstallIntent tries the given Context first and falls back
 * to IntentUtils.startActivitySafely.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkInstaller {

    public static void installApk(Context context, File apkFile) {
        String name = apkFile.getName();
        if (name != null && name.endsWith(".apk")) {
            if (apkFile != null && apkFile.exists()) {
                Uri uri = UrlUtils.getFileUri(apkFile);
                startInstallIntent(context, uri);
            }
        }
    }

    public static void installApk(File apkFile) {
        // With a null context, startInstallIntent skips its first attempt and goes straight to
        // IntentUtils.startActivitySafely.
        installApk(null, apkFile);
    }

    private static boolean startInstallIntent(Context context, Uri uri) {

        if (uri != null) {
            Intent intent = new Intent();
            // NEW_TASK allows the start from a non-Activity context, and the read grant lets the
            // installer open the Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            try {
                if(context != null) {
                    context.startActivity(intent);
                    return true;
                }
            } catch (Throwable throwable) {
                //do nothing
            }
            // Reached when context is null or its startActivity threw; if this also fails, a short
            // toast is shown and false is returned.
            boolean started = IntentUtils.startActivitySafely(intent);
            if (!started) {
                ToastUtils.showShortToast("打开失败");
                return false;
            }
            return true;
        }
        return false;
    }
}
