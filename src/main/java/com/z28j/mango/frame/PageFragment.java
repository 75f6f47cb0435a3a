/*
 * Base class for pages shown inside FrameActivity, with one shared action bar across all pages.
 * Each page keeps its own action bar state: right button, shown flag, tagged extra views,
 * pull-refresh flag, and a title string or title resource id. It writes that state to the host's
 * bar when it becomes current, through onActivityCreated, onPageReturn and refreshActionBar.
 * Animators built in onCreateAnimator report start and end through TransitionListener, which lets
 * the host block pops mid-transition, and title changes go out through TitleListener. A result set
 * with setResult goes to the FragmentStateListener when the page leaves and again when it is
 * restored.
 */
package com.z28j.mango.frame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.z28j.mango.base.BaseFragment;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AnalyticsUtils;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class PageFragment extends BaseFragment {

    /**
     * Kept per page because the action bar is shared; it is pushed to the bar when this page
     * becomes current.
     */
    private ActionButton rightButton;

    /**
     * Cancelled and set to null in onDestroy, so it must not be used after that.
     */
    protected CancelToken taskManager = new CancelToken();

    private String title;
    /**
     * Chooses between titleResId and the title string when the title is reapplied.
     */
    private boolean hasTitleResId = false;
    private int titleResId;

    /**
     * Last visibility this page asked for; reapplied when the page returns or a swipe hides it.
     */
    private boolean actionBarShown;

    private int resultCode = 0;
    /**
     * Stored here until onPageLeave hands it to the state listener, and again on restoreState.
     */
    private Object resultData = null;
    /**
     * Tags of the views this page added to the shared action bar; they are removed on leave and
     * kept visible by refreshActionBar.
     */
    private Set<String> actionBarViews = new HashSet<String>();

    private TitleListener titleListener;
    private TransitionListener transitionListener;
    private FragmentStateListener stateListener;
    private boolean animating = false;

    private Bundle pageArgs;
    /**
     * Reapplied in onResume, because the host's refresh layout is shared by all pages.
     */
    private boolean pullRefreshEnabled = false;

    public ActionButton getRightButton() {
        return rightButton;
    }

    public boolean isActionBarShown() {
        return actionBarShown;
    }

    public int getActionBarHeight() {
        // Returns 0 while the page is not attached to a host.
        FrameActivity activity = getHostActivity2();
        if (activity != null) {
            return activity.getActionBarHeight();
        }
        return 0;
    }

    public void updateActionBarButtons() {
        FrameActivity activity = getHostActivity2();
        if (activity != null) {
            ActionBarView actionBar = activity.getActionBarView();
            if (actionBar != null) {
                actionBar.setRighButton(getRightButton());
                // The go-back button is hidden when the host holds only one page.
                actionBar.setGoBackBtnHidden(!activity.hasBackStack());
            }
        }
    }

    public void notifyEnterStart() {
        if (transitionListener != null) {
            transitionListener.onEnterStart();
        }
    }

    public void notifyEnterEnd() {
        if (transitionListener != null) {
            transitionListener.onEnterEnd();
        }
    }

    public void notifyExitStart() {
        if (transitionListener != null) {
            transitionListener.onExitStart();
        }
    }

    public void notifyExitEnd() {
        if (transitionListener != null) {
            transitionListener.onExitEnd();
        }
    }

    public Bundle getPageArgs() {
        return pageArgs;
    }

    public CancelToken getTaskManager() {
        return taskManager;
    }

    public String getTitle() {
        return title;
    }

    public ActionBarView getActionBar() {
        return getHostActivity2().getActionBarView();
    }

    protected abstract String getDefaultTitle();

    public FrameActivity getHostActivity2() {
        return (FrameActivity) getActivity();
    }

    public void setRightButton(int res, View.OnClickListener onClickListener) {
        // Padding is 10 dp converted to pixels, for example 20 px at density 2.0. The button is
        // always stored, but the host bar is updated only when this page is the current frame.
        rightButton = new ActionButton(res, (int) (10 * getResources().getDisplayMetrics().density), onClickListener);
        if (AppContext.getCurrentFrame() != this) {
            return;
        }
        FrameActivity host = getHostActivity2();
        if (host != null)
            host.updateRightButton();
    }

    public void applyActionBarState(boolean shown) {
        // Always animates and sets the shadow to match.
        updateActionBar(shown, true, true);
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        FrameActivity host = getHostActivity2();
        if (host != null) {
            host.applyTheme(theme);
        }
    }

    public void setActionBarText(String tag, int visibility) {
        getActionBar().animateChildVisibility(tag, visibility);
    }

    public void addActionBarView(String tag, View view, RelativeLayout.LayoutParams params) {
        getActionBar().addChildView(tag, view, params);
        actionBarViews.add(tag);
    }

    public void setActionBarShown(boolean shown, long delay) {
        FrameActivity activity = getHostActivity2();
        if (activity != null) {
            activity.setActionBarShown(shown, delay);
        }
    }

    public void updateActionBar(boolean shown, boolean withAnimation, boolean withShadow) {
        // Recorded even without a host, so it can be applied later.
        actionBarShown = shown;
        FrameActivity activity = getHostActivity2();
        if (activity != null) {
            activity.setActionBarShownAnimated(actionBarShown, withAnimation);
            if (withShadow) {
                // The shadow is shown when the bar is hidden and hidden when the bar is shown.
                activity.showShadow(!shown);
            }
        }
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        refreshActionBar();
        // A title resource id wins when one is set; otherwise the string title is reapplied, which
        // also notifies the host.
        if (hasTitleResId && titleResId != 0) {
            setTitleResId(titleResId);
        } else {
            setTitle(title);
        }
    }

    public void onBackSwiped() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Both keys are restored, but hasTitleResId is not saved, so after a restore
        // onActivityCreated uses the string title.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mTitle")) {
                title = savedInstanceState.getString("mTitle");
            }
            if (savedInstanceState.containsKey("mTitleId")) {
                titleResId = savedInstanceState.getInt("mTitleId");
            }
        }
        super.onCreate(savedInstanceState);
        
    }

    public void onPrepare() {

    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        // With no animation resource, the default behaviour is used.
        if (nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        try {
            Animator animator = AnimatorInflater.loadAnimator(this.getActivity(), nextAnim);
            // Each start and end is reported to the host as enter or exit, depending on the
            // direction this animator is used for.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;

                    if (enter) {
                        notifyEnterEnd();
                    } else {
                        notifyExitEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;

                    if (enter) {
                        notifyEnterStart();
                    } else {
                        notifyExitStart();
                    }
                }
            });
            return animator;
        } catch (Resources.NotFoundException e) {
            // 动画资源未找到时，采用默认动画
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LogUtils.info(tag, getTitle()+"onDestroy");

        // Cancels work registered on the token before dropping it.
        taskManager.cancel();
        taskManager = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LogUtils.info(tag, getTitle()+"onDestroyView");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LogUtils.info(tag, getTitle()+"onPause");
        // Page analytics are reported only when AppContext.isCrashCatchEnabled() is true, keyed by
        // the default title.
        if (AppContext.isCrashCatchEnabled()) {
            MobclickAgent.onPageEnd(titleOrDefault());
        }
    }

    /**
     * Restores this page's state on the shared bar after the page above it leaves: title, buttons,
     * progress turned off, and its tagged views visible.
     */
    public void onPageReturn() {
        if (hasTitleResId && titleResId != 0) {
            setTitleResId(titleResId);
        } else {
            setTitle(title);
        }

        updateActionBarButtons();

        setShadowShown(false);

        for (String key : actionBarViews) {
            setActionBarText(key, View.VISIBLE);
        }
    }

    public void onRefresh() {

    }

    public void pushPage(PageFragment fragment) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof FrameActivity) {
            FrameActivity host = (FrameActivity) activity;
            host.pushPage(fragment);
        }
    }

    public void onPageLeave() {
        // Saves the result first, then removes this page's views from the shared bar. The loop
        // walks a copy because removeActionBarView removes from the same set.
        if (stateListener != null) {
            stateListener.saveState(resultCode, resultData);
        }

        for (String key : new ArrayList<String>(actionBarViews)) {
            removeActionBarView(key);
        }

        for (String key : actionBarViews) {
            setActionBarText(key, View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtils.info(tag, getTitle()+"onResume");
        // This local shadows the field: analytics use the default title, while the listener below
        // gets the page's own title.
        String title = titleOrDefault();
        if (AppContext.isCrashCatchEnabled()) {
            MobclickAgent.onPageStart(title);
        }
        AnalyticsUtils.newEvent("TitleFragmentResume")
                .addParam("page", title)
                .send();

        if (titleListener != null) {
            titleListener.onTitleChanged(this.title);
        }
        // Re-asserts this page's pull-refresh setting on the shared layout.
        setPullRefreshEnabled(pullRefreshEnabled);
    }

    private String titleOrDefault() {
        String title = getDefaultTitle();
        if (title == null) {
            // Falls back to "TitleFragment" when a subclass gives no default title.
            title = "TitleFragment";
        }
        return title;
    }

    @Override
    public void onSaveInstanceState(Bundle args)
    {
        if (title != null) {
            args.putString("mTitle", title);
        }
        // titleResId is saved only when non-zero.
        if (titleResId != 0) {
            args.putInt("mTitleId", titleResId);
        }
        super.onSaveInstanceState(args);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LogUtils.info(tag, getTitle()+"onStop");
    }

    public void onVisibilityChange(boolean visible) {
        // Only acts when the page becomes hidden, restoring the bar to this page's recorded
        // visibility.
        if (!visible) {
            applyActionBarState(actionBarShown);
        }
    }

    public void refreshActionBar() {
        FrameActivity host = getHostActivity2();
        if (host != null) {
            // Hides the bar's extra views except this page's tags; a page with none also gets the
            // title shown.
            host.getActionBarView().hideChildrenExcept(actionBarViews, false);
            if (actionBarViews.size() == 0) {
                host.getActionBarView().setTitleHide(false);
            }
        }
        updateActionBarButtons();
        applyActionBarState(actionBarShown);
    }

    public void reapplyActionBarState() {
        applyActionBarState(actionBarShown);
    }

    public void requestPop(boolean pushToHome) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof FrameActivity) {
            FrameActivity host = (FrameActivity) activity;
            // pushToHome true pops every back-stack entry, as popPage describes; false pops one.
            host.popPage(pushToHome);
        }
    }

    public void exitPage() {
        requestPop(false);
    }

    public void restoreState() {
        if (stateListener != null) {
            stateListener.restoreState(resultCode, resultData);
        }
    }

    protected boolean shouldBlockBack() {
        return false;
    }

    public void setTitle(String title) {
        // A plain string replaces any title resource id for later reapplies.
        hasTitleResId = false;
        this.title = title;
        if (titleListener != null) {
            titleListener.onTitleChanged(this.title);
        }
    }

    public void removeActionBarView(String tag) {
        getActionBar().removeChildView(tag);
        actionBarViews.remove(tag);
    }

    public void setTitleListener(TitleListener listener) {
        titleListener = listener;
    }

    public void setTransitionListener(TransitionListener transitionListener) {
        this.transitionListener = transitionListener;
    }

    public void setResult(int resultCode, Object resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public void setShadowShown(boolean shown) {
        FrameActivity host = getHostActivity2();
        if (host != null) {
            // Forwards shown to the host's setActionBarEnabled, which drives the action bar
            // progress indicator.
            host.setActionBarEnabled(shown);
        }
    }

    protected void setPageArgs(Bundle args) {
        pageArgs = args;
    }

    public void setRightButton(ActionButton button) {
        rightButton = button;
        if (AppContext.getCurrentFrame() != this) {
            return;
        }
        FrameActivity host = getHostActivity2();
        if (host != null) {
            host.updateRightButton();
        }
    }

    public void setStateListener(FragmentStateListener listener) {
        this.stateListener = listener;
    }

    public void setTitleResId(int titleResId) {
        // A resource id of 0 is ignored. Before the view is created the id is only stored, and
        // onActivityCreated applies it later.
        if (titleResId == 0) {
            return;
        }
        hasTitleResId = true;
        this.titleResId = titleResId;
        if (viewCreated) {
            setTitle(ResourceUtils.getString2(this.titleResId));
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Started from the host activity, so the result comes back through
        // FrameActivity.onActivityResult, which passes it to the top page.
        getHostActivity().startActivityForResult(intent, requestCode);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        FrameActivity host = getHostActivity2();
        if (host != null) {
            host.setPullRefreshEnabled(enabled);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options)
    {
        // Below API 16 the options bundle is dropped and the two-argument form is used.
        if (Build.VERSION.SDK_INT >= 16) {
            getHostActivity().startActivityForResult(intent, requestCode, options);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    public int getThemeColor() {
        // Read by FrameActivity.pushPage, which sets it as the global theme colour; it returns the
        // current theme's baseMode.
        return ThemeManager.getTheme().baseMode;
    }

    /**
     * 页面开始动画监听器，用于通知宿主Activity页面正在动画
     */
    public interface TransitionListener {
        void onEnterStart();
        void onEnterEnd();
        void onExitStart();
        void onExitEnd();
    }

    /**
     * 页面标题监听器，用于通知宿主Activity更新标题
     */
    public static interface TitleListener {
        void onTitleChanged(String newTitle);
    }
}
