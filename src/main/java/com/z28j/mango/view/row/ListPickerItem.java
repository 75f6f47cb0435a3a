/*
 * Wraps a CustomViewListView as a dialog row that shows a list of options. Options and the click
 * listener are stored in fields first. createView builds a fresh list, sets up its adapter and
 * then replays the stored values into it, and the setters push later changes straight into the
 * list once it exists.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.z28j.mango.listview.ListItem;
import com.z28j.mango.listview.custom.CustomViewListView;
import com.z28j.mango.util.DisplayUtils;

import java.util.List;

/**
 * 列表选择器
 *
 */

public class ListPickerItem extends DialogItem {

    /**
     * Used as a fixed height in pixels when positive, not as an upper bound; otherwise the list
     * wraps its content.
     */
    protected Integer maxHeight;
    private List<ListItem> options;
    private AdapterView.OnItemClickListener itemClickListener;
    private CustomViewListView picker;

    public ListPickerItem(List<ListItem> options, int maxHeight) {
        this.maxHeight = maxHeight;
        // No list exists yet, so this only stores the options.
        setOptions(options);
    }

    @Override
    public View createView(Context context) {
        picker = new CustomViewListView(context);
        int padding = DisplayUtils.dpToPx(0.0F);
        picker.setPadding(padding, padding, padding, padding);
        picker.setOnItemClickListener(itemClickListener);
        // The adapter must exist before setOptions below, which writes the stored options into it.
        picker.setupCustomViewAdapter();
        setOptions(this.options);
        setItemClickListener(itemClickListener);

        return picker;
    }

    public CustomViewListView getPicker() {
        return picker;
    }

    public ListPickerItem scrollToPosition(final int position, final boolean smooth) {
        if (picker != null) {
            if (smooth) {
                // Posting defers the smooth scroll until the list has been laid out. Without a
                // list this method does nothing.
                picker.post(new Runnable() {
                    @Override
                    public void run() {
                        picker.smoothScrollToPosition(position);
                    }
                });
            } else {
                picker.setSelection(position);
            }
        }
        return this;
    }

    public ListPickerItem setOptions(List<ListItem> options) {
        this.options = options;
        if (picker != null) {
            picker.getAdapter().setItemList(this.options);
        }
        return this;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        if (picker != null) {
            picker.setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (maxHeight != null && maxHeight > 0) {
            params.height = maxHeight;
        }
        params.setMargins(0, 0, 0, DisplayUtils.dpToPx(5.0F));
        return params;
    }
}
