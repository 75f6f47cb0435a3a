/*
 * Four level wrappers over android.util.Log that differ only in level. Each returns 0 without
 * logging unless AppContext debug mode is on, and also drops messages with a null or empty tag. A
 * null message becomes "null"; otherwise the message is run through String.format with the
 * arguments. The return value is Log's result, or 0 when nothing is logged.
 */
package com.z28j.mango.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

    public static int info(String TAG, String msg, Object... args) {
        if (!isDebugEnabled()) return 0;
        if (TextUtils.isEmpty(TAG)) return 0;
        if (msg == null) {
            msg = "null";
        }
        if (args != null) {
            try {
                // args is an empty array when none are passed, so format still runs. For example,
                // "100%" throws inside format and is logged unchanged, while "%%" turns into "%".
                msg = String.format(msg, args);
            } catch (Throwable e) {
            }
        }
        return Log.i(TAG, msg);
    }

    /**
     * Stack traces go to standard error only in debug mode; otherwise the exception is dropped
     * silently.
     */
    public static void logException(Throwable error) {
        if (!isDebugEnabled()) return;
        error.printStackTrace();
    }

    public static boolean isDebugEnabled() {
        return AppContext.isDebugMode();
    }

    public static int debug(String TAG, String msg, Object... args) {
        if (!isDebugEnabled()) return 0;
        if (TextUtils.isEmpty(TAG)) return 0;
        if (msg == null) {
            msg = "null";
        }
        if (args != null) {
            try {
                msg = String.format(msg, args);
            } catch (Throwable e) {
            }
        }
        return Log.d(TAG, msg);
    }

    public static int error(String TAG, String msg, Object... args) {
        if (!isDebugEnabled()) return 0;
        if (TextUtils.isEmpty(TAG)) return 0;
        if (msg == null) {
            msg = "null";
        }
        if (args != null) {
            try {
                msg = String.format(msg, args);
            } catch (Throwable e) {
            }
        }
        return Log.e(TAG, msg);
    }


    public static int warn(String TAG, String msg, Object... args) {
        if (!isDebugEnabled()) return 0;
        if (TextUtils.isEmpty(TAG)) return 0;
        if (msg == null) {
            msg = "null";
        }
        if (args != null) {
            try {
                msg = String.format(msg, args);
            } catch (Throwable e) {
            }
        }
        return Log.w(TAG, msg);
    }

}
