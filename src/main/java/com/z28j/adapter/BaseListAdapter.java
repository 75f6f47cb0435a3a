package com.z28j.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base for grids of fixed-width cells. It keeps its own copy of the items, so the
 * order shown (after removals or drags) is the order getItems returns.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Object> items = new ArrayList<Object>();
    private int itemWidth;

    public BaseListAdapter(Context context, List<?> items, int itemWidth) {
        this.context = context;
        this.itemWidth = itemWidth;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /**
     * The live list: callers that reorder it call notifyDataSetChanged afterwards.
     */
    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public Object getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
