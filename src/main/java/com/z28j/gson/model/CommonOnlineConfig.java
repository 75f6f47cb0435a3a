/*
 * Holds an export switch that defaults to false and two channel-name lists that stay null when
 * absent.
 */
package com.z28j.gson.model;

import java.util.List;

public class CommonOnlineConfig {
    public boolean enable_export_bokkmarks;
    public List<String> disableReportChannels;
    public List<String> hideUpgradeChannels;
}
