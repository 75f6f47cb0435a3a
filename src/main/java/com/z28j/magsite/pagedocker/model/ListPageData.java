/*
 * List page payload wrapping an array of list rows.
 */
package com.z28j.magsite.pagedocker.model;

public class ListPageData {
    public ListPageCellModel[] mData;
}
