/*
 * Specializes CheckableListView with a built-in CustomViewAdapter that puts a SwitchOrIconView on
 * the right of each row and fills it from the ExtraItemModel in ListItem.data. That adapter is
 * installed only by setupCustomViewAdapter, which must be called before rows are created.
 */
package com.z28j.mango.listview.custom;

import android.content.Context;
import android.view.View;

import com.z28j.mango.listview.CheckableListView;
import com.z28j.mango.listview.CustomViewAdapter;

/**
 * 右侧带有文字、图标或开关的列表
 */
public class CustomViewListView extends CheckableListView<ExtraItemModel, SwitchOrIconView> {
    private CustomViewAdapter customViewAdapter = new CustomViewAdapter<ExtraItemModel, SwitchOrIconView>() {
        @Override
        public SwitchOrIconView createCustomView(Context context) {
            SwitchOrIconView view = new SwitchOrIconView(context);
            return view;
        }

        @Override
        public void bindCustomView(SwitchOrIconView view, ExtraItemModel model) {
            // A row without data leaves its view invisible; the base class calls ViewUtils.show on
            // it before the next bind.
            if (model == null) {
                view.setVisibility(INVISIBLE);
                return;
            }
            // Edit mode is passed as read-only, so switches cannot be flipped while rows are being
            // checked.
            view.bind(model, isEditMode());
        }
    };

    public CustomViewListView(Context context) {
        super(context);
        setupListStyle(context);
    }

    public CustomViewListView(Context context, View v, Object activity, boolean useCustomTheme) {
        super(context, v, activity, useCustomTheme);
        setupListStyle(context);
    }

    private void setupListStyle(Context context) {
    }

    public void setupCustomViewAdapter() {
        setCustomViewAdapter(customViewAdapter);
    }
}
