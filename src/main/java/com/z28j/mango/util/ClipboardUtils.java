/*
 * Reads and writes plain text on the system clipboard, using the context from AppContext. Reads
 * return only the first clip item's text, optionally cut to a maximum length. Writes report
 * success as a boolean, and copyTextWithToast adds a confirmation toast when the copy succeeds.
 */
package com.z28j.mango.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.z28j.mango.R2;
import com.z28j.mango.util.StringUtils;

/**
 * 剪切板工具类
 *
 */
public class ClipboardUtils {

    public static String getClipboardText() {
        Context c = AppContext.getContext();
        if (c == null) {
            return null;
        }
        ClipboardManager clipboardManager = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clipData = null;
        try {
            // Any throwable from getPrimaryClip is treated as an empty clipboard, so the method
            // returns null.
            clipData = clipboardManager.getPrimaryClip();
        } catch (Throwable throwable) {
        }
        if (clipData == null) {
            return null;
        }
        String text = null;
        // Only the first item is read; an item without text yields null.
        if (clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                CharSequence charSequence = item.getText();
                if (charSequence != null) {
                    text = charSequence.toString();
                }
            }
        }
        return text;
    }

    public static String getClipboardText(int maxLength) {
        String text = getClipboardText();
        // Null or empty text passes through unchanged; for example, maxLength 3 with "abcdef"
        // gives "abc".
        if (!StringUtils.isEmpty(text) && text.length() > maxLength) {
            return text.substring(0, maxLength);
        }
        return text;
    }


    public static String getShortClipboardText() {
        // Caps the returned text at 250 characters.
        return getClipboardText(250);
    }


    /**
     * Null or empty text returns false with no toast. Returns false if setPrimaryClip throws.
     */
    public static boolean copyToClipboard(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Context c = AppContext.getContext();
        if (c == null) {
            // Unlike empty input, a missing context shows the failure toast before returning
            // false.
            ToastUtils.showShortResToast(R2.String.OperationFailure);
            return false;
        }
        ClipboardManager clipboardManager = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is the clip label, not the copied content.
        ClipData clipData = ClipData.newPlainText("text", text);
        try {
            clipboardManager.setPrimaryClip(clipData);
        } catch (Throwable throwable) {
            return false;
        }
        return true;
    }

    public static void copyTextWithToast(String text) {
        if (copyToClipboard(text)) {
            // The toast appears only after a successful copy.
            ToastUtils.showShortResToast(R2.String.TextCopyed);
        }

    }
}
