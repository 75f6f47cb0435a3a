/*
 * Shows the user a long toast when the foreground process is not this app, a system app or a home
 * launcher and the screen is not locked. The check runs only on Android 5.0 or later and on one
 * channel. warnIfUnsafe runs the three checks on a new background thread and posts the toast back
 * to the activity's UI thread. The foreground process is found by reading the hidden processState
 * field of each running process through reflection. Launchers are found by resolving the HOME
 * intent.
 */
package com.z28j.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.garralia.feel.R;
import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android 5.0 及以上的前台检查：前台不是本应用、系统应用、桌面或锁屏时给出提示
 */
public class SystemAppChecker {

    /**
     * 在后台线程检查当前前台，若都不属于安全情况则弹出提示
     * @param activity 当前正在显示的activity
     */
    public static void warnIfUnsafe(final Activity activity) {
        // Nothing is checked below Android 5.0 or outside the channel that
        // PackageUtils.isChannel30400() accepts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (!PackageUtils.isChannel30400()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // All three checks run even when an earlier one already returned true; any true
                // result means no toast.
                boolean systemForeground = isSystemForeground(activity.getApplicationContext());
                boolean launcherForeground = isLauncherForeground(activity.getApplicationContext());
                boolean keyguardLocked = isKeyguardLocked(activity.getApplicationContext());
                if (systemForeground || launcherForeground || keyguardLocked) {
                    // safe
                } else {
                    // This plain thread has no Looper and the toast needs one, so the toast is
                    // shown on the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongResToast(R.string.h7);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 判断当前前台进程是否为本应用或系统应用
     * @return true：当前前台进程为本应用或系统应用
     */
    public static boolean isSystemForeground(Context context) {
        PackageManager pm = context.getPackageManager();
        // 获取系统安装列表
        List<ApplicationInfo> appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // 对给定的列表进行排序
        Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
        // 获取所有系统APP
        List<String> systemList = new ArrayList<String>();
        for (ApplicationInfo applicationInfo : appList) {
            // FLAG_SYSTEM marks apps installed in the system image.
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemList.add(applicationInfo.packageName);
            }
        }

        String packageName = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String version = Build.VERSION.SDK;
        int sdkVersion = 0;
        try{
            // Build.VERSION.SDK is the API level as a string. If it does not parse, sdkVersion
            // stays 0, the foreground lookup is skipped and the method returns false.
            sdkVersion = Integer.valueOf(version);
        } catch (NumberFormatException e) {
        }
        // 只在5.0及以上的系统获取前台进程
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            packageName = getForegroundProcessName(context);
        }
        // A null name, meaning no foreground process was found, is reported as not system.
        if (packageName != null) {
            // 如果是本应用就是合法的
            if (packageName.equals(context.getPackageName())) {
                return true;
            }
            // 获取系统程序，与传入的packageName比对，确定是否是系统应用
            for (String systemApkName : systemList) {
                if (systemApkName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前前台进程是否为桌面程序
     * @return true：当前前台进程为桌面
     */
    public static boolean isLauncherForeground(Context context) {
        String packageName = getForegroundProcessName(context);
        List<String> homeLauncherPackages = getHomeLauncherPackages(context);
        // When no foreground process is found, contains(null) is false, so no launcher is
        // reported.
        return homeLauncherPackages.contains(packageName);
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, that is, while the lock screen is showing.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 通过反射读取属性processState，找出最前台的进程名
     * @return 前台进程名，找不到时为null
     */
    private static String getForegroundProcessName(Context context) {
        //获取属性processState
        Field processState = null;
        try {
            // If the field is absent, processState stays null. Each getInt below then throws, is
            // caught and leaves r null, so the method returns null.
            processState = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // processName
        List<ActivityManager.RunningAppProcessInfo> allProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo proc = null;
        for (int i = 0; i < allProcesses.size(); i++) {
            proc = allProcesses.get(i);
            // Only processes marked IMPORTANCE_FOREGROUND are read, and the first one whose state
            // matches the value below wins.
            if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer r = null;
                try {
                    r = processState.getInt(proc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 2：处于最顶层的进程状态
                if (r != null && r == 2) {
                    return proc.processName;
                }
            }
        }
        return null;
    }

    /**
     * 获得系统桌面的程序名
     */
    private static List<String> getHomeLauncherPackages(Context context) {
        List<String> homes = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT; several launcher
        // packages may be returned.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            homes.add(resolveInfo.activityInfo.packageName);
        }
        return homes;
    }

}
