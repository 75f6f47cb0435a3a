/*
 * Setting row of type 2 whose state comes from the adapter's switch button, not from a tap on the
 * row. Each item builds its own OnCheckedChangeListener, which the adapter attaches after setting
 * the button's state. That listener stores the new value, passes it to the optional
 * CheckedListener and sends an event with the title and the new state.
 */
package com.z28j.mango.settings;

import android.widget.CompoundButton;

import com.z28j.mango.util.AnalyticsUtils;

/**
 * 开关
 */
public class SwitchItem extends SettingItem2 {

    public CompoundButton.OnCheckedChangeListener checkedListener;
    public CheckedListener listener;
    public boolean checked;
    public int iconRes = 0;

    public SwitchItem(final int id, int resIcon, final String title, boolean check, CheckedListener listener) {
        super(id, title);
        type = 2;
        iconRes = resIcon;
        checked = check;
        if (listener != null) {
            this.listener = listener;
        }
        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Storing the value keeps checked in step, so a recycled row is redrawn with the
                // right state.
                checked = isChecked;
                if (SwitchItem.this.listener != null) {
                    SwitchItem.this.listener.onCheckChanged(buttonView, isChecked);
                }
                AnalyticsUtils.newEvent("SettingItemClick")
                        .addParam("name", title)
                        .addParam("check", String.valueOf(isChecked))
                        .send();
            }
        };
    }
    public interface CheckedListener {

        void onCheckChanged(CompoundButton buttonView, boolean isChecked);
    }

}
