/*
 * Plain data holder for one web app: ids, name, URL, icon styling and an extra string.
 */
package com.z28j.feel.webapp;

public class WebAppData {
  public String id;
  public String categoryId = null;

  public String name;
  public String url;
  public String iconUrl;
  public String bgColor = null;
  public String iconColor = null;
  public int iconPadding;

  public String extra = null;
}
