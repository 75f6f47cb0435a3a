/*
 * Builds a row of two equal-width buttons side by side with a one-pixel divider drawn between
 * them. The two buttons fill a horizontal LinearLayout with equal weights, and a RelativeLayout
 * overlays a thin centered view on top of that strip to draw the line. The left label and listener
 * come from ButtonItem's fields and the right ones from this class. A new view tree is built on
 * every createView call, and the inherited button field is left unset.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;

/**
 * 左右各一个按钮
 *
 */

public class DoubleButtonItem extends ButtonItem {

    private View.OnClickListener rightClickListener;
    private String rightText;

    public DoubleButtonItem(String text, View.OnClickListener clickListener, String rightText, View.OnClickListener rightClickListener) {
        super(text, clickListener);
        this.rightText = rightText;
        this.rightClickListener = rightClickListener;
    }

    @Override
    public View createView(Context context) {
        RelativeLayout rlayout = new RelativeLayout(context);

        LinearLayout llayout = new LinearLayout(context);
        llayout.setGravity(Gravity.CENTER);
        llayout.setOrientation(LinearLayout.HORIZONTAL);
        llayout.setBackgroundResource(R2.Drawable2.double_button_bg);

        // left button
        TextView lbutton = new TextView(context);
        lbutton.setText(text);
        lbutton.setBackgroundResource(R2.Drawable2.left_button_selector);
        lbutton.setGravity(Gravity.CENTER);
        lbutton.setSingleLine();
        lbutton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        lbutton.setTextColor(Color.BLACK);
        lbutton.setOnClickListener(clickListener);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Both halves get weight 1, so the width is split evenly whatever the label lengths.
        params2.weight = 1;
        llayout.addView(lbutton, params2);

        // right button
        TextView rbutton = new TextView(context);
        rbutton.setText(rightText);
        rbutton.setBackgroundResource(R2.Drawable2.right_button_selector);
        rbutton.setGravity(Gravity.CENTER);
        rbutton.setSingleLine();
        rbutton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        rbutton.setTextColor(Color.BLACK);
        rbutton.setOnClickListener(rightClickListener);
        LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params21.weight = 1;
        llayout.addView(rbutton, params21);

        // set layout
        rlayout.addView(llayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // for the line border
        TextView fakeButton = new TextView(context);
        // Giving the divider the same padding and a single-space label makes it as tall as a
        // one-line button. The line therefore spans the strip's height while its width stays at 1
        // pixel.
        fakeButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        fakeButton.setText(" ");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fakeButton.setBackgroundResource(R2.Color2.line_color);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlayout.addView(fakeButton, params);

        // theme
        if (ThemeManager.isCustomThemeActive()) {
            llayout.setBackgroundResource(R2.Drawable2.double_button_bg_night_mode);
            lbutton.setBackgroundResource(R2.Drawable2.left_button_selector_night_mode);
            rbutton.setBackgroundResource(R2.Drawable2.right_button_selector_night_mode);
        }
        lbutton.setTextColor(ThemeManager.getTheme().textColor);
        rbutton.setTextColor(ThemeManager.getTheme().textColor);

        return rlayout;
    }

}
