/*
 * Fans each setting out to every loading row registered through add, so one call restyles the
 * start row, the end row or both.
 */
package com.z28j.mango.view.pulltorefresh.library;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets labels and looks on the start and/or end loading rows of a PullToRefreshBase at once
 * (PullToRefreshBase.getLoadingLayoutProxy).
 */
public class RefreshLoadingLayout {

    /**
     * Holds whichever rows were registered; with none, every setter below does nothing.
     */
    private final List<PullToRefreshBase.LoadingView> views = new ArrayList<>();

    /**
     * Package-private, so only code in this package can register rows.
     */
    void add(PullToRefreshBase.LoadingView view) {
        views.add(view);
    }

    public void setPullLabel(CharSequence label) {
        for (PullToRefreshBase.LoadingView view : views) {
            // Only the stored field changes; the row's visible text is not updated by this call.
            view.pullLabel = label;
        }
    }

    public void setReleaseLabel(CharSequence label) {
        for (PullToRefreshBase.LoadingView view : views) {
            view.releaseLabel = label;
        }
    }

    public void setRefreshingLabel(CharSequence label) {
        for (PullToRefreshBase.LoadingView view : views) {
            view.refreshingLabel = label;
        }
    }

    public void setLoadingDrawable(Drawable drawable) {
        for (PullToRefreshBase.LoadingView view : views) {
            view.icon.setImageDrawable(drawable);
        }
    }

    public void setLoadingDrawableSize(int width, int height) {
        for (PullToRefreshBase.LoadingView view : views) {
            // Replaces the icon's layout params with new ones, so any margins or gravity the icon
            // had before are dropped.
            view.icon.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
    }

    public void setTextColor(ColorStateList color) {
        for (PullToRefreshBase.LoadingView view : views) {
            view.label.setTextColor(color);
        }
    }
}
