/*
 * Holds global mutable settings: config file names, remote URLs and a debug switch that
 * ConfigManager sets when it loads.
 */
package com.z28j.mango.config;

public class ConfigConstants {
  public static String fileName = "index";
  public static String testFileName = "index.test";
  /**
   * Built once when the class initializes, so reassigning fileName later leaves this URL
   * unchanged.
   */
  public static String remoteUrl = "http://config-store.example/config/" + fileName;
  public static String testRemoteUrl = "http://config-store.example/config/" + testFileName;
  public static String remoteBaseUrl = "http://config-store.example/config";
  public static boolean debugMode = false;
  public static boolean featureFlag = false;
  public static boolean reserved = false;
}
