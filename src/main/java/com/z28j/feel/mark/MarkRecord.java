/*
 * Pairs a stored Mark with a selected flag, which the list uses to pick an icon.
 */
package com.z28j.feel.mark;

import com.z28j.db.dao.Mark;

/**
 * 收藏记录
 */
public class MarkRecord {

    private Mark mark;

    private boolean selected = false;

    public MarkRecord(Mark m, boolean s) {
        this.mark = m;
        this.selected = s;
    }

    public String getUrl() {
        return mark.getUrl();
    }

    public String getTitle() {
        return mark.getTitle();
    }

    public Mark getMark() {
        return mark;
    }

    public long getTime() {
        if (mark != null && mark.getTime() != null) {
            return mark.getTime();
        }

        // Returned when the mark or its time is null.
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }
}
