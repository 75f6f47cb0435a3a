/*
 * One grid cell: an image URL, a title and a target URL.
 */
package com.z28j.magsite.pagedocker.model;

public class GridPageCellModel {
    public String imgUrl;
    public String title;
    public String targetUrl;
}
