/*
 * Applies a typeface loaded from the file at fontPath to every TextView in a view tree. Nothing is
 * loaded while fontPath is empty. The typeface is created once and reused. If the file is missing,
 * fontEnabled is switched off and applyFont does nothing until setFontEnabled(true) is called.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

/**
 * 处理全局字体设置
 *
 */
public class FontUtils {
    private static boolean fontEnabled = true;

    private static Typeface typeface;

    private static String fontPath;

    public static Typeface loadTypeface(Context context) {
        if (TextUtils.isEmpty(fontPath)) {
            return null;
        }
        File fontfile = new File(fontPath);
        // A missing file disables fonts for the whole app, not just for this call.
        if (!fontfile.exists()) {
            fontEnabled = false;
            return null;
        }
        if (typeface == null) {
            try {
                // If createFromFile fails, typeface stays null and creation is tried again on the
                // next call.
                typeface = Typeface.createFromFile(fontfile);
            } catch (Throwable ex) {
            }
        }
        return typeface;
    }

    /**
     * 使用view的context读取typeface。
     */
    public static void applyFont(final View view) {
        // Checked before loading, so a disabled font skips the file lookup entirely.
        if (!fontEnabled) {
            return;
        }
        applyTypeface(view, loadTypeface(view.getContext().getApplicationContext()));
    }

    public static void applyTypeface(final View view, final Typeface typeface) {
        if (typeface == null) {
            return;
        }
        try {
            // ViewGroups are walked recursively; any other view changes only if it is a TextView,
            // which includes subclasses such as Button and EditText.
            if (view instanceof ViewGroup) {

                ViewGroup vg = (ViewGroup) view;
                // Children receive the same typeface that was passed in, at every level.
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    applyTypeface(child, typeface);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        } catch (Throwable ex) {
            LogUtils.logException(ex);
        }
    }

    public static void setFontEnabled(boolean enabled) {
        FontUtils.fontEnabled = enabled;
    }
}
