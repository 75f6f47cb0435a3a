/*
 * Image-list page payload wrapping an array of image-list cells.
 */
package com.z28j.magsite.pagedocker.model;

public class ImageListPageData {
    public ImageListPageCellModel[] mData;
}
