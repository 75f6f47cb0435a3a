/*
 * Holds RadioItems and keeps at most one of them selected, by index. addItem numbers each item by
 * its insertion order, and select and selectById rewrite every item's selected flag.
 * RadioItem.onClick calls select and then the shared listener.
 */
package com.z28j.mango.settings;

import java.util.ArrayList;
import java.util.List;

public class SettingGroup {
    List<RadioItem> items = new ArrayList<RadioItem>();
    SelectionListener listener;
    private int selected = 0;

    public SettingGroup(SelectionListener selectionListener) {
        listener = selectionListener;
    }

    public SettingGroup addItem(int id, int iconRes, String title) {
        RadioItem item = new RadioItem(id, this, iconRes, title, false);
        item.position = items.size();
        items.add(item);
        // selected starts at 0, so the first item added becomes selected. After select(2) on a
        // one-item group, the third item added is the one marked when it arrives.
        if (selected == items.size() - 1) {
            select(selected);
        }
        return this;
    }

    public List<RadioItem> getItems() {
        return items;
    }

    public void select(int position) {
        selected = position;
        for (int i = 0; i < items.size(); i++) {
            if (selected == i) {
                items.get(i).selected = true;
            } else {
                items.get(i).selected = false;
            }
        }
    }

    public void selectById(int id) {
        for (int i = 0; i < items.size(); i++) {
            // If no id matches, every item is cleared while selected keeps its old index.
            if (items.get(i).id == id) {
                selected = i;
                items.get(i).selected = true;
            } else {
                items.get(i).selected = false;
            }
        }
    }

    public interface SelectionListener {
        void onItemClicked(RadioItem item, int position);

        void onSelectionChanged();
    }
}
