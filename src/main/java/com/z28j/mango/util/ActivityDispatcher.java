/*
 * Routes a permission request to whichever activity is current once a task submitted through
 * TaskScheduler delivers its result. Only a BaseActivity receives the request; for any other
 * activity, or none, it is dropped and the callback is not invoked here.
 */
package com.z28j.mango.util;

import android.app.Activity;

import com.z28j.mango.base.BaseActivity;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;

public class ActivityDispatcher {

    public static void dispatch(String permission, PermissionCallback permissionCallback) {
        // Treats the request as not user-triggered.
        dispatch(permission, permissionCallback, false);
    }

    public static void dispatch(final String permission,
                                final PermissionCallback permissionCallback,
                                final boolean isUserTrigger) {
        TaskScheduler.submitValue(null, new ValueTask<Boolean, Void>(null) {
            @Override
            public void onResult(Boolean result) {
                super.onResult(result);
                // The activity is looked up when the callback runs, not at dispatch time, so it is
                // the one current when the task completes.
                Activity activity = AppContext.getCurrentActivity();
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).requestPermission(permission, permissionCallback, isUserTrigger);
                }
            }
        });
    }
}
