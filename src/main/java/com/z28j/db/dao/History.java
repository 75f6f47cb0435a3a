/*
 * Holds one HISTORY row in boxed fields that can each be null. HistoryDao builds it through the
 * nine-argument constructor and writes it back column by column through the getters.
 */
package com.z28j.db.dao;

/**
 * A visited page stored in the HISTORY table.
 */
public class History {
    /**
     * Null until insert, when HistoryDao.updateKeyAfterInsert stores the new row id here.
     */
    private Long id;
    private String url;
    private String title;
    private Long time;
    /**
     * Stored as INTEGER 1 or 0. Null is written as NULL and read back as null, not as false.
     */
    private Boolean isprivate;
    private String iconpath;
    private Boolean ismark;
    private Integer color;
    /**
     * HistoryDao binds nothing for a null type, so the column is NULL for such rows.
     */
    private Integer type;

    /**
     * There is no no-argument constructor, so HistoryDao.readEntity calls this one with the
     * arguments in table column order. Reordering the parameters would break that call, and the
     * several String and Boolean parameters could swap without a compile error.
     */
    public History(Long id, String url, String title, Long time, Boolean isprivate, String iconpath, Boolean ismark, Integer color, Integer type) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.time = time;
        this.isprivate = isprivate;
        this.iconpath = iconpath;
        this.ismark = ismark;
        this.color = color;
        this.type = type;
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

    public Boolean getIsmark() {
        return ismark;
    }

    public void setIsmark(Boolean ismark) {
        this.ismark = ismark;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
