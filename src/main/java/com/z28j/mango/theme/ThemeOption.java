/*
 * Plain data for one selectable theme entry: id, title, summary, tip and checked state.
 */
package com.z28j.mango.theme;

public class ThemeOption {
    public int id;
    public String title;
    public String summary;
    public String tip;
    public boolean checked = false;

    public ThemeOption(int id, String title, String summary) {
        // The shorter constructors default tip to summary and checked to false.
        this(id, title, summary, summary);
    }

    public ThemeOption(int id, String title, String summary, String tip) {
        this(id, title, summary, tip, false);
    }

    public ThemeOption(int id, String title, String summary, String tip, boolean checked) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.tip = tip;
        this.checked = checked;
    }
}
