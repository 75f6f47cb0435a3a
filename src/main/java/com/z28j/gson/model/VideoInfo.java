/*
 * Captures a video's state: network and ready states, size, playback flags, times, volume, rate,
 * source strings and extra fields. isLandscapse is a boxed Boolean, so it can be null, unlike the
 * primitive flags that default to false.
 */
package com.z28j.gson.model;

public class VideoInfo {
    public int networkState;
    public int readyState;
    public float videoWidth;
    public float videoHeight;
    public boolean paused;
    public float volume;
    public boolean muted;
    public boolean ended;
    public boolean loop;
    public float playbackRate;
    public float currentTime;
    public float duration;
    public float bufferedTime;
    public String src;
    public String type;
    public String poster;
    public String alt;
    public boolean userPlay;
    public int sq_vid;

    // extra info
    public long addTime;
    public float width;
    public float height;
    public Boolean isLandscapse;
}
