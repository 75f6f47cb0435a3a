/*
 * One list row with left and right image URLs, a title, info and a target.
 */
package com.z28j.magsite.pagedocker.model;

public class ListPageCellModel {
    public String leftImgUrl;
    public String rightImgUrl;
    public String info;
    public String targetUrl;
    public String title;
}
