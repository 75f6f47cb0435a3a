/*
 * Builds a themed action bar with a title, back button, right icon and a top progress bar, and
 * lets callers attach extra child views by string tag. Progress runs in two phases driven by
 * self-reposting runnables: startProgress(true) begins a slow creep that approaches but never
 * reaches the end, and showProgress(true) then fills the bar quickly and fades it out. A random
 * token in animToken ties each runnable chain to the call that started it, so any later start or
 * stop makes older chains exit on their next tick. onLayout scales and fades the inner controls
 * with the bar's current height, so shrinking the bar collapses its content.
 */
package com.z28j.mango.frame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnimationHelper;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.vividview.VividImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ActionBarView extends RelativeLayout {
    /**
     * Set at class load and set again in init; onLayout divides the laid-out height by this value
     * to get the content scale.
     */
    public static int ActionBarHeight = DisplayUtils.dpToPx(44.0F);
    public static int statusBarOffset = DisplayUtils.dpToPx(0.0F);

    private ActionBarListener         listener;
    public  TextView                  titleView;
    private VividImageView            backButton;
    private VividImageView            rightIcon;
    private ProgressBar               progressBar;

    private boolean     busy               = false;
    private boolean     enabled            = true;
    private boolean     hidden             = false;
    /**
     * Token of the current progress run; runnables keep the value they were created with and stop
     * as soon as it no longer matches.
     */
    private long        animToken          = 0;
    /**
     * Cleared by showProgress(false) and startProgress(false), which stops a pending
     * ProgressCreeper even when its token still matches.
     */
    private boolean     progressActive     = false;
    private float       progressValue      = 0;

    private boolean     titleHidden      = false;

    private Drawable                   progressDrawable;
    private Drawable                   progressDrawableDark;

    // 记录所有后期添加的子视图
    private Map<String, View> childViews = new HashMap<>();

    public ActionBarView(Context context) {
        super(context, null);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        DisplayUtils.initDensity(context);
        // Recomputed after DisplayUtils.initDensity so the dp conversion runs with the density set
        // from this context.
        ActionBarHeight = DisplayUtils.dpToPx(44.0F);
        statusBarOffset = DisplayUtils.dpToPx(0.0F);

        LayoutInflater.from(context).inflate(R2.Layout.view_actionbar, this, true);
        titleView = (TextView)findViewById(R2.Id.view_actionbar_TextView_title);
        backButton = (VividImageView)findViewById(R2.Id.view_actionbar_ImageView_back);
        rightIcon = (VividImageView)findViewById(R2.Id.view_actionbar_ImageView_RightIcon);
        progressBar = (ProgressBar)findViewById(R2.Id.view_actionbar_ProgressBar);

        backButton.setColors(Color.argb(255, 255, 255, 255), Color.argb(204, 255, 255, 255));
        rightIcon.setColors(Color.argb(255, 255, 255, 255), Color.argb(204, 255, 255, 255));
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onBackClicked();

            }
        });

        // The white colors set just above are replaced here by the current theme's selected color.
        applyTheme(ThemeManager.getTheme());
    }

    /**
     * The progress drawables are loaded on first use for each mode and then reused, so switching
     * theme back and forth loads each drawable once at most.
     */
    public void applyTheme(ThemeColors theme) {
        setBackgroundColor(theme.themeId);
        // While the title is hidden, setTitleHide has set its text color to 0 (fully transparent);
        // applying the theme color here would make it visible again.
        if (!titleHidden) {
            titleView.setTextColor(theme.selectedColor);
        }
        backButton.setColors(theme.selectedColor, theme.selectedColor);
        rightIcon.setColors(theme.selectedColor, theme.selectedColor);

        if (theme.nightMode) {
            if (progressDrawableDark == null) {
                progressDrawableDark = getResources().getDrawable(R2.Drawable2.progressbar_tittle_dark);
            }
            progressBar.setProgressDrawable(progressDrawableDark);
        } else {
            if (progressDrawable == null) {
                progressDrawable = getResources().getDrawable(R2.Drawable2.progressbar_tittle);
            }
            progressBar.setProgressDrawable(progressDrawable);
        }
    }

    /**
     * Tags that were never added are ignored.
     */
    public void removeChildView(String tag) {
        if (!childViews.containsKey(tag))
            return;
        View child = childViews.get(tag);
        removeView(child);
        childViews.remove(tag);
    }

    public void animateChildVisibility(String tag, int visibility) {
        if (!childViews.containsKey(tag))
            return;
        View child = childViews.get(tag);
        ViewUtils.animateVisibility(child, visibility, true);
    }

    /**
     * A tag that is already present makes the call do nothing, so the first view added under a tag
     * stays and the new view is never attached.
     */
    public void addChildView(String tag, View child, RelativeLayout.LayoutParams params) {
        if (childViews.containsKey(tag))
            return;
        addView(child, params);
        childViews.put(tag, child);
        FontUtils.applyFont(child);
    }

    /**
     * The exceptions set must not be null; every tagged child not in it goes GONE, and untagged
     * children such as the title are left alone.
     */
    public void hideChildrenExcept(Set<String> exceptions, boolean animate) {
        for (String tag : childViews.keySet()) {
            if (exceptions.contains(tag))
                continue;
            View child = childViews.get(tag);
            ViewUtils.animateVisibility(child, View.GONE, animate);
        }
    }

    /**
     * A new token stops any running ProgressCreeper or ProgressTicker chain before anything else
     * happens.
     */
    public void showProgress(boolean flag) {
    	animToken = new Random().nextLong();
        if (flag) {
            // The quick fill starts only if the bar is already showing; otherwise nothing fills,
            // and the bar is not faded out.
            if (ViewUtils.isVisible(progressBar))
                progressBar.postDelayed(new ProgressTicker(animToken, this), 20);
        } else {
            progressActive = false;
            if (ViewUtils.isVisible(progressBar)) {
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                AnimationHelper.setAnimationDuration(animation, 200);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar is set GONE only after the 200 ms fade ends, so it stays laid
                        // out while it fades.
                        progressBar.setVisibility(View.GONE);
                    }
                });
                progressBar.startAnimation(animation);
            }
        }
    }

    /**
     * Fills the bar by 12 out of 240 every 20 ms from wherever the creep left it. From 0 it sets
     * 12, 24 … 228; the next step gives 240, which is not below 240 × 0.98 = 235.2, so it pins the
     * bar at 240 and calls showProgress(false).
     */
    private static class ProgressTicker implements Runnable {
        private long token;
        private WeakReference<ActionBarView> viewRef;

        public ProgressTicker(long token, ActionBarView view) {
            this.token = token;
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            // A weak reference lets a pending runnable skip its work after the view has been
            // collected, without keeping the view alive.
            ActionBarView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (token == view.animToken) {
                int maxProgress = 240;
                int currProgress = view.progressBar.getProgress();
                currProgress += 12;
                if (currProgress < maxProgress * 0.98) {
                    view.progressBar.setProgress(currProgress);
                    view.progressBar.postDelayed(new ProgressTicker(token, view), 20);
                } else {
                    view.progressBar.setProgress(maxProgress);
                    // This stops the chain: showProgress(false) draws a new token and starts the
                    // fade-out.
                    view.showProgress(false);
                }
            }
        }
    }

    /**
     * Starts a new run with flag true, or with flag false resets the bar to 0 and shows it at once
     * without creeping; postDelay only delays the first creep tick.
     */
    public void startProgress(boolean flag, long postDelay) {
        // A fade still in progress, such as the one from showProgress(false), is cancelled so it
        // cannot hide the bar just as a new run begins.
        if (progressBar.getAnimation() != null) {
            if (progressBar.getAnimation().hasStarted() && !progressBar.getAnimation().hasEnded()) {
                progressBar.getAnimation().cancel();
            } else {
                progressBar.setAnimation(null);
            }
        }

        progressActive = flag;
        if (flag) {
            // A new token orphans any previous creep or fill chain.
            animToken = new Random().nextLong();

            int maxProgress = 240;
            progressBar.setMax(maxProgress);
            progressBar.setProgress(0);
            progressValue = 0;

            // The bar fades in on the first creep tick, so if the run is stopped within postDelay
            // it never appears.
            progressBar.postDelayed(new ProgressCreeper(animToken, this), postDelay);
        } else {
            progressBar.setProgress(0);
            if (ViewUtils.isNotVisible(progressBar)) {
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                AnimationHelper.setAnimationDuration(animation, 200);
                progressBar.setVisibility(VISIBLE);
                progressBar.startAnimation(animation);
            }
        }
    }

    /**
     * Moves progressValue 1% of the remaining distance toward 240 on each tick, so it slows down
     * and never gets there. The first tick gives 2.4; the gap after n ticks is 240 × 0.99^n, so
     * getting within 5% takes about 298 ticks, after which the chain stops posting and the bar
     * holds near 228.
     */
    private static class ProgressCreeper implements Runnable {
        private long token;
        private WeakReference<ActionBarView> viewRef;

        public ProgressCreeper(long token, ActionBarView view) {
            this.token = token;
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            ActionBarView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (token == view.animToken && view.progressActive) {
                if (ViewUtils.isNotVisible(view.progressBar)) {
                    AlphaAnimation animation = new AlphaAnimation(0, 1);
                    AnimationHelper.setAnimationDuration(animation, 200);
                    view.progressBar.setVisibility(VISIBLE);
                    view.progressBar.startAnimation(animation);
                }
                float maxProgress = 240;
                view.progressValue += (maxProgress - view.progressValue)*0.01;
                view.progressBar.setProgress((int)view.progressValue);

                // The delay grows with progress, from about 16 ms at the start to 16 + 60 × 0.95 =
                // 73 ms near the end, which slows the creep further.
                if (view.progressValue/maxProgress < 0.95) {
                    // 下一次回掉刷新的时间，渐进式
                    long nextRunTime = (long)(16 + 60 * (view.progressValue / maxProgress));
                    view.progressBar.postDelayed(new ProgressCreeper(token, view), nextRunTime);
                }
            }
        }
    }

    /**
     * flag true hides the bar and flag false shows it; hidden records the requested state for
     * isHidden even before any animation finishes.
     */
    public void animateVisibility(boolean flag, boolean animated) {
        hidden = flag;
        if (flag) {
            if (animated)
                ViewUtils.fadeOutDuration(this, R2.AnimTransition.anim_actionbar_hide);
            else
                ViewUtils.fadeHide(this, false);
        } else {
            if (animated)
                ViewUtils.fadeInDuration(this, R2.AnimTransition.anim_actionbar_show);
            else
                ViewUtils.fadeShow(this, false);
        }
    }

    public boolean isHidden() {
        return hidden;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The scale is the laid-out height over ActionBarHeight, and the alpha is that scale to
        // the fourth power. At half height, scale 0.5 gives alpha 0.0625; at scale 0.35 the alpha
        // works out to about 0.015, which falls under 0.02 and is clamped to 0, so the controls
        // are fully invisible before the bar fully collapses.
        float scale = (float)(bottom-top)/(float)ActionBarHeight;
        float progress = scale * scale;
        progress *= progress;
        if (progress < 0.02)
            progress = 0;
        titleView.setAlpha(progress);
        titleView.setScaleY(scale);
        titleView.setScaleX(scale);
        backButton.setAlpha(progress);
        backButton.setScaleY(scale);
        backButton.setScaleX(scale);
        rightIcon.setAlpha(progress);
        rightIcon.setScaleY(scale);
        rightIcon.setScaleX(scale);
        progressBar.setAlpha(progress);
        progressBar.setScaleY(scale);
        progressBar.setScaleX(scale);
    }

    public void setActionBarListener(ActionBarListener listener) {
        this.listener = listener;
    }

    public interface ActionBarListener {
        public void onBackClicked();
    }

    public void setGoBackBtnHidden(boolean hidden) {
        ViewUtils.animateVisibility(backButton, hidden ? View.GONE : View.VISIBLE, true);
    }

    /**
     * A null button fades the right icon out; otherwise the icon, click listener and equal padding
     * on all four sides all come from the button.
     */
    public void setRighButton(ActionButton button) {
        if (button == null) {
            ViewUtils.fadeHide(rightIcon, true);
        } else {
            ViewUtils.fadeShow(rightIcon, true);
            rightIcon.setImageResource(button.actionId);
            rightIcon.setOnClickListener(button.listener);
            rightIcon.setPadding(button.padding, button.padding, button.padding, button.padding);
            TextUtils.isEmpty(button.text);
        }
    }

    /**
     * Calls that do not change the hidden state do nothing, so no animation restarts.
     */
    public void setTitleHide(boolean titleHide) {
        if (this.titleHidden != titleHide) {
            this.titleHidden = titleHide;

            float from = 0f;
            float to = 1f;
            if (this.titleHidden) {
                from = 1f;
                to = 0f;
            }
            Animation alphaAnim = new AlphaAnimation(from, to);
            AnimationHelper.setAnimationDuration(alphaAnim, 200);
            titleView.startAnimation(alphaAnim);

            // The color change is what keeps the title hidden once the 200 ms alpha animation
            // ends, because the animation does not keep its end state.
            titleView.setTextColor(!titleHide ? ThemeManager.getTheme().selectedColor : 0);
        }
    }
}
