/*
 * Record for one share target, shown by the share adapters; the dialogs act on it according to its
 * type.
 */
package com.z28j.mango.share;

import com.z28j.mango.util.PackageUtils;

public class ShareItem {

    /**
     * In ShareDialog the types mean: 0 launch an app, 1 More, 2 copy, 3 QR, 4 copy link.
     */
    public int type = 0;
    public int tintColor = 0;
    public String tag;
    public long lastUsedTime;
    public PackageUtils.AppInfo2 appInfo;
    public String iconPath;

    public ShareItem(int type, PackageUtils.AppInfo2 appInfo, String iconPath) {
        this.type = type;
        this.appInfo = appInfo;
        this.iconPath = iconPath;
    }

    public ShareItem(int type, PackageUtils.AppInfo2 appInfo, String iconPath, int tintColor) {
        this(type, appInfo, iconPath);
        this.tintColor = tintColor;
    }
}
