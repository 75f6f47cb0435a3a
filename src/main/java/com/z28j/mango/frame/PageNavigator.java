/*
 * Starts a page by launching a FrameActivity subclass with an intent that carries the page
 * fragment's class name and an optional bundle. PageRegistry later finds the page entry using that
 * class name.
 */
package com.z28j.mango.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.IntentUtils;

public class PageNavigator {

	public static void startPage(Context context,Class<? extends FrameActivity> activityClz,
                                 Class<? extends PageFragment> pageFragClz, Bundle bundle) {
        // A null context or activity class makes this do nothing.
        if (context == null || activityClz == null)
            return;

        Intent intent = buildPageIntent(context, activityClz, pageFragClz, bundle);
        IntentUtils.startActivitySafely(intent);
	}

    public static void startPageFromCurrent(Class<? extends PageFragment> pageFragClz,
                                            Bundle bundle) {
        Activity ca = AppContext.getCurrentActivity();
        if (ca == null)
            return;
        if (ca instanceof FrameActivity) {
            // The page opens in a new instance of the current activity's own class; if the current
            // activity is not a FrameActivity, nothing starts.
            startPage(ca, ((FrameActivity)ca).getClass(), pageFragClz, bundle);
        }
    }
	
	public static Intent buildPageIntent(Context context, Class<? extends FrameActivity> activityClz,
                                         Class<? extends PageFragment> pageFragClz, Bundle bundle) {
		Intent intent = new Intent(context, activityClz);
		intent.setAction("com.z28j.mango.intent.action.openpage");
		// pageFragClz must not be null; its fully qualified name is the key
		// PageRegistry.findPageEntry looks up.
		intent.putExtra("KEY_SUB_PAGE", pageFragClz.getName());
		if (bundle != null)
			intent.putExtra("KEY_BUNDLE", bundle);
		
		return intent;
	}
}
