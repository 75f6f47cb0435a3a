/*
 * Setting row of type 3 that belongs to a SettingGroup. A tap makes the group select this row's
 * position, which clears every other row, and then notifies the group's listener twice. If the
 * group has no listener, the tap only logs the click and the selection is left unchanged.
 */
package com.z28j.mango.settings;

import android.view.View;

public class RadioItem extends SettingItem2 {
    public boolean selected;
    public int iconRes = 0;
    public int position = 0;
    public SettingGroup group;

    public RadioItem(int id, SettingGroup g, int resIcon, String title, boolean checked) {
        super(id, title);
        group = g;
        type = 3;
        iconRes = resIcon;
        selected = checked;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (group != null) {
            SettingGroup g = group;
            if (g != null && g.listener != null) {
                g.select(position);
                g.listener.onItemClicked(this, position);
                g.listener.onSelectionChanged();
            }
        }
    }
}
