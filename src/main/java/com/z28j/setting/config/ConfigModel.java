/*
 * Holds one typed setting in SharedPreferences under one key and keeps the loaded value in an
 * in-memory cache. getValue reads and caches, setValue writes and then refreshes the cache, and
 * removeValue deletes the entry and clears the cache. Only Boolean, String, Long, Float and
 * Integer values are read or written by type. When a host is given the key is scoped to it: host
 * "a.com" with key "NoPictureModel" becomes "__host:a.com__NoPictureModel", so per-host settings
 * never overwrite the global one.
 */
package com.z28j.setting.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.PreferenceStore;

import java.io.Serializable;

public class ConfigModel<ValueType> implements Serializable {
    /**
     * The field initializer runs before any constructor body, so this simple-name key stays only
     * for the no-argument constructor.
     */
    private String KEY = getClass().getSimpleName();
    /**
     * Once non-null, this is returned by every getValue call regardless of the default or Context
     * passed in.
     */
    private ValueType gCachedValue = null;
    private ValueType mDefaultValue = null;

    private String host;

    /**
     * The key is the subclass's simple name and there is no default value.
     */
    public ConfigModel() {
    }

    public ConfigModel(String key, ValueType defaultValue) {
        this(key, defaultValue, null);
    }

    public ConfigModel(String key, ValueType defaultValue, String host) {
        this.mDefaultValue = defaultValue;
        this.host = host;
        if (host != null) {
            KEY = "__host:" + host + "__" + key;
        } else {
            KEY = key;
        }
    }

    public ValueType getValue() {
        return getValue(mDefaultValue, AppContext.getContext());
    }

    public ValueType getValue(ValueType defaultValue) {
        return getValue(defaultValue, AppContext.getContext());
    }

    public ValueType getValue(ValueType defaultValue, Context context) {
        if (gCachedValue != null) {
            return gCachedValue;
        }

        SharedPreferences prefs = PreferenceStore.getPrefsFor(context);
        // Without a preference store the caller's default is returned and nothing is cached.
        if(prefs == null) {
            return defaultValue;
        }

        // With no default the entry is read as a String and cast unchecked; a missing entry caches
        // null, so the next call reads the store again.
        if (defaultValue == null) {
            gCachedValue = (ValueType) prefs.getString(KEY, null);
            return gCachedValue;
        }

        // For a default of any other type the cache stays null, so the method returns null rather
        // than the default.
        Object value = defaultValue;
        if (defaultValue instanceof Boolean) {
            value = prefs.getBoolean(KEY, (Boolean) defaultValue);
            gCachedValue = (ValueType) value;
        } else if (defaultValue instanceof String) {
            value = prefs.getString(KEY, (String) defaultValue);
            gCachedValue = (ValueType) value;
        } else if (defaultValue instanceof Long) {
            value = prefs.getLong(KEY, (Long) defaultValue);
            gCachedValue = (ValueType) value;
        } else if (defaultValue instanceof Float) {
            value = prefs.getFloat(KEY, (Float) defaultValue);
            gCachedValue = (ValueType) value;
        } else if (defaultValue instanceof Integer) {
            value = prefs.getInt(KEY, (Integer) defaultValue);
            gCachedValue = (ValueType) value;
        }
        return gCachedValue;
    }

    public void removeValue() {
        SharedPreferences prefs = PreferenceStore.getPrefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(KEY);
        try {
            edit.commit();
        } catch (Throwable tr) {
        }
        gCachedValue = null;
    }

    public void setValue(ValueType value) {
        // A null value is ignored and leaves the stored value untouched.
        if (value == null) {
            return;
        }
        SharedPreferences prefs = PreferenceStore.getPrefs();
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor edit = prefs.edit();
        // Values of unsupported types put nothing, but the empty edit is still committed.
        if (value instanceof Boolean) {
            edit.putBoolean(KEY, (Boolean) value);
        } else if (value instanceof String) {
            edit.putString(KEY, (String) value);
        } else if (value instanceof Long) {
            edit.putLong(KEY, (Long) value);
        } else if (value instanceof Float) {
            edit.putFloat(KEY, (Float) value);
        } else if (value instanceof Integer) {
            edit.putInt(KEY, (Integer) value);
        }
        try {
            edit.commit();
        } catch (Throwable tr) {
        }
        // The cache is cleared and then reloaded with the new value as fallback, so later reads
        // reflect what the store now holds.
        gCachedValue = null;
        getValue(value);
    }
}
