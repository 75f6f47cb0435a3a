/*
 * Groups version, channel, unique-id and key lists; each array stays null when it is not supplied.
 */
package com.z28j.gson.model;

public class BlackListInfo {
    public BlackVersionInfo[] blackVersionInfos;
    public BlackChannelInfo[] blackChannelInfos;
    public String[] blackUniqueIdListForReport;
    public String[] blackUniqueIdListForAlert;
    public String[] blackKeys;
}
