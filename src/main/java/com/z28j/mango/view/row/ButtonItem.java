/*
 * Builds one full-width, centered, single-line button row for a dialog and keeps its selected
 * state. createView creates the Button once and caches it. setSelected stores the flag and
 * restyles the button only if it already exists, so selection can be set before or after the view
 * is built.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ResourceUtils;

/**
 * 按钮, 居中
 *
 */

public class ButtonItem extends DialogItem {
    protected View.OnClickListener clickListener;
    protected TextView button;
    protected String text;
    protected boolean selected = false;

    public ButtonItem(int textId, View.OnClickListener listener) {
        this(ResourceUtils.getString2(textId), listener);
    }

    public ButtonItem(String text, View.OnClickListener listener) {
        this.text = text;
        this.clickListener = listener;
    }

    @Override
    public View createView(Context context) {
        // The button is built only on the first call and later calls return the same instance, so
        // this item's view can sit in only one container.
        if (button == null) {
            button = new Button(context);
            button.setGravity(Gravity.CENTER);
            button.setText(text);
            button.setSingleLine();
            button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            button.setOnClickListener(clickListener);
            button.setBackgroundResource(ThemeManager.getTheme().buttonSelectorRes);
            // Applies a selection state that was set before the view existed.
            setSelected(selected);
        }
        return button;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (button != null) {
            // Selected buttons use the theme's mainMode color with fake bold text; unselected ones
            // go back to the plain text color without bold.
            if (this.selected) {
                button.setTextColor(ThemeManager.getTheme().mainMode);
                button.getPaint().setFakeBoldText(true);
            } else {
                button.setTextColor(ThemeManager.getTheme().textColor);
                button.getPaint().setFakeBoldText(false);
            }
        }
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalPadding, topMargin, horizontalPadding, bottomMargin);
        return params;
    }
}
