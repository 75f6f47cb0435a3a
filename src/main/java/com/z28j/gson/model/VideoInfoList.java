/*
 * Wraps an array of VideoInfo snapshots.
 */
package com.z28j.gson.model;

public class VideoInfoList {
    public VideoInfo[] videoInfoList;
}
