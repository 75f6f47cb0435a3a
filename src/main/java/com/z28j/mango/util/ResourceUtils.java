package com.z28j.mango.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * Null before init, or after the weak context reference is cleared.
     */
    public static final String getString2(int id) {
        Context context = AppContext.getContext();
        if (context == null) return null;
        return context.getResources().getString(id);
    }
}
