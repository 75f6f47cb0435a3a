/*
 * Callbacks for page-load events, bookmarks, copy switching, video discovery, reader paging and
 * source display; only invoke returns a value.
 */
package com.z28j.feel.js;

public interface DevelopJsInterface {
    void onBodyLoad(String url);

    void onDOMContentLoaded();

    void onPageLoaded();

    void onReturnBookmarks(String bookmarks);

    void onFreeCopySwitch(int offset, int size);

    void onSeedJSLoaded();

    String invoke(String cmd, String argv);

    void showSource(String source);

    void onNewVideo(String url, int duration, String title);

    void onReaderLoadNextPage();

    void onReturnReaderInfo(String readerInfos);
}
