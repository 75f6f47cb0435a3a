/*
 * Wraps one lazily created Gson instance with helpers that return null instead of failing on empty
 * input or malformed JSON.
 */
package com.z28j.mango.config.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.z28j.mango.util.StringUtils;

import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        // Only JsonSyntaxException is swallowed, leaving t null; other Gson exceptions propagate
        // to the caller.
        try {
            t = getGson().fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
        }
        return t;
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = getGson().fromJson(json, typeOfT);
        } catch (JsonSyntaxException e) {
        }
        return t;
    }

    public static String toJson(Object obj) {
        // A null object gives null rather than the text "null" that Gson would produce.
        if (obj == null) {
            return null;
        }
        return getGson().toJson(obj);
    }

}
