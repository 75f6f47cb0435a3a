/*
 * Intercepts a rightward drag that begins at the left edge, moves the topmost visible child with
 * the finger, and animates it off or back on release. Touch handling is split in two:
 * onInterceptTouchEvent watches events bound for children until the drag qualifies, then
 * onTouchEvent moves the page and finishSwipe settles it. The listener hears when the swipe starts
 * and again when the settle animation ends. swiping stays true until the animation ends, so no new
 * swipe can start during it.
 */
package com.z28j.mango.switchfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.z28j.mango.frame.PageState;

/**
 * Page container that lets the user drag the top page off to the right from the left edge.
 * Dragging past a third of the width pops the page; a shorter drag puts it back. No swipe starts
 * while page animations are running (the shared PageState count is above zero).
 */
public class BackSwipeLayout extends FrameLayout {

    public interface BackSwipeListener {
        /** A swipe has started; the page below must be made visible. */
        void onBackSwiped();

        /** The page below became visible (true) during the swipe. */
        void onSwipeMove(boolean canUp);

        /** The swipe ended: pop is true when the top page leaves. */
        void onSwipeFinished(boolean pop);
    }

    private BackSwipeListener backSwipeInterface;
    private PageState animCount;
    private boolean backSwipeEnabled = false;
    private boolean swiping = false;
    private boolean tracking = false;
    private float downX;
    private float downY;
    private View topView;
    private final int touchSlop;
    private final int edgeSize;

    public BackSwipeLayout(Context context) {
        this(context, null);
    }

    public BackSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 24 dp in pixels, for example 72 px at density 3.0; only touches that begin left of this
        // can start a swipe.
        edgeSize = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setBackSwipeInterface(BackSwipeListener listener) {
        this.backSwipeInterface = listener;
    }

    public void setBackSwipeEnabled(boolean enabled) {
        this.backSwipeEnabled = enabled;
    }

    public void setAnimCount(PageState animCount) {
        this.animCount = animCount;
    }

    public boolean isSwiping() {
        return swiping;
    }

    private View findTopView() {
        // Higher indexes draw on top, so the search runs from the last child down.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Decided once per gesture, on touch down; a later move can start a swipe only if
                // this was true.
                tracking = backSwipeEnabled && !swiping && ev.getX() < edgeSize
                        && (animCount == null || animCount.value <= 0);
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // The drag must pass the system touch slop to the right and be more horizontal
                    // than vertical: dx 30 with dy 10 starts a swipe, dx 30 with dy 40 does not.
                    if (dx > touchSlop && dx > Math.abs(dy)) {
                        startSwipe();
                        // Returning true takes the gesture from the children, and the rest of it
                        // arrives in onTouchEvent. If startSwipe did not set swiping, onTouchEvent
                        // passes those events to FrameLayout's default handling.
                        return true;
                    }
                }
                break;
            default:
                // Up, cancel and other actions end tracking, so the next gesture starts fresh.
                tracking = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startSwipe() {
        tracking = false;
        topView = findTopView();
        if (topView == null || backSwipeInterface == null) {
            return;
        }
        swiping = true;
        backSwipeInterface.onBackSwiped();
        backSwipeInterface.onSwipeMove(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swiping || topView == null) {
            return super.onTouchEvent(ev);
        }
        // Measured from the touch-down point and clamped at 0, so the page never moves left of its
        // rest position.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                topView.setTranslationX(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release can pop. With width 1080 the threshold is 360, so letting go at
                // dx 400 pops and at dx 300 returns; a cancel always returns.
                finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f);
                break;
            default:
                break;
        }
        return true;
    }

    private void finishSwipe(final boolean pop) {
        final View view = topView;
        view.animate().translationX(pop ? getWidth() : 0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A ViewPropertyAnimator keeps its listener for later animations, so the
                        // listener is removed first.
                        view.animate().setListener(null);
                        // Reset to 0 even after popping, so the view is back at rest if it is
                        // shown again.
                        view.setTranslationX(0);
                        topView = null;
                        swiping = false;
                        backSwipeInterface.onSwipeFinished(pop);
                    }
                }).start();
    }
}
