/*
 * Lists reader themes as names and colour strings, plus an integer array of font sizes; needSP
 * defaults to false.
 */
package com.z28j.gson.model;

public class ReaderConfig {
    public static class ReaderTheme {
        public String theme;
        public String themeName;
        public String themeSimpleName;
        public String bgColor;
        public String fontColor;
        public String panelColor;
        public boolean needSP = false;
    }

    public ReaderTheme[] themes_v2;
    public int [] fontSizeConfigs;
}
