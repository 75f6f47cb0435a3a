/*
 * Wraps an array of DownloaderConfig entries in the field donwloaders.
 */
package com.z28j.gson.model;

public class DownloaderListConfig {
    public DownloaderConfig[] donwloaders;
}
