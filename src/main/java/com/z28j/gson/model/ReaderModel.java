/*
 * Holds a status, a reader mode, page contents with body HTML, and the chapter items it shares
 * with CategoryModel.
 */
package com.z28j.gson.model;

public class ReaderModel {
    public static class ReaderContentModel {
        public String pageTitle;
        public String pageUrl;
        public String bodyHTML;
    }
    public int status;
    public int readerMode;
    public ReaderContentModel[] contents;
    public CategoryModel.ItemModel[] chapters;
}
