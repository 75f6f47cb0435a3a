/*
 * Setting row of type 4 that flips its own checked flag on each tap and passes the new value to an
 * optional listener. The adapter draws a checked or empty box from that flag.
 */
package com.z28j.mango.settings;

import android.view.View;

public class CheckItem extends SettingItem2 {
    public ToggleListener listener;
    public boolean checked;
    public int iconRes = 0;

    public CheckItem(int id, int resIcon, String title, boolean check, ToggleListener l) {
        super(id, title);
        type = 4;
        iconRes = resIcon;
        checked = check;
        if (l != null) {
            listener = l;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        checked = !checked;
        if (listener != null) {
            listener.onToggle(this, checked);
        }
    }

    public interface ToggleListener {
        void onToggle(CheckItem item, boolean checked);
    }
}
