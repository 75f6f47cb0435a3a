/*
 * Provides screen metrics in pixels and dp conversions based on a cached density, plus a cached
 * touch slop and status bar height. Values are read lazily through AppContext. Without a context,
 * each getter returns a fixed fallback of 1 or 0 and caches nothing, so a later call can still
 * fill the cache. initDensity lets a caller override the density from another context and reports
 * an analytics error when it differs from the app's own.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;

/**
 * 关于屏幕信息的工具类
 *
 */
public class DisplayUtils {
    private static float density = -1.0f;
    private static int touchSlop = -1;
    private static int statusBarHeight = -1;

    public static float getTouchSlop() {
        // A negative value means the slop has not been read yet; the fallback of 1 is returned but
        // not stored.
        if (touchSlop < 0) {
            Context context = AppContext.getContext();
            if (context == null) {
                return 1;
            }
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
        }
        return touchSlop;
    }

    public static float pxToDp(int px) {
        // For example, density 2.0 and px 101 gives 50.5.
        return (float) (px / getDensity());
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel; density 2.0
        // with 10.3 dp gives 20.6 + 0.5 = 21.1, so the result is 21.
        return (int) (getDensity() * dp + 0.5f);
    }


    /**
     * 设置目标设备的density
     *
     * @param targetContext 目标设备的context
     */
    public static void initDensity(Context targetContext) {
        // The density is stored before any comparison, so later getDensity calls use it even when
        // AppContext has no context.
        density = targetContext.getResources().getDisplayMetrics().density;

        Context sysContext = AppContext.getContext();
        if (sysContext == null) {
            return;
        }
        float sysDensity = sysContext.getResources().getDisplayMetrics().density;

        //report density error
        if (density != sysDensity) {
            // On a mismatch, the build fields, both densities and the target's DPI and size are
            // sent so the difference can be traced.
            String info = "";
            info += "Product: " + Build.PRODUCT;
            info += ", TAGS: " + Build.TAGS;
            info += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
            info += ", MODEL: " + Build.MODEL;
            info += ", SDK: " + Build.VERSION.SDK_INT;
            info += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
            info += ", DEVICE: " + Build.DEVICE;
            info += ", DISPLAY: " + Build.DISPLAY;
            info += ", BRAND: " + Build.BRAND;
            info += ", BOARD: " + Build.BOARD;
            info += ", FINGERPRINT: " + Build.FINGERPRINT;
            info += ", ID: " + Build.ID;
            info += ", MANUFACTURER: " + Build.MANUFACTURER;
            info += ", USER: " + Build.USER;

            info += ", ADensity: " + density;
            info += ", BDensity: " + sysDensity;
            info += ", DPI: " + targetContext.getResources().getDisplayMetrics().densityDpi;
            info += ", WIDTH: " + targetContext.getResources().getDisplayMetrics().widthPixels;
            info += ", HEIGHT: " + targetContext.getResources().getDisplayMetrics().heightPixels;

            AnalyticsUtils.reportError("DensityError", info);
        }
    }

    public static float getDensity() {
        if (density < 0) {
            Context context = AppContext.getContext();
            if (context == null) {
                return 1;
            }
            density = context.getResources().getDisplayMetrics().density;

            // The first successful read also sends a density_info event whose value is the density
            // truncated to an int; for example, 2.75 is sent as 2.
            AnalyticsUtils.newEvent("density_info")
                    .addParam("device", DeviceInfo.getDeviceModel())
                    .addParam("dpi", "" + context.getResources().getDisplayMetrics().densityDpi)
                    .addParam("sdk", "" + Build.VERSION.SDK_INT)
                    .sendWithValue((int) density);

        }
        return density;
    }

    public static int getScreenWidth() {
        Context context = AppContext.getContext();
        if (context == null) {
            return 1;
        }

        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        Context context = AppContext.getContext();
        if (context == null) {
            return 1;
        }

        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        // Once read, the height is cached, including 0 when the system dimension is missing; the 0
        // returned without a context is not cached.
        if (statusBarHeight >= 0) {
            return statusBarHeight;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return 0;
        }
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means no such
        // resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = 0;
        }
        return statusBarHeight;
    }
}
