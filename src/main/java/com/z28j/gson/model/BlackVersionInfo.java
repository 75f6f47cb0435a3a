/*
 * Maps one version string to a list of channel names, the reverse shape of BlackChannelInfo.
 */
package com.z28j.gson.model;

public class BlackVersionInfo {
    public String version;
    public String[] channels;
}
