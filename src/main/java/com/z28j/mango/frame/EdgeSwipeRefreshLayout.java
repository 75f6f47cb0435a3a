/*
 * Wraps SwipeRefreshLayout so that pull-to-refresh can start only from a touch within 30 dp of the
 * left or right edge, and only once setPullReloadEnable(true) has been called. Each touch down
 * away from the edges turns refresh off for that gesture, and up or cancel restores the value
 * chosen by setPullReloadEnable. Horizontal drags and multi-finger moves are never intercepted, so
 * children keep those gestures.
 */
package com.z28j.mango.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.z28j.mango.util.DisplayUtils;

public class EdgeSwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private float downX;
    private float downY;
    private int   touchSlop;
    private int   edgeWidth  = DisplayUtils.dpToPx(30.0F);
    private boolean swiping = false;

    private boolean pullReloadEnabled = false;

    public EdgeSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    public EdgeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EdgeSwipeRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    	touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    	// Refresh starts off and stays off until setPullReloadEnable(true) is called.
    	setEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            downX = ev.getX();
            // Reset on every new gesture so a horizontal swipe from the previous touch does not
            // block this one.
            swiping = false;

            // pull-to-refresh stays enabled only when the touch starts at a side edge
            if (downX > edgeWidth && downX < getWidth() - edgeWidth) {
                setEnabled(false);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            swiping = false;
            // Restores the value that a touch away from the edges switched off.
            setEnabled(pullReloadEnabled);
            break;
        case MotionEvent.ACTION_MOVE:
            if (ev.getPointerCount() > 1)
                return false;
            if (swiping)
                return false;
            float curX = ev.getX();
            float curY = ev.getY();

            float intervalX = Math.abs(curX-downX);
            float intervalY = Math.abs(curY-downY);

            // A horizontal drag is recognised once it passes the touch slop and is wider than it
            // is tall; for example, with a slop of 8, a move of dx 20 and dy 5 counts. After that,
            // later moves in the same gesture return false right away.
            if (intervalX > touchSlop && intervalX > intervalY) {
                swiping = true;
                return false;
            }
            break;
        default:
            break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Ignores calls that repeat the current value.
     */
    public void setPullReloadEnable(boolean enable) {
        if (pullReloadEnabled != enable) {
            pullReloadEnabled = enable;
            setEnabled(enable);
        }
    }

}
