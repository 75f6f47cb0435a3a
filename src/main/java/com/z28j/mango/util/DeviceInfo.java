/*
 * Exposes the device model name reported by Build.MODEL.
 */
package com.z28j.mango.util;

import android.os.Build;

public class DeviceInfo {

    private static String model;

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
