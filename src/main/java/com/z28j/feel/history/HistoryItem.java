/*
 * Wraps one History row for the history list. It passes the url and title through, caches a
 * relative date string, and reports a type that falls back to 0 when the row has none.
 */
package com.z28j.feel.history;

import com.z28j.db.dao.History;
import com.z28j.mango.util.DateUtils;

public class HistoryItem {

    private String formattedTime;
    private History history;

    public HistoryItem(History item) {
        history = item;
    }

    public String getUrl() {
        return history.getUrl();
    }

    public String getTitle() {
        return history.getTitle();
    }

    public History getHistory() {
        return history;
    }

    public String getFormattedTime() {
        // Formatted on the first call and reused after that.
        if (formattedTime == null) {
            formattedTime = DateUtils.formatRelativeDate(history.getTime().longValue());
        }
        return formattedTime;
    }

    public int getType() {
        if (history != null && history.getType() != null) {
            return history.getType();
        }
        return 0;
    }
}
