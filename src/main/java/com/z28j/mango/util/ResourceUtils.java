/*
 * Looks up resources through AppContext's stored context; each lookup returns null until
 * AppContext.init has run, or once that context has been collected.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    public static final String getString2(int id) {
        Context context = AppContext.getContext();
        if (context == null) return null;
        // An id with no matching string throws Resources.NotFoundException instead of returning
        // null.
        return context.getResources().getString(id);
    }

    public static String getString(int id) {
        return getString2(id);
    }

    /**
     * Null before init, like getString2.
     */
    public static Drawable getDrawable(int id) {
        Context context = AppContext.getContext();
        if (context == null) return null;
        return context.getResources().getDrawable(id);
    }
}
