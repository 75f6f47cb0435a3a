/*
 * Nests chapter items inside pages: each ChapterPageModel holds the items found at one pageURL,
 * and the outer model lists those pages.
 */
package com.z28j.gson.model;

public class CategoryModel {
    public static class ItemModel {
        public String chapter;
        public String chapterTitle;
        public String href;
    }

    public static class ChapterPageModel {
        public ItemModel[] chapterModelList;
        public String pageURL;
    }

    public String firstPageURL;
    public String firstPageTitle;
    public ChapterPageModel[] chapterModelList;
    /**
     * Starts at zero when no value is supplied.
     */
    public int status = 0;
}
