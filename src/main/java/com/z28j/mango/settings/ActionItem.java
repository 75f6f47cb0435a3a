/*
 * Setting row of type 1 that shows an icon, a title and a summary and runs a callback when tapped.
 * The two constructors that take resource ids resolve the strings and pass them to the String
 * constructor. onClick first lets the base class log the click, then calls the listener if one was
 * given.
 */
package com.z28j.mango.settings;

import android.view.View;

import com.z28j.mango.util.ResourceUtils;

public class ActionItem extends SettingItem2 {
    public ActionListener listener;
    public String summary = null;
    /**
     * An icon resource of 0 or less makes the adapter hide the icon and set its divider to
     * INVISIBLE.
     */
    public int iconRes = 0;
    public boolean showRedDot = false;

    public ActionItem(int id, int resIcon, int resTitle, int resInfo, ActionListener listener) {
        this(id, resIcon, ResourceUtils.getString2(resTitle), ResourceUtils.getString2(resInfo), listener);
    }

    public ActionItem(int id, int resIcon, int resTitle, String info, ActionListener listener) {
        this(id, resIcon, ResourceUtils.getString2(resTitle), info, listener);
    }

    public ActionItem(int id, int resIcon, String title, String info, ActionListener listener) {
        super(id, title);
        type = 1;
        iconRes = resIcon;
        summary = info;
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (listener != null) {
            listener.onAction();
        }
    }

    public interface ActionListener {
        void onAction();
    }
}
