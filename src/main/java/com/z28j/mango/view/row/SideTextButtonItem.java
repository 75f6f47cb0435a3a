/*
 * Builds a row with two bold text buttons, one at the left edge and one at the right, each on a
 * transparent pressable background. The left label and listener come from ButtonItem's fields and
 * the right ones from this class. The left text takes the theme's text color and the right one its
 * mainMode color. Layout parameters are inherited from ButtonItem.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;

public class SideTextButtonItem extends ButtonItem {

    private View.OnClickListener rightClickListener;
    private String rightText;

    public SideTextButtonItem(String text, View.OnClickListener clickListener, String rightText, View.OnClickListener rightClickListener) {
        super(text, clickListener);
        this.rightText = rightText;
        this.rightClickListener = rightClickListener;
    }

    @Override
    public View createView(Context context) {
        RelativeLayout rlayout = new RelativeLayout(context);

        // Overwrites the shared paddings for this row's buttons, giving 30dp at the sides and 5dp
        // at top and bottom. ItemGroup and LogoDialog call createLayoutParams before createView,
        // so the row's margins there still use the values set at construction.
        horizontalPadding = DisplayUtils.dpToPx(30.0F);
        verticalPadding = DisplayUtils.dpToPx(5.0F);

        // left button
        TextView lbutton = new TextView(context);
        lbutton.setText(text);
        lbutton.setBackgroundResource(R2.Drawable2.bg_trans_selector);
        lbutton.setGravity(Gravity.CENTER);
        lbutton.setSingleLine();
        lbutton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        lbutton.setTextColor(Color.BLACK);
        lbutton.setOnClickListener(clickListener);
        lbutton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rlayout.addView(lbutton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // right button
        TextView rbutton = new TextView(context);
        rbutton.setText(rightText);
        rbutton.setBackgroundResource(R2.Drawable2.bg_trans_selector);
        rbutton.setGravity(Gravity.CENTER);
        rbutton.setSingleLine();
        rbutton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        rbutton.setTextColor(Color.BLACK);
        rbutton.setOnClickListener(rightClickListener);
        rbutton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only the right button needs a rule; the left one stays at the RelativeLayout's default
        // top-left position.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlayout.addView(rbutton, params);


        // theme
        lbutton.setTextColor(ThemeManager.getTheme().textColor);
        rbutton.setTextColor(ThemeManager.getTheme().mainMode);

        return rlayout;
    }

}
