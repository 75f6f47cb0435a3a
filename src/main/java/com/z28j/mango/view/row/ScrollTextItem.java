/*
 * Shows a block of small, widely spaced text in a vertically scrolling area of fixed height for
 * dialogs. createView builds the ScrollView with its TextView, applies theme defaults and then the
 * optional TextViewStyle. createLayoutParams sizes the row from the public height field.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.view.TextViewStyle;

public class ScrollTextItem extends DialogItem {

    protected TextViewStyle callback;
    /**
     * Row height in pixels, 200dp by default; change it before createLayoutParams runs.
     */
    public int height = DisplayUtils.dpToPx(200.0F);
    protected String text;

    public ScrollTextItem(TextViewStyle callback) {
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(textView, lp);
        int padding = DisplayUtils.dpToPx(5.0F);
        scrollView.setPadding(0, 0, 0, 0);
        textView.setPadding(padding, 0, padding, 0);

        scrollView.setScrollbarFadingEnabled(true);
        // Scrolling still works, but no scrollbar is drawn.
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        textView.setTextSize(12);
        textView.setTextColor(ThemeManager.getTheme().textColor);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setLineSpacing(0, 1.5f);

        if (text != null) {
            textView.setText(text);
        }

        // The style runs after the defaults, so it can replace the size, color, spacing or text
        // set above.
        if (callback != null) {
            callback.applyTo(textView);
        }
        // Caps the text view at the screen height minus 150dp, while the row itself is limited by
        // the height field.
        textView.setMaxHeight(DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(150.0F));

        return scrollView;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = height;
        params.setMargins(horizontalPadding, verticalPadding, horizontalPadding, DisplayUtils.dpToPx(5.0F));
        return params;
    }
}
