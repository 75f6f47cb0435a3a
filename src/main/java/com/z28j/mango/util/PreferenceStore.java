/*
 * Stores and reads app-wide settings in one private SharedPreferences file, reached through
 * AppContext. Each getter returns its default when the key is null or no context is available, and
 * each setter does nothing in those cases. Setters treat a null value as a request to remove the
 * key. All writes go through a synchronous commit whose failures are swallowed. Objects are kept
 * as JSON strings, and the user-scoped methods rewrite keys with a suffix that setUserSuffix sets
 * beforehand.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.reflect.Type;

public class PreferenceStore {
  
  public static int getInt(String key, int defaultValue) {
    if (key == null) {
      return defaultValue;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return defaultValue;
    }
    return prefs.getInt(key, defaultValue);
  }

  public static long getLong(String key, long defaultValue) {
    if (key == null) {
      return defaultValue;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return defaultValue;
    }
    return prefs.getLong(key, defaultValue);
  }

  /**
   * Returns null while AppContext has no context, which is why every getter falls back to its
   * default and every setter skips.
   */
  public static SharedPreferences getPrefs() {
    Context context = AppContext.getContext();
    if (context == null) {
      return null;
    }
    return context.getSharedPreferences("GLOABLE_SP", Context.MODE_PRIVATE);
  }

  /**
   * Opens the same file as getPrefs but from a context the caller supplies, so it does not depend
   * on AppContext; a null context gives null.
   */
  public static SharedPreferences getPrefsFor(Context context) {
    if (context == null) {
      return null;
    }
    return context.getSharedPreferences("GLOABLE_SP", Context.MODE_PRIVATE);
  }

  /**
   * An absent or empty stored string yields null without a parse attempt; the cast to T is
   * unchecked, so the caller must pass a type that matches the variable it assigns to.
   */
  public static <T> T getObject(String key, Type type) {
    String jsonStr = getString(key, null);
    if (!TextUtils.isEmpty(jsonStr)) {
      return JsonUtils.fromJsonType(jsonStr, type);
    }
    return null;
  }

  /**
   * Shared by every user-scoped method; while it is null, user keys are the same as the plain
   * keys.
   */
  private static String userSuffix;
  
  public static void setUserSuffix(String suffix) {
    userSuffix = suffix;
  }

  public static void putBoolean(String key, Boolean value) {
    if (key == null) {
      return;
    }
    if (value == null) {
      remove(key);
      return;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    // commit writes synchronously, and any throwable it raises is ignored, so the caller never
    // learns whether the value was saved.
    try {
      editor.commit();
    } catch (Throwable e) {
    }
  }

  public static void putInt(String key, Integer value) {
    if (key == null) {
      return;
    }
    if (value == null) {
      remove(key);
      return;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    try {
      editor.commit();
    } catch (Throwable e) {
    }
  }

  public static void putLong(String key, Long value) {
    if (key == null) {
      return;
    }
    if (value == null) {
      remove(key);
      return;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    try {
      editor.commit();
    } catch (Throwable e) {
    }
  }

  /**
   * Delegates to putString, so if JsonUtils.toJson yields null the key is removed instead of
   * written.
   */
  public static void putObject(String key, Object value) {
    putString(key, JsonUtils.toJson(value));
  }

  public static void putString(String key, String value) {
    if (key == null) {
      return;
    }
    if (value == null) {
      remove(key);
      return;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    try {
      editor.commit();
    } catch (Throwable e) {
    }
  }
  
  public static boolean getBoolean(String key, boolean defaultValue) {
    if (key == null) {
      return defaultValue;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return defaultValue;
    }
    return prefs.getBoolean(key, defaultValue);
  }

  public static String getString(String key, String defaultValue) {
    if (key == null) {
      return defaultValue;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return defaultValue;
    }
    return prefs.getString(key, defaultValue);
  }

  public static void remove(String key) {
    if (key == null) {
      return;
    }
    SharedPreferences prefs = getPrefs();
    if (prefs == null) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove(key);
    try {
      editor.commit();
    } catch (Throwable e) {
    }
  }

  public static void putUserBoolean(String key, Boolean value) {
    putBoolean(userKey(key), value);
  }

  public static boolean getUserBoolean(String key, boolean defaultValue) {
    return getBoolean(userKey(key), defaultValue);
  }

  /**
   * Appends two underscores and the suffix: key "theme" with suffix "42" becomes "theme__42", and
   * with no suffix it stays "theme". A null key stays null, so the callee returns its default or
   * does nothing.
   */
  private static String userKey(String key) {
    if (key == null) {
      return null;
    }
    return key + ((userSuffix == null) ? "" : ("__" + userSuffix));
  }
  
  public static void putUserString(String key, String value) {
    putString(userKey(key), value);
  }

  public static String getUserString(String key, String defaultValue) {
    return getString(userKey(key), defaultValue);
  }

}
