/*
 * Holds the app's storage locations as static state: cache-based paths for images, web apps, tabs,
 * shots and an admarks file, plus a chosen external directory for saved images and pages.
 * refreshPaths recomputes the cache paths, reads readMode from BrowserSettings and calls
 * resolveStorageDir, which sets customDir. getStorageDir, getImagesDir and getSavedPagesDir all
 * read customDir, so they follow the user's download location only after a resolve has run.
 */
package com.garralia.feel;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.StorageUtils;
import com.z28j.setting.BrowserSettings;

import java.io.File;

public class StoragePaths {

    /**
     * Computed once at class load from the cache directory; refreshPaths recomputes this path and
     * the others below.
     */
    public static String imagesPath = StorageUtils.getCacheDir() + File.separator + "IMAGES";

    public static String webAppPath = StorageUtils.getCacheDir() + File.separator + "WEBAPP";

    public static String webTabPath = StorageUtils.getCacheDir() + File.separator + "WEBTAB";

    public static String shotPath = StorageUtils.getCacheDir() + File.separator + "SHOT";

    public static String admarksPath = StorageUtils.getCacheDir() + File.separator + "admarks.json";

    public static final int maskColor = Color.parseColor("#33888888");

    public static int readMode = 1;

    /**
     * Null until resolveStorageDir finds a usable directory. While it is null, getStorageDir falls
     * back to the public Downloads directory.
     */
    private static File customDir = null;

    public static File getStorageDir() {
        if (customDir == null) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            return customDir;
        }
    }

    public static void refreshPaths(Context context) {
        readMode = BrowserSettings.getAddressBarMode();

        imagesPath = StorageUtils.getCacheDir() + File.separator + "IMAGES";
        webAppPath = StorageUtils.getCacheDir() + File.separator + "WEBAPP";
        shotPath = StorageUtils.getCacheDir() + File.separator + "SHOT";
        webTabPath = StorageUtils.getCacheDir() + File.separator + "WEBTAB";
        admarksPath = StorageUtils.getCacheDir() + File.separator + "admarks.json";
        resolveStorageDir();
    }

    public static File getImagesDir() {
        File fileDir = getStorageDir();
        // Only builds the path; the directory is not created here.
        File saveDir = new File(fileDir, "IMAGES");
        return saveDir;
    }

    public static File getSavedPagesDir() {
        File fileDir = getStorageDir();
        File saveDir = new File(fileDir, "SAVED_PAGES");
        return saveDir;
    }

    /**
     * Picks the first usable directory: the configured download location,
     * the public downloads directory, then the fallback directory.
     */
    public static void resolveStorageDir() {
        // Passing null as the default means that an unset location goes straight to the public
        // Downloads check.
        String loc = BrowserSettings.getDownloadLocation(null);
        if (loc != null) {
            File dir = new File(loc);
            if (FileUtils.isUsableDir(dir)) {
                customDir = dir;
                return;
            }
        }
        // Any Throwable from the Environment lookup is swallowed, so the directory under the cache
        // is still tried.
        try {
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (FileUtils.isUsableDir(downloadDir)) {
                customDir = downloadDir;
                return;
            }
        } catch (Throwable t) {
        }

        // When no candidate is usable, customDir keeps whatever value it already had.
        File fallbackDir = getFallbackDir();
        if (fallbackDir != null && FileUtils.isUsableDir(fallbackDir)) {
            customDir = fallbackDir;
        }
    }

    public static File getFallbackDir() {
        return new File(StorageUtils.getCacheDir() + File.separator + "Download");
    }
}
