/*
 * Grid page payload wrapping an array of grid cells, null until assigned.
 */
package com.z28j.magsite.pagedocker.model;

public class GridPageData {
    public GridPageCellModel[] mData;
}
