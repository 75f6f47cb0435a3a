package com.pelmebex.layout;

/**
 * Receives the layout bounds reported by {@link ListenableRelativeLayout}.
 */
public interface LayoutListener {
    /**
     * Called from {@link ListenableRelativeLayout} after it has laid out its children.
     */
    public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
}
