/*
 * Row object for one saved browser tab, which WebTabDao maps column by column. Every field is a
 * nullable wrapper, so a NULL column reads back as null. It also derives a per-tab screenshot file
 * prefix from its id and can delete a local screenshot file.
 */
package com.z28j.db.dao.webtab;

import com.z28j.mango.util.FileUtils;

import java.io.File;

/**
 * A browser tab stored in the WEB_TAB table.
 */
public class WebTab {
    private Long id; //tab id
    private String screenshoturl; //the screenshot url of url
    private String title; //the title of url
    private String url;
    /**
     * Null when the column was NULL, which is distinct from false.
     */
    private Boolean isprivate;//Whether it is a private tab
    private Long time;
    private String iconpath; //the icon path of url
    private Integer color;

    public static final String SCREENSHOT_FILE_PREFIX = "webapp_st_";

    public WebTab() {
    }

    /**
     * Id-only constructor; every other field stays null.
     */
    public WebTab(Long id) {
        this.id = id;
    }

    public WebTab(Long id, String screenshoturl, String title, String url, Boolean isprivate, Long time, String iconpath, Integer color
    ) {
        this.id = id;
        this.screenshoturl = screenshoturl;
        this.title = title;
        this.url = url;
        this.isprivate = isprivate;
        this.time = time;
        this.iconpath = iconpath;
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }

    public String getIconpath() {
        return iconpath;
    }

    public Long getId() {
        return id;
    }

    public Boolean getIsprivate() {
        return isprivate;
    }

    /**
     * The prefix plus the id as text: id 12 gives "webapp_st_12", and a tab with a null id gives
     * "webapp_st_null".
     */
    public String getScreenshotFilePrefix() {
        return SCREENSHOT_FILE_PREFIX + getId();
    }

    public String getScreenshoturl() {
        return screenshoturl;
    }

    public Long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void removeScreenshotFile() {
        if (screenshoturl != null && screenshoturl.startsWith("file://")) {
            String path = screenshoturl.substring(7);
            FileUtils.deleteFile(new File(path));
        }
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsprivate(Boolean isprivate) {
        this.isprivate = isprivate;
    }

    public void setScreenshoturl(String screenshoturl) {
        this.screenshoturl = screenshoturl;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
