/*
 * Describes a resource a page loaded and works out its kind, icon and MIME type from the URL path,
 * on demand. getType sorts the path first by media file type and then by a .js or .css extension,
 * and stores both the type and an icon URL. setType overrides that result and takes its icon from
 * the remote UrlConfig. getMimeType uses the name-based lookup when it gives an answer; otherwise
 * it joins a major type from getType with the file extension.
 */
package com.z28j.feel.netlog;

import android.net.Uri;
import android.text.TextUtils;

import com.z28j.gson.model.UrlConfig;
import com.z28j.common.FileTypeUtil;
import com.z28j.common.UrlConfigHolder;
import com.z28j.mango.util.FileUtils;

import java.io.File;

public class WebResource {
    public long timestamp;
    public String url;
    public String title;
    public int width;
    public int height;
    private String mimeType;
    /**
     * Null until getType or setType runs; type and iconUrl are filled together.
     */
    private ResourceType type = null;
    private String iconUrl = null;

    public enum ResourceType {
        NONE,
        IMAGE,
        MUSIC,
        VIDEO,
        JS,
        CSS
    }

    public WebResource(String url) {
        this.url = url;
    }

    /**
     * Computed once, then cached: a path that is empty or fails to parse gives NONE and the
     * default asset icon.
     */
    public ResourceType getType() {
        if (type == null) {
            try {
                Uri uri;
                String fileName;
                uri = Uri.parse(url);
                fileName = uri.getPath();
                if (!TextUtils.isEmpty(fileName)) {
                    // Classify by known media file types first, then by script/style extension
                    FileTypeUtil.FileType fileType = FileTypeUtil.getFileTypeByName(fileName);
                    if (fileType == FileTypeUtil.FileType.MUSIC) {
                        type = ResourceType.MUSIC;
                    } else if (fileType == FileTypeUtil.FileType.MOVIE) {
                        type = ResourceType.VIDEO;
                    } else if (fileType == FileTypeUtil.FileType.PHOTO) {
                        type = ResourceType.IMAGE;
                    } else {
                        // Lowercased only for the extension checks, so "APP.JS" counts as JS.
                        fileName = fileName.toLowerCase();
                        if (fileName.endsWith(".js")) {
                            type = ResourceType.JS;
                        } else if (fileName.endsWith(".css")) {
                            type = ResourceType.CSS;
                        } else {
                            type = ResourceType.NONE;
                        }
                    }
                    String icon = FileTypeUtil.getFileIconUrl(FileTypeUtil.getFileTypeByName(fileName));
                    iconUrl = icon;
                } else {
                    type = ResourceType.NONE;
                    String icon = "assets://filesystem_icon_default.png";
                    iconUrl = icon;
                }
            } catch (Throwable e) {
                type = ResourceType.NONE;
                iconUrl = "assets://filesystem_icon_default.png";
            }
        }
        return type;
    }

    /**
     * Overrides the computed type and clears the cached MIME type so that it is worked out again
     * for the new type.
     */
    public void setType(ResourceType type) {
        this.type = type;
        this.mimeType = null;

        UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
        if (urlConfig != null) {
            String iconUrl = null;
            switch (type) {
                case IMAGE:
                    iconUrl = urlConfig.file_photo;
                    break;
                case VIDEO:
                    iconUrl = urlConfig.file_movie;
                    break;
                case MUSIC:
                    iconUrl = urlConfig.file_music;
                    break;
                case JS:
                    iconUrl = urlConfig.file_web;
                    break;
                // NONE and CSS have no configured icon, so the previous iconUrl stays; with no
                // UrlConfig, the icon stays unchanged for every type.
                default:
                    return;
            }
            this.iconUrl = iconUrl;
        }
    }

    /**
     * Fills iconUrl by running the classification when no icon is set yet.
     */
    public String getIcon() {
        if (iconUrl == null) {
            getType();
        }
        return iconUrl;
    }

    /**
     * Uses the name lookup result if it is not null; otherwise it joins a major type from getType
     * with the extension. If the lookup returns null for "/a/pic.png" and the type is IMAGE, the
     * result is "image/png"; a NONE type keeps "*".
     */
    public String getMimeType() {
        if (mimeType == null) {
            String type = "*";
            String subType = "*";
            try {
                Uri uri = Uri.parse(url);
                String fileName = uri.getPath();
                if (fileName != null) {
                    File f = new File(fileName);
                    mimeType = FileUtils.getMimeTypeByName(f.getName());
                    if (mimeType != null) {
                        return mimeType;
                    }
                }
                int p = fileName.lastIndexOf('.');
                if (p >= 0) {
                    subType = fileName.substring(p + 1);
                    if (subType.length() >= 10) {
                        subType = "*";
                    }
                }
            } catch (Throwable ignored) {

            }
            switch (getType()) {
                case IMAGE:
                    type = "image";
                    break;
                case VIDEO:
                    type = "video";
                    break;
                case MUSIC:
                    type = "audio";
                    break;
                case JS:
                    type = "text";
                    subType = "javascript";
                    break;
                case CSS:
                    type = "text";
                    subType = "css";
                    break;
            }

            mimeType = String.format("%s/%s", type, subType);
        }
        return mimeType;
    }
}
