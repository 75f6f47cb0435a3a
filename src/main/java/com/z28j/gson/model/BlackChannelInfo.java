/*
 * Maps one channel name to a list of version strings.
 */
package com.z28j.gson.model;

public class BlackChannelInfo {
    public String channel;
    public String[] versions;
}
