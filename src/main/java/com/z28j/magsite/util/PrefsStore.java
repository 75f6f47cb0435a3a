/*
 * Reads and writes string values in private SharedPreferences files named by the caller, with an
 * empty name mapped to "MAGSITE_GLOABLE_SP". Both accessors apply the same name rule and go
 * through getPreferences. That returns null when AppContext has no context, in which case writes
 * are dropped and reads yield the default.
 */
package com.z28j.magsite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.StringUtils;

public class PrefsStore {
    public static SharedPreferences getPreferences(String spName) {
        Context context = AppContext.getContext();
        if (null == context) {
            return null;
        }

        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value, String spName) {
        // an empty name falls back to the global store
        if (TextUtils.isEmpty(spName)) {
            spName = "MAGSITE_GLOABLE_SP";
        } else if (StringUtils.contains(spName, "GLOABLE_SP")) {
            return;
        }

        if (null == key || null == value) {
            return;
        }

        SharedPreferences preferences = getPreferences(spName);
        if (null == preferences) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, so the value is stored when this
        // returns.
        editor.commit();
    }

    public static String getString(String key, String defaultValue, String spName) {
        if (TextUtils.isEmpty(spName)) {
            spName = "MAGSITE_GLOABLE_SP";
        } else if (StringUtils.contains(spName, "GLOABLE_SP")) {
            return defaultValue;
        }

        if (null == key ) {
            return defaultValue;
        }

        SharedPreferences preferences = getPreferences(spName);
        if (null == preferences) {
            return defaultValue;
        }

        return preferences.getString(key, defaultValue);
    }
}
