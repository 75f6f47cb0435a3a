/*
 * Shows page-load progress on a 0–200 scale: callers pass 0–100, which setAnimationProgress
 * doubles, jumps down at once or animates upward with an accelerating animator, and the
 * setProgress override fades the bar out once it reaches 200. A token counter shared by
 * setAnimationProgress and each animator's listener lets any newer request stop older animations
 * on their next frame.
 */
package com.z28j.feel.nvbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;

import com.z28j.mango.util.ViewUtils;

public class AnimationProgressBar extends ProgressBar {

    // 使用0-200显示进度条
    public int targetProgress = 0;

    /**
     * Incremented on every target change; each animator captured one value and cancels itself once
     * this no longer matches.
     */
    private long animationToken = 0;

    public AnimationProgressBar(Context context) {
        super(context);
        configureProgress(context);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureProgress(context);
    }

    public AnimationProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureProgress(context);
    }

    private void animateProgress(final long token) {
        ValueAnimator animator = ValueAnimator.ofInt(getProgress(), targetProgress);
        animator.setTarget(this);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 已有新的动画开始时，停止当前动画
                if (token == animationToken) {
                    int animationValue = (Integer) animation.getAnimatedValue();
                    if (0 <= animationValue && animationValue <= 200) {
                        setProgress(animationValue);
                    }
                } else {
                    animation.cancel();
                }
            }
        });
        // Only forward moves of 1–200 animate, e.g. 40 to 200 runs 160 × 3 = 480 ms while 40 to
        // 100 runs 60 × 10 = 600 ms.
        int progressDiff = targetProgress - getProgress();
        if (0 < progressDiff && progressDiff <= 200) {
            animator.setDuration(progressDiff * (targetProgress == 200 ? 3 : 10)).start();
        }
    }

    private void configureProgress(Context context) {
        setMax(200);
    }

    public void setAnimationProgress(int progress) {
        // Maps the caller's 0–100 value onto the 0–200 max, e.g. 50 becomes 100.
        progress *= 2;
        if (progress == targetProgress) {// 进度没有发生变化，直接忽略
            return;
        }
        if (progress < targetProgress) { // 进度变小了，直接设置，并且更新目标进度
            targetProgress = progress;
            // Bumping the token makes any running animation cancel instead of overwriting this
            // lower value.
            ++animationToken;
            setProgress(progress);
            return;
        }

        // 需要发生动画效果
        targetProgress = progress;
        final long token = ++animationToken;
        animateProgress(token);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Reaching the maximum hides the bar, whether set directly or by the last animation frame.
        if (progress >= 200) {
            ViewUtils.fadeHide(this, true);
        }
    }
}
