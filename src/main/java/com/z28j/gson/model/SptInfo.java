/*
 * Holds goods cells, three text fields and a list of channel names.
 */
package com.z28j.gson.model;

import java.util.List;

public class SptInfo {
    public SptCellInfo[] goodsCells;
    public String about;
    public String sp_info;
    public String exchange_help;
    // 隐藏的渠道列表
    public List<String>  hiddenChannels;
}
