/*
 * Sends one analytics event through MobclickAgent, and only when AppContext.isCrashCatchEnabled()
 * is true. The event and attribute names come from string resources, and the event's single
 * attribute holds the given value.
 */
package com.z28j.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.garralia.feel.R;
import com.z28j.mango.util.AppContext;

import java.util.HashMap;

public class EventReporter {

    public static void reportEvent(Context context, String value) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put(context.getString(R.string.se), value);
        if (AppContext.isCrashCatchEnabled()) {
            MobclickAgent.onEvent(context.getApplicationContext(), context.getString(R.string.sd), map);
        }
    }
}
