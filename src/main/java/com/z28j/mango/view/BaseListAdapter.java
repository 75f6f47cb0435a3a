/*
 * Base list adapter that keeps its models in an ArrayList and uses the view-holder pattern.
 * Subclasses supply createViewHolder, createView and bindView. getView creates a view and its
 * holder only for rows that have no recycled view, applies the app font, stores the holder as the
 * view's tag and binds the model on every call. Each change to the list happens under a lock on
 * the list, and the public mutators then call notifyDataSetChanged so attached list views refresh.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.z28j.mango.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础的List的Adapter。
 */
public abstract class BaseListAdapter<Model, ViewHolder> extends BaseAdapter {
    protected final String logTag = getClass().getSimpleName();
    private ArrayList<Model> items = new ArrayList<>();

    public abstract View createView(Context context, ViewHolder viewHolder);
    public abstract void bindView(int pos, Model model, View convertView, ViewHolder viewHolder);
    public abstract ViewHolder createViewHolder();

    /**
     * @param pos
     *            行索引
     * @return 该行数据
     */
    public Model getModelAt(int pos) {
        // Goes through getItem, so an out-of-range position yields null instead of throwing.
        Model item = (Model) getItem(pos);
        return item == null ? null : item;
    }

    // 清空之前的，设置这些
    public void setItemsArray(Model[] items) {
        replaceItemsArray(items);
        // 通知数据已经改变
        notifyDataSetChanged();
    }

    // 清空之前的，设置这些
    public void setItemList(List<Model> items) {
        replaceItemList(items);
        // 通知数据已经改变
        notifyDataSetChanged();
    }

    public void appendItems(List<Model> items) {
        addItemList(items);
        notifyDataSetChanged();
    }

    public void clear() {
        clearItems();
        notifyDataSetChanged();
    }

    private void clearItems() {
        synchronized (items) {
            items.clear();
        }
    }

    /**
     * The list is emptied first, so a null array leaves the adapter empty.
     */
    private void replaceItemsArray(Model[] items) {
        synchronized (this.items) {
            this.items.clear();
        }
        if (items != null) {
            addItemsArray(items);
        }
    }

    private void replaceItemList(List<Model> items) {
        synchronized (this.items) {
            this.items.clear();
        }
        if (items != null) {
            addItemList(items);
        }
    }

    private void addItemsArray(Model[] items) {
        if (items != null) {
            synchronized (this.items) {
                for (Model item : items) {
                    this.items.add(item);
                }
            }
        }
    }

    private void addItemList(List<Model> items) {
        if (items != null) {
            synchronized (this.items) {
                this.items.addAll(items);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        if (items == null) {
            return null;
        }
        // Positions outside 0 to size-1 return null.
        if (pos >= 0 && pos < items.size()) {
            return items.get(pos);
        }
        return null;
    }

    @Override
    public long getItemId(int pos) {
        // Ids equal positions, so a row's id changes when items before it are inserted or removed.
        return pos;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows run createView and applyFont; recycled rows reuse the holder saved in
        // their tag.
        if (convertView == null) {
            viewHolder = createViewHolder();
            convertView = createView(parent.getContext(), viewHolder);
            FontUtils.applyFont(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = ((ViewHolder) convertView.getTag());
        }

        // bindView runs for new and recycled rows alike, so it has to set every field the row
        // shows.
        bindView(pos, items.get(pos), convertView, viewHolder);
        return convertView;
    }
}
