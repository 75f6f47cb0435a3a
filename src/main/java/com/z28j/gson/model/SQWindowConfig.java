/*
 * Lists dated items for a window that has an open switch. On first read, each item turns its
 * yyyy-MM-dd date into an epoch millisecond value and caches it.
 */
package com.z28j.gson.model;

import com.z28j.mango.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SQWindowConfig {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static final class SQWindowItem {
        public String imageUrl;
        public String targetUrl;
        public String tg_id;
        public String title;
        public String date = null; // Format: yyyy-MM-dd
        public long time = 0;

        public long getTime() {
            // time doubles as the cache, and zero means not yet parsed. A parse failure leaves
            // zero, so the next call parses again, and a successful parse is returned as stored
            // afterwards.
            if (time == 0 && !StringUtils.isEmpty(date)) {
                try {
                    time = dateFormat.parse(date).getTime();
                } catch (ParseException e) {
                }
            }
            return time;
        }
    }

    public SQWindowItem[] contents;
    public boolean open = false;
}
