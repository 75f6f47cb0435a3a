/*
 * Lets a ChooseListDialog be filled with DialogItem rows. addItem only queues rows, and
 * onContentReady turns each one into a view with its layout parameters and adds them in insertion
 * order.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.z28j.mango.dialog.ChooseListDialog;

import java.util.ArrayList;

public class ItemGroup extends ChooseListDialog {

    private ArrayList<DialogItem> items = new ArrayList<DialogItem>();

    public ItemGroup(Context context) {
        super(context);
    }

    public ItemGroup(Context context, boolean showIcon, int res, int layout) {
        super(context, showIcon, res, layout);
    }

    @Override
    public ChooseListDialog setTitleText(String text) {
        // Goes through setTitle2, which calls the parent implementation directly. This keeps the
        // parent behavior without recursing and still returns an ItemGroup for chaining.
        return setTitle2(text);
    }

    public ItemGroup addItem(DialogItem item) {
        items.add(item);
        return this;
    }

    @Override
    public void onContentReady() {
        for (DialogItem item : items) {
            LinearLayout.LayoutParams params = item.createLayoutParams(getContext());
            View itemView = item.createView(getContext());
            addView(itemView, params);
        }
    }

    public ItemGroup setTitle2(String text) {
        super.setTitleText(text);
        return this;
    }
}
