package com.z28j.mango.config.util;

import com.google.a.e;
import com.google.a.p;

import java.lang.reflect.Type;

public class JsonUtils {
    private static e gson;

    public static e getGson() {
        if (gson == null) {
            gson = new e();
        }
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = getGson().a(json, classOfT);
        } catch (p e) {
        }
        return t;
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = getGson().a(json, typeOfT);
        } catch (p e) {
        }
        return t;
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        return getGson().a(obj);
    }

}
