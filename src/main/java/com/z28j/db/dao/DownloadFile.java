/*
 * Holds one DOWNLOAD_FILE row in boxed fields that can each be null. DownloadFileDao reads the row
 * through the no-argument constructor and setters, and writes it through the getters.
 */
package com.z28j.db.dao;

/**
 * A download stored in the DOWNLOAD_FILE table: local file path, source url, size, start time and mime type.
 */
public class DownloadFile {
    /**
     * Null until insert, when DownloadFileDao.updateKeyAfterInsert stores the new row id here.
     */
    private Long id;
    private String file;
    private String url;
    private Long total_size;
    private Long time;
    private String mime;
    private String referer;
    private String userAgent;

    /**
     * DownloadFileDao.readEntity creates the object here and then fills every field through the
     * setters.
     */
    public DownloadFile() {
    }

    /**
     * The six-argument constructor leaves referer and userAgent null, and DownloadFileDao stores
     * them as NULL unless they are set afterwards.
     */
    public DownloadFile(Long id, String file, String url, Long total_size, Long time, String mime) {
        this.id = id;
        this.file = file;
        this.url = url;
        this.total_size = total_size;
        this.time = time;
        this.mime = mime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(Long total_size) {
        this.total_size = total_size;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
