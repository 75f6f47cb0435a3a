/*
 * Row data for a download list: progress plus an optional icon style.
 */
package com.meltera.downloader.listview;

import com.z28j.mango.view.ImageStyle;

public class DownloadListItem {
    public int progress;
    public ImageStyle image;
}
