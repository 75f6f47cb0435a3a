/*
 * Shows a plain text row in a dialog, given either a fixed string or a TextViewStyle that fills in
 * and styles the text. The theme text color, 16sp size and 1.5 line spacing are set first. The
 * style runs last, so it can change any of them.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.view.TextViewStyle;

public class TextItem extends DialogItem {

    protected TextViewStyle callback;
    protected String text;

    public TextItem(TextViewStyle callback) {
        this.callback = callback;
    }

    public TextItem(String text) {
        this.text = text;
    }

    @Override
    public View createView(Context context) {
        TextView textView;
        textView = new TextView(context);
        if (text != null) {
            textView.setText(text);
        }
        // The top margin value is used as top padding, and the bottom gap comes from the layout
        // margin instead.
        textView.setPadding(horizontalPadding, topMargin, horizontalPadding, 0);
        textView.setTextColor(ThemeManager.getTheme().textColor);
        textView.setLineSpacing(0, 1.5f);
        textView.setTextSize(16);
        textView.setTextColor(ThemeManager.getTheme().textColor);

        if (callback != null) {
            callback.applyTo(textView);
        }

        return textView;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // No top margin is set: rows are separated by the bottom margin and this view's own top
        // padding.
        params.setMargins(horizontalPadding, 0, horizontalPadding, verticalPadding);
        return params;
    }
}
