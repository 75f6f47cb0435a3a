package com.z28j.mango.settings;

import android.view.View;

import java.lang.ref.WeakReference;

public class RadioItem extends SettingItem2 {
    public boolean selected;
    public int iconRes = 0;
    public int position = 0;
    public WeakReference<SettingGroup> group;

    public RadioItem(int id, SettingGroup g, int resIcon, String title, boolean checked) {
        super(id, title);
        // Weak, so the item does not keep its group alive; once the group is collected, clicks do
        // nothing.
        group = new WeakReference<SettingGroup>(g);
        type = 3;
        iconRes = resIcon;
        selected = checked;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (group != null) {
            SettingGroup g = group.get();
            if (g != null && g.listener != null) {
                // Runs only when the group has a listener; selection updates before the callbacks,
                // so they see the new state.
                g.select(position);
                g.listener.onItemClicked(this, position);
                g.listener.onSelectionChanged();
            }
        }
    }
}
