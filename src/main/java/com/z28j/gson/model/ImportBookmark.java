/*
 * Holds one imported bookmark, whose create_time text getTime turns into a long.
 */
package com.z28j.gson.model;

public class ImportBookmark {
    public String title;
    public String url;
    public String path;
    public String create_time;

    public long getTime() {
        // A missing or unparsable create_time falls back to the current time, so "abc" yields now
        // rather than an error.
        if (create_time != null) {
            try {
                Long time = Long.parseLong(create_time);
                if (time != null) {
                    return time;
                }
            } catch (Throwable e) {
            }
        }
        return System.currentTimeMillis();
    }
}
