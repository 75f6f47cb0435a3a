/*
 * Keeps a process-wide flag, set by initChannel, telling whether PackageUtils reports the main
 * type "fuli", compared ignoring case.
 */
package com.z28j.common;

import android.content.Context;

import com.z28j.mango.util.PackageUtils;
import com.z28j.mango.util.StringUtils;

public class ChannelFlag {

    /**
     * Stays 0 until a match; nothing resets it, so isFuliChannel returns false before initChannel
     * runs.
     */
    private static int fuliState;

    public static void initChannel(Context context) {
        String channel = PackageUtils.getMainType(context);
        if (StringUtils.isEqualIgnoreCase(channel, "fuli")) {
            fuliState = 1;
        }
    }

    public static boolean isFuliChannel() {
        return fuliState == 1;
    }
}
