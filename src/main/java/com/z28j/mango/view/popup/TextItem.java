/*
 * A menu entry showing a single-line text button. Its click wrapper runs the caller's listener,
 * then dismissAction, so the owning popup closes.
 */
package com.z28j.mango.view.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;

public class TextItem extends MenuItem2 {

    protected String text;

    /**
     * A null listener is allowed; the click still runs dismissAction.
     */
    public TextItem(String text, final View.OnClickListener listener) {
        this.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }

                if (dismissAction != null) {
                    dismissAction.run();
                }
            }
        };
        this.text = text;
    }

    /**
     * Returns a dp count, 48, which createLayoutParams converts to pixels for the row height.
     */
    @Override
    public int getHeight() {
        return 48;
    }

    /**
     * Minimum width is 80dp, long labels are kept to one line, and setTextSize(float) takes its
     * size in sp.
     */
    @Override
    public View createView(Context context) {
        final int horiPadding = DisplayUtils.dpToPx(0f);
        final int verPadding = DisplayUtils.dpToPx(0f);

        TextView view = new Button(context);
        view.setMinWidth(DisplayUtils.dpToPx(80f));
        view.setText(text);
        view.setSingleLine();
        view.setTextSize(14f);
        view.setPadding(horiPadding, verPadding, horiPadding, verPadding);
        view.setBackgroundResource(R2.Drawable2.bg_trans_selector);
        view.setTextColor(ThemeManager.getTheme().textColor);
        view.setOnClickListener(clickListener);
        return view;
    }

    /**
     * The row spans the full width; its height is getHeight converted from dp, for example 144
     * pixels at 3x density.
     */
    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this.getHeight()));
    }
}
