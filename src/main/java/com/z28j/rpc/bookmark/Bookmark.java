package com.z28j.rpc.bookmark;

import java.io.Serializable;

/**
 * A cloud bookmark as BookmarkService sends it. Snake_case names match the response keys;
 * crate_time is "yyyy-MM-dd HH:mm:ss" and path is the bookmark folder.
 */
public class Bookmark implements Serializable {
  private long id;
  private String url;
  private String title;
  private String path;
  private String crate_time;

  public long getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }

  public String getTitle() {
    return title;
  }

  public String getPath() {
    return path;
  }

  public String getCrate_time() {
    return crate_time;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setCrate_time(String crate_time) {
    this.crate_time = crate_time;
  }
}
