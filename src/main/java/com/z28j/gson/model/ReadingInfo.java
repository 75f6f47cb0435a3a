/*
 * Records reading progress as a float percent, with the current chapter and page.
 */
package com.z28j.gson.model;

public class ReadingInfo {
    public float percent;
    public String currentChapterTitle;
    public CategoryModel.ItemModel[] chapters;
    public String currentPageUrl;
}
