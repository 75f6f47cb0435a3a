/*
 * Holds one WEB_APP row as plain fields with getters and setters. WebAppDao builds it through the
 * constructor when reading and uses the getters when binding. Every field is a wrapper type, so
 * null stands for SQL NULL.
 */
package com.z28j.db.dao;

/**
 * A home-screen web app stored in the WEB_APP table; category holds the key it was added under.
 */
public class WebApp {
    /**
     * Null until the row is inserted; WebAppDao.updateKeyAfterInsert then sets it from SQLite's
     * row id.
     */
    private Long id;
    private String wid;
    private String category;
    private String name;
    private String url;
    private String iconurl;
    private String bgcolor;
    private String iconcolor;
    /**
     * Kept in an INTEGER column; null when unset.
     */
    private Integer iconpadding;

    /**
     * The argument order follows the table's column order, which WebAppDao.readEntity relies on
     * when it passes cursor columns 0 to 8 in turn.
     */
    public WebApp(Long id, String wid, String category, String name, String url, String iconurl, String bgcolor, String iconcolor, Integer iconpadding) {
        this.id = id;
        this.wid = wid;
        this.category = category;
        this.name = name;
        this.url = url;
        this.iconurl = iconurl;
        this.bgcolor = bgcolor;
        this.iconcolor = iconcolor;
        this.iconpadding = iconpadding;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getIconcolor() {
        return iconcolor;
    }

    public void setIconcolor(String iconcolor) {
        this.iconcolor = iconcolor;
    }

    public Integer getIconpadding() {
        return iconpadding;
    }

    public void setIconpadding(Integer iconpadding) {
        this.iconpadding = iconpadding;
    }
}
