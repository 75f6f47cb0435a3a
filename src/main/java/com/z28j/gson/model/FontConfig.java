/*
 * Lists selectable fonts, each with an image, a download URL, a checksum and an id, next to one
 * top-level download with its size and md5.
 */
package com.z28j.gson.model;

public class FontConfig {
    public static class FontModel {
        public String name;
        public String info;
        public String imgUrl;
        public String downloadUrl;
        public String md5;
        public String id;
    }

    public String downloadUrl = null;
    public long size = 0;
    public String md5 = null;
    public FontModel[] fontList;
}
