/*
 * RelativeLayout that reports its layout to one optional LayoutListener, passing on the changed
 * flag and the bounds it was given.
 */
package com.pelmebex.layout;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * {@link LayoutListener} aware RelativeLayout.
 */
public class ListenableRelativeLayout extends RelativeLayout {
    private LayoutListener layoutListener;

    public ListenableRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed first, so the listener sees the finished layout.
        super.onLayout(changed, l, t, r, b);
        if (layoutListener != null) {
            layoutListener.onLayoutChanged(changed, l, t, r, b);
        }
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }
}
