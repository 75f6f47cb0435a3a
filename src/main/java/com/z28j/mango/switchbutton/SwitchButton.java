package com.z28j.mango.switchbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch used by the settings rows, coloured per state through ColorStateLists.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state without the toggle animation. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }

    public void setThumbColor(ColorStateList colors) {
        setThumbTintList(colors);
    }

    public void setBackColor(ColorStateList colors) {
        setTrackTintList(colors);
    }
}
