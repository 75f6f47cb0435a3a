/*
 * Base for rows that a dialog stacks in a LinearLayout: each row supplies its own view and layout
 * parameters, sharing pixel paddings and margins converted from dp when the row is constructed.
 */
package com.z28j.mango.view.row;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.z28j.mango.util.DisplayUtils;

public abstract class DialogItem {
    protected int horizontalPadding = DisplayUtils.dpToPx(10.0F);
    protected int verticalPadding = DisplayUtils.dpToPx(10.0F);

    protected int topMargin = DisplayUtils.dpToPx(8.0F);
    protected int bottomMargin = DisplayUtils.dpToPx(8.0F);

    public abstract View createView(Context context);

    public abstract LinearLayout.LayoutParams createLayoutParams(Context context);
}
