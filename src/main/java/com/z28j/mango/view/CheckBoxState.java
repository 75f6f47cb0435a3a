/*
 * Holds a checkbox's checked flag together with the change listener to attach to it.
 */
package com.z28j.mango.view;

import android.widget.CompoundButton;

public class CheckBoxState {
    public boolean checked;
    public CompoundButton.OnCheckedChangeListener listener;

    public CheckBoxState(boolean checked, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.checked = checked;
        this.listener = onCheckedChangeListener;
    }
}
