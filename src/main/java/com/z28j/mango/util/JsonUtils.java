/*
 * Serialises and parses JSON through one lazily created Gson instance shared by all helpers. Every
 * parse or serialise catches any Throwable, logs it through LogUtils (which prints only in debug
 * mode) and returns null, so null means missing input and failure alike. Null or empty strings
 * return null without calling Gson.
 */
package com.z28j.mango.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.Reader;
import java.lang.reflect.Type;

public class JsonUtils {

    private static Gson gson;

    /**
     * Created on first use and reused afterwards.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * When readString gives null, the result is null.
     */
    public static <T> T fromJsonFile(File file, Class<T> type) {
        String data = FileUtils.readString(file);
        if (data == null) return null;
        return fromJson(data, type);
    }

    public static <T> T fromJsonReader(Reader reader, Class<T> type) {
        try {
            return getGson().fromJson(reader, type);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public static <T> T fromJson(String jsonString, Class<T> type) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            return getGson().fromJson(jsonString, type);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * For generic targets such as a list of model objects, pass a Type, for example from a Gson
     * TypeToken, instead of a Class.
     */
    public static <T> T fromJsonType(String jsonString, Type type) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            return getGson().fromJson(jsonString, type);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return null;
    }


    /**
     * A null object gives null rather than the JSON text "null".
     */
    public static String toJson(Object object) {
        if (object == null) return null;
        try {
            return getGson().toJson(object);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
