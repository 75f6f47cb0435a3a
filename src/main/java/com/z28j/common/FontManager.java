/*
 * Manages downloadable fonts stored as files named by font id under a FONTS folder in the cache
 * directory. downloadFont fetches a font unless it is invalid, already downloading or already on
 * disk, and marks its id in downloadingMap while the transfer runs. isFontDownloaded and fontFile
 * resolve the same rootDir/id path. The id "system" stands for a built-in font that is always
 * reported as downloaded and has no file. Fonts are looked up by id in a config object read
 * through I18nUtils.
 */
package com.z28j.common;

import android.text.TextUtils;

import com.garralia.feel.R;
import com.z28j.gson.model.FontConfig;
import com.z28j.mango.net.HttpUtil;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontManager {

    private static FontConfig.FontModel systemFont;

    private static String rootDir;
    /**
     * Maps a font id to true while its download runs and to false once it ends in error or
     * success; an id that is absent counts as not downloading.
     */
    private static Map<String, Boolean> downloadingMap = new HashMap<String, Boolean>();

    public static void downloadFont(final FontConfig.FontModel font, final HttpUtil.DownloadListener2 listener) {
        // Sets rootDir before the checks below use it. Invalid input returns without calling the
        // listener.
        getFontDir();
        if (font == null || TextUtils.isEmpty(font.id) || TextUtils.isEmpty(font.downloadUrl)) {
            return;
        }
        if (isFontDownloading(font)) {
            return;
        }
        // A file already on disk completes at once, with onComplete called synchronously on the
        // caller's thread.
        if (isFontDownloaded(font)) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }

        String url = font.downloadUrl;
        File savePath = new File(rootDir, font.id);
        // Marked before the async call, so a second downloadFont for the same id returns early
        // instead of starting a duplicate transfer.
        downloadingMap.put(font.id, true);
        HttpUtil.downloadAsync(url, savePath, new HttpUtil.DownloadListener2() {
            @Override
            public void onError() {
                downloadingMap.put(font.id, false);
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onProgress(long loadedSize, long fileSize) {
                if (listener != null) {
                    listener.onProgress(loadedSize, fileSize);
                }
            }

            @Override
            public void onComplete() {
                downloadingMap.put(font.id, false);
                // Success is handed through TaskScheduler.submitValue and reported from the task's
                // onResult, unlike onError and onProgress, which call the listener directly.
                TaskScheduler.submitValue(null, new ValueTask(null) {
                    @Override
                    public void onResult(Object value) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
        });
    }

    public static void ensureFontDir() {
        getFontDir();
    }

    public static boolean isFontDownloaded(FontConfig.FontModel font) {
        getFontDir();
        if (rootDir == null || font == null || TextUtils.isEmpty(font.id)) return false;
        if (StringUtils.isEqual(font.id, "system")) {
            return true;
        }

        // The "system" check above must run first, because fontFile returns null for that id. A
        // directory at the path does not count as downloaded.
        File file = fontFile(font.id);
        if (file.exists() && file.isFile()) {
            return true;
        }
        return false;
    }

    public static FontConfig.FontModel getSystemFontModel() {
        if (systemFont == null) {
            systemFont = new FontConfig.FontModel();
            systemFont.id = "system";
            systemFont.name = ResourceUtils.getString(R.string.u7);
            systemFont.imgUrl = "https://cdn.example/fonts/system.png";
        }
        return systemFont;
    }

    public static boolean isFontDownloading(FontConfig.FontModel font) {
        // Uses the same validity rule as downloadFont, so a font without a downloadUrl is never
        // reported as downloading.
        if (font == null || TextUtils.isEmpty(font.id) || TextUtils.isEmpty(font.downloadUrl)) {
            return false;
        }
        if (!downloadingMap.containsKey(font.id)) {
            return false;
        }
        Boolean value = downloadingMap.get(font.id);
        if (value != null) {
            return value;
        }
        return false;
    }

    public static File fontFile(String id) {
        getFontDir();
        if (rootDir == null || TextUtils.isEmpty(id)) return null;
        if (StringUtils.isEqual(id, "system")) {
            return null;
        }

        return new File(rootDir, id);
    }

    public static FontConfig.FontModel findFontById(String id) {
        // Reads the font config again on each call and returns the first font whose id matches, or
        // null when there is no match or no list.
        if (StringUtils.isEqual(id, "system")) {
            return getSystemFontModel();
        }
        FontConfig fontConfig
                = I18nUtils.getObjectWithFlag("root/year_update/font_config", FontConfig.class, false);
        if (fontConfig != null && fontConfig.fontList != null) {
            for (FontConfig.FontModel font : fontConfig.fontList) {
                if (StringUtils.isEqual(font.id, id)) {
                    return font;
                }
            }
        }
        return null;
    }

    public static String getFontDir() {
        if (rootDir == null) {
            rootDir = StorageUtils.getCacheDir() + File.separator + "FONTS";
        }
        return rootDir;
    }
}
