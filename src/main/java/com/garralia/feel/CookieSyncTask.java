/*
 * Background task that syncs the WebView cookie store through CookieSyncManager; HomeActivity
 * submits one at start-up.
 */
package com.garralia.feel;

import android.webkit.CookieSyncManager;

import com.z28j.mango.task.Task;

class CookieSyncTask extends Task {
    final HomeActivity activity;

    CookieSyncTask(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public Object compute() {
        CookieSyncManager.getInstance().sync();
        return null;
    }
}
