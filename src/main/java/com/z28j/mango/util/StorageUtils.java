/*
 * Resolves a base directory, preferring the parent of the app's external cache directory and
 * falling back to a named folder at the external storage root.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {
    private static String folderName = "Z28J";

    /**
     * Computed when the class loads, from the default folder name.
     */
    private static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName;

    private static String cacheDir = null;

    /**
     * @return cacheDir or storageDir
     */
    public static String getCacheDir() {
        // Only a successful lookup is cached; fallbacks are retried on each call. A cache dir
        // ".../Android/data/pkg/cache" yields ".../Android/data/pkg".
        if (cacheDir != null) {
            return cacheDir;
        }
        Context context = AppContext.getContext();
        if (context == null) {
            return storageDir;
        }
        File file = context.getExternalCacheDir();
        if (file == null) {
            return storageDir;
        }
        cacheDir = file.getAbsolutePath();
        cacheDir = new File(cacheDir).getParentFile().getAbsolutePath();
        if (cacheDir == null) {
            return storageDir;
        }
        return cacheDir;
    }

    public static void setFolderName(String folderName) {
        // Rebuilds the fallback path only; a cacheDir already resolved still takes precedence.
        StorageUtils.folderName = folderName;
        storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folderName;
    }
}
