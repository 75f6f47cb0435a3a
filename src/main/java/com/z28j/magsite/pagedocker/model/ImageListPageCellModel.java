/*
 * One image-list cell with an image URL, title, info text and target URL.
 */
package com.z28j.magsite.pagedocker.model;

public class ImageListPageCellModel {
    public String imgUrl;
    public String info;
    public String targetUrl;
    public String title;
}
