package com.z28j.feel.webapp;

import android.content.ComponentName;
import android.content.Intent;

import com.z28j.mango.util.PackageUtils;

import java.util.List;

/**
 * Installed apps that show in the launcher, and the intent that opens one of them.
 */
public class AppLauncher {

    /** Null when there is no context or package manager. */
    public static List<PackageUtils.AppInfo2> getLaunchableApps() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return PackageUtils.toAppInfos(PackageUtils.queryActivities(intent));
    }

    public static Intent getLaunchIntent(PackageUtils.AppInfo2 app) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(app.packageName, app.className));
        return intent;
    }
}
