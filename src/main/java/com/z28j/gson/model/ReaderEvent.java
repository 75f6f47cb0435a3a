/*
 * Groups small payload classes, one per event. EVENT_INIT_RETURN nests an EVENT_READER_MODE, so
 * its mode is read as readerModeData.readerMode.
 */
package com.z28j.gson.model;

public class ReaderEvent {
    public static class EVENT_REVERSE_CHAPTERS {
        public boolean reverseChapters;
    }

    public static class EVENT_REACH_CHAPTER {
        public String pageTitle;
        public String chapterTitle;
        public String chapterUrl;
    }

    public static class EVENT_PRELOAD_NOTIFY {
        public boolean preload;
    }

    public static class EVENT_READER_MODE {
        public int readerMode;
    }

    public static class EVENT_INIT_RETURN {
        public EVENT_READER_MODE readerModeData;
    }
}
