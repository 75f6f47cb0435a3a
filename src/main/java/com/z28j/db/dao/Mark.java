/*
 * Holds one MARK row in boxed fields, each of which can be null: url, title, time, private flag,
 * icon path, color, historyId, path and updateTime, besides the id. Values are set all at once
 * through the ten-argument constructor or one at a time through the setters.
 */
package com.z28j.db.dao;

/**
 * A bookmark stored in the MARK table; path is its folder.
 */
public class Mark {
    private Long id;
    private String url;
    private String title;
    private Long time;
    private Boolean isprivate;
    private String iconpath;
    private Integer color;
    private Long historyId;
    private String path;
    private Long updateTime;

    /**
     * There is no no-argument constructor, so all ten values come through here in this order. url,
     * title, iconpath and path are all Strings, and time, historyId and updateTime are all Longs,
     * so swapping two arguments of the same type compiles without complaint.
     */
    public Mark(Long id, String url, String title, Long time, Boolean isprivate, String iconpath, Integer color, Long historyId, String path, Long updateTime) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.time = time;
        this.isprivate = isprivate;
        this.iconpath = iconpath;
        this.color = color;
        this.historyId = historyId;
        this.path = path;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Boolean getIsprivate() {
        return isprivate;
    }

    public void setIsprivate(Boolean isprivate) {
        this.isprivate = isprivate;
    }

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Long getHistoryId() {
        return historyId;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
