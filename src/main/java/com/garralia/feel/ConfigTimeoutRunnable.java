/*
 * Posted by HomeActivity to run 15 seconds after the online config load starts; it reports an
 * analytics error when the webapp version string is still empty at that point.
 */
package com.garralia.feel;

import android.text.TextUtils;

import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.I18nUtils;

class ConfigTimeoutRunnable implements Runnable {
    final HomeActivity activity;

    ConfigTimeoutRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void run() {
        // configTask is null once the activity has released its resources, so nothing is reported
        // after that.
        if (this.activity.configTask == null) {
            return;
        }
        if (TextUtils.isEmpty(I18nUtils.getString("root/year_update/webapp_version"))) {
            AnalyticsUtils.reportErrorEvent("UpdateOnlineConfigTimeout");
        }
    }
}
