/*
 * A menu entry that shows an icon-font glyph at a fixed 48dp height. Its click wrapper calls the
 * caller's listener, then dismissAction, which ActionPopup.show2 sets so the popup closes after
 * each click.
 */
package com.z28j.mango.view.popup;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class IconItem extends MenuItem2 {

    /**
     * The narrowest width an icon cell may take.
     */
    public static final int MIN_WIDTH = DisplayUtils.dpToPx(40f);

    protected int iconRes;
    protected int iconSize;
    protected int iconColor;

    /**
     * The listener may be null; the click still runs dismissAction when one is set.
     */
    public IconItem(int iconRes, final int iconSize, final int iconColor,
                    final View.OnClickListener listener) {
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
        this.iconRes = iconRes;
        this.iconSize = iconSize;
        this.iconColor = iconColor;
    }

    /**
     * Height in pixels, used both for the row's layout params and by ActionPopup.totalHeight when
     * placing the popup.
     */
    @Override
    public int getHeight() {
        return DisplayUtils.dpToPx(48f);
    }

    /**
     * The text color is read from the current theme when the view is created, and setColorFilter
     * tints the icon with iconColor.
     */
    @Override
    public View createView(Context context) {
        final int horiPadding = DisplayUtils.dpToPx(0f);
        final int verPadding = DisplayUtils.dpToPx(0f);

        IconFontTextView view = new IconFontTextView(context);
        view.setMinWidth(MIN_WIDTH);
        view.setImageResource(iconRes);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        view.setPadding(horiPadding, verPadding, horiPadding, verPadding);
        view.setBackgroundResource(R2.Drawable2.bg_trans_selector);
        view.setTextColor(ThemeManager.getTheme().textColor);
        view.setOnClickListener(clickListener);
        view.setIconSize(iconSize);
        view.setColorFilter(iconColor);
        return view;
    }

    /**
     * The row spans the full popup width at the fixed getHeight value.
     */
    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getHeight());
    }
}
