/*
 * Wraps a content view, supplied by a subclass, between a header row and a footer row in a
 * vertical LinearLayout. Touch handling runs in two stages. onInterceptTouchEvent takes over the
 * gesture once the finger passes the touch slop toward an edge that the mode allows and the
 * subclass reports the content is at that edge. onTouchEvent then sizes the matching row and, on
 * release, either starts refreshing or collapses. The refreshing flag blocks new pulls until
 * onRefreshComplete resets it and hides both rows.
 */
package com.z28j.mango.view.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list or grid that can be pulled past its start (or end) to ask for a refresh. Pulling shows
 * a loading row with the pull label; past the row's height the release label shows, and letting
 * go there switches to the refreshing label and calls the refresh listener until
 * onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * BOTH counts for either edge and DISABLED for neither.
         */
        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The row shown above (or below) the content while pulling. */
    static class LoadingView extends LinearLayout {
        final ImageView icon;
        final TextView label;
        /**
         * onTouchEvent and setRefreshing read these labels at each step, so a change takes effect
         * on the next pull.
         */
        CharSequence pullLabel = "Pull to refresh";
        CharSequence releaseLabel = "Release to refresh";
        CharSequence refreshingLabel = "Loading...";

        LoadingView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            label = new TextView(context);
            label.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            setVisibility(GONE);
        }
    }

    private final T refreshableView;
    private final LoadingView headerView;
    private final LoadingView footerView;
    /**
     * 56 dp in pixels: the distance a pull must reach before a release starts a refresh, and the
     * height the row holds while refreshing.
     */
    private final int triggerHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    /**
     * Y position of the last ACTION_DOWN seen by the intercept; every pull distance is measured
     * from here.
     */
    private float downY;
    /** 1 while pulling from the start, -1 from the end, 0 otherwise. */
    private int pulling = 0;
    /**
     * While true, nothing is intercepted, so the content scrolls normally until onRefreshComplete.
     */
    private boolean refreshing = false;

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
        triggerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = new LoadingView(context);
        footerView = new LoadingView(context);
        // This call runs inside the base constructor, before the subclass's own fields are
        // initialised, so the subclass implementation must not rely on them.
        refreshableView = createRefreshableView(context);
        // Both rows start at height zero and the content takes the remaining space through its
        // weight; showRow and hideRow resize the rows.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context);

    /** True when the content is scrolled to its very start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the content is scrolled to its very end. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.refreshListener = listener;
    }

    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        refreshableView.setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    /**
     * Collects the header row, the footer row or both into one RefreshLoadingLayout.
     */
    public RefreshLoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        RefreshLoadingLayout proxy = new RefreshLoadingLayout();
        if (includeStart) {
            proxy.add(headerView);
        }
        if (includeEnd) {
            proxy.add(footerView);
        }
        return proxy;
    }

    public void onRefreshComplete() {
        refreshing = false;
        // Also serves as the reset after a pull that is cancelled or released too early.
        pulling = 0;
        hideRow(headerView);
        hideRow(footerView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears any earlier pull direction.
                downY = ev.getY();
                pulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // dy is positive when the finger moves down. If the slop were 8 px, a 10 px
                // downward move with the content at its start would begin a pull from the start.
                if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                    pulling = 1;
                } else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                    pulling = -1;
                }
                // Returning true takes the gesture from the content, so later moves and the
                // release reach onTouchEvent.
                return pulling != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == 0) {
            return super.onTouchEvent(ev);
        }
        LoadingView row = pulling > 0 ? headerView : footerView;
        // Half the finger travel in the pull direction, never negative. With downY at 100 and a
        // pull from the start at y 260, the distance is 80; dragging back above 100 gives 0.
        int distance = (int) Math.max(0, (ev.getY() - downY) * pulling / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                row.label.setText(distance >= triggerHeight ? row.releaseLabel : row.pullLabel);
                // The row height stops at twice the trigger height, however far the finger goes.
                showRow(row, Math.min(distance, triggerHeight * 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real release past the trigger refreshes; a cancel always collapses the
                // row.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= triggerHeight) {
                    setRefreshing(pulling > 0);
                } else {
                    onRefreshComplete();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Holds the row at exactly the trigger height with the refreshing label, then tells the
     * listener which edge was pulled; the row stays until onRefreshComplete.
     */
    private void setRefreshing(boolean fromStart) {
        refreshing = true;
        LoadingView row = fromStart ? headerView : footerView;
        row.label.setText(row.refreshingLabel);
        showRow(row, triggerHeight);
        if (refreshListener != null) {
            if (fromStart) {
                refreshListener.onPullDownToRefresh(this);
            } else {
                refreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void showRow(LoadingView row, int height) {
        // Changes the existing layout params in place; requestLayout makes the parent lay out
        // again with the new height.
        row.getLayoutParams().height = height;
        row.setVisibility(VISIBLE);
        row.requestLayout();
    }

    private void hideRow(LoadingView row) {
        row.getLayoutParams().height = 0;
        row.setVisibility(GONE);
        row.requestLayout();
    }
}
