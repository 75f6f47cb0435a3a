/*
 * Describes one goods cell with image, price, info, id and PInfo entries.
 */
package com.z28j.gson.model;

public class SptCellInfo {
    public String imgUrl;
    public String price;
    public String info;
    public PInfo[] pInfos;
    public String goods_id;
}
