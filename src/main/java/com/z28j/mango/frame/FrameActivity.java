/*
 * Hosts a stack of PageFragment pages inside one activity, which share a single action bar,
 * pull-to-refresh layout, toast panel and swipe-back container. pushPage wires the page's
 * listeners, updates the title and theme, hands the page to FragmentStackController and pushes it
 * onto pageStack. Going back pops the FragmentManager back stack, and the back-stack listener then
 * pops pageStack so the two stay in step. Pages report their enter and exit animations into
 * animCounter, and popPage does nothing while that counter is above zero or a swipe is running.
 * The back key, activity results, refresh and swipe events go to the top page, and theme switches
 * arrive through an event bus subscription.
 */
package com.z28j.mango.frame;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.z28j.mango.R2;
import com.z28j.mango.base.BaseActivity;
import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.switchfragment.BackSwipeLayout;
import com.z28j.mango.switchfragment.FragmentStackController;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.FlymeUtils;
import com.z28j.mango.util.FlymeWindowUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.SystemBarUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IOToast.IOToastMessage;
import com.z28j.mango.view.IOToast.IOToastPanel;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class FrameActivity extends BaseActivity implements ActionBarView.ActionBarListener, PageFragment.TransitionListener, PageFragment.TitleListener {

    private static final String TAG = "e";

    protected RelativeLayout rootView;
    protected ActionBarView actionBar;

    protected View actionBarShadow;
    private BackSwipeLayout backSwipeLayout;

    private EdgeSwipeRefreshLayout swipeRefresh;
    private FragmentManager fragmentManager;
    private FragmentStackController switcher;
    /**
     * Back-stack size seen at the last change; a count below it means a page was popped, so the
     * matching page is removed from pageStack.
     */
    private int lastBackStackCount = 0;
    /**
     * Mirrors the shown pages: the root page sits at the bottom, the visible page at the top, and
     * get(size() - 2) is the page beneath it.
     */
    private Stack<PageFragment> pageStack = new Stack<>();
    /**
     * Number of page enter and exit animations in flight, raised and lowered by the transition
     * callbacks and shared with the swipe layout through setAnimCount.
     */
    private PageState animCounter = new PageState();

    private IOToastPanel toastPanel;

    /**
     * Holds the last configuration passed to onConfigurationChanged, and stays null until the
     * first change.
     */
    public Configuration config;

    /**
     * When either flag is set and the theme colour is near white, applyTheme gives the root view a
     * dedicated drawable or light grey instead of the theme colour.
     */
    public boolean lightStatusBar = false;
    public boolean lightNavBar = false;

    /**
     * Called once from onCreate with the swipe container as parent and null saved state, to supply
     * the bottom page of the stack.
     */
    public abstract PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Subscribed to "EVENT_THEME_SWITCH" in onCreate; reapplies the current global theme without
     * animation.
     */
    private EventListener themeListener = new EventListener() {
        @Override
        public void onEvent(String event, Object data) {
            applyTheme(ThemeManager.getTheme());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Passes null instead of the saved bundle, so the page stack is always rebuilt from
        // createRootPage.
        super.onCreate(null, persistentState);
    }

    @Override
    protected void onDestroy()
    {
        // Drops the references to every page when the activity goes away.
        pageStack.clear();
        super.onDestroy();
    }

    public void pushPage(PageFragment fragment) {
        // The listeners are set before anything else, so title and animation callbacks raised
        // during the push already reach this activity.
        fragment.setTitleListener(this);
        fragment.setTransitionListener(this);

        setTitle(fragment.getTitle());
        switcher.pushFragment(fragment);
        // Must come before updateActionBarButtons, because that call reads hasBackStack(), which
        // counts pageStack, to decide whether to show the go-back button.
        pageStack.push(fragment);

        fragment.updateActionBarButtons();

        // The new page's getThemeColor becomes the global theme colour, and it is applied to the
        // window at once.
        ThemeManager.getTheme().setThemeId(fragment.getThemeColor());
        applyTheme(ThemeManager.getTheme(), true);
        showShadow(true);
    }

    @Override
    public void applyTheme(ThemeColors theme) {
        super.applyTheme(theme);
        // Runs the base theming first, then the non-animated frame theming below.
        applyTheme(theme, false);
    }

    @Override
    public void setTitle(int titleId)
    {
        super.setTitle(titleId);
        actionBar.titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // A null title is ignored, so the previous title stays on screen.
        if (title != null) {
            super.setTitle(title);
            actionBar.titleView.setText(title);
        }
    }

    /**
     * Has no body, so the framework title colour is never applied.
     */
    @Override
    public void setTitleColor(int color)
    {
    }

    public void showToast(IOToastMessage message)
    {
        toastPanel.show(message);
    }

    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Results go to the top page only; with no pages there is nothing to notify.
            if (pageStack == null || pageStack.empty()) {
                return;
            }
            PageFragment top = pageStack.peek();
            if (top != null) {
                top.onActivityResult(requestCode, resultCode, data);
            }
        } catch (EmptyStackException e) {
            // no worry
        }
    }

    public void setActionBarShown(boolean flag, long delay)
    {
        // Forwards flag and delay to the action bar's startProgress.
        actionBar.startProgress(flag, delay);
    }

    public void setActionBarShownAnimated(boolean shown, boolean animate) {
        actionBar.animateVisibility(shown, animate);
    }

    /**
     * Window-level work runs only when the colour differs from lastThemeColor, while the action
     * bar and refresh colours are updated on every call. A colour of 0 matches the initial
     * lastThemeColor and skips the window block.
     */
    public void applyTheme(ThemeColors theme, boolean animate) {
        int color = theme.themeId;
        if (rootView != null && lastThemeColor != color) {
            try {
                // Example: colour 0xFFFAFAFA with only lightStatusBar set passes isLightColor
                // (each channel 0xFA is at least 0xEE) and gets the status-bar drawable; with both
                // flags set it gets flat 0xFFEEEEEE.
                if ((lightStatusBar || lightNavBar) && isLightColor(color)) {
                    if (lightStatusBar && !lightNavBar){
                        rootView.setBackgroundResource(R2.Drawable2.bg_white_color_for_status_bar);
                    }else if (lightNavBar && !lightStatusBar){
                        rootView.setBackgroundResource(R2.Drawable2.bg_white_color_for_nv);
                    }else {
                        rootView.setBackgroundColor(0xffeeeeee);
                    }
                } else {
                    rootView.setBackgroundColor(color);
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    // Rebuilds the colour without its alpha byte, so the task description colour
                    // is always opaque; for example 0x80336699 becomes rgb(0x33, 0x66, 0x99).
                    int rgb = Color.rgb(color >> 16 & 0xff, color >> 8 & 0xff, color & 0xff);
                    ActivityManager.TaskDescription desc = new ActivityManager.TaskDescription(
                            AppContext.getAppChannel(),
                            null,
                            rgb);
                    setTaskDescription(desc);
                }
                // Night mode is passed through, and the shadow becomes fainter at night (0.2
                // instead of 0.6).
                SystemBarUtils.setSystemBarColor(getWindow(), color, theme.nightMode);
                float alpha = theme.nightMode ? 0.2f : 0.6f;
                actionBarShadow.setAlpha(alpha);
            } catch (Throwable e) {

            }
            // Updated even when a step above threw, so a failed colour is not retried until
            // refreshTheme resets the field.
            lastThemeColor = color;
        }
        if (actionBar != null) {
            actionBar.applyTheme(theme);
        }
        if (swipeRefresh != null) {
            // Refresh spinner is black on light themes, where the theme colour would not show, and
            // uses the theme colour otherwise.
            swipeRefresh.setColorSchemeColors(
                    ColorUtils.isLightColor(theme.themeId)
                            ? Color.BLACK
                            : theme.themeId);
        }
    }

    public void setShadowVisible(boolean visible, boolean animate) {
        if (visible) {
            ViewUtils.fadeShow(actionBarShadow, animate);
        } else {
            ViewUtils.fadeHide(actionBarShadow, animate);
        }
    }

    public void popPage(boolean pushedToHome) {
        // Pops are refused while a swipe-back gesture or any page animation is running, so a
        // transition cannot overlap another.
        if (backSwipeLayout.isSwiping()) {
            return;
        }
        if (animCounter.value > 0) {
            return;
        }
        ViewUtils.hideKeyboard();
        actionBar.showProgress(false);
        FragmentManager manager = this.getFragmentManager();
        // With no back-stack entries and pushedToHome false, the activity finishes.
        if (manager.getBackStackEntryCount() == 0 && !pushedToHome) {
            this.finish();
        } else {
            // When pushedToHome is false the loop pops one entry and breaks; when it is true it
            // keeps popping until the back stack is empty, calling onPageLeave on the top page and
            // onPageReturn on the page under it before each pop.
            while (manager.getBackStackEntryCount() > 0) {
                try {
                    pageStack.peek().onPageLeave();
                    if (pageStack.size() >= 2) {
                        PageFragment below = pageStack.get(pageStack.size() - 2);
                        if (below != null) {
                            below.onPageReturn();
                        }
                    }
                } catch (EmptyStackException e) {
                    // no worry
                }
                manager.popBackStackImmediate();
                if (!pushedToHome) {
                    break;
                }
            }
        }
    }

    @Override
    public void onBackClicked() {
        // A back tap during a swipe is ignored, and the top page may veto it through
        // shouldBlockBack.
        if (backSwipeLayout.isSwiping()) {
            return;
        }
        if (pageStack != null && !pageStack.empty()) {
            try {
                PageFragment top = pageStack.peek();
                if (top != null && top.shouldBlockBack()) {
                    return;
                }
            }catch (EmptyStackException e) {

            }
        }
        popTopPage();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Has no body and does not call super, so nothing is written to the outgoing bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * Colour last applied by applyTheme(theme, animate); setting it to 0 forces the next call to
     * reapply everything.
     */
    private int lastThemeColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Passes null for the same reason as the other onCreate overload: state is rebuilt, not
        // restored.
        super.onCreate(null);

        getWindow().setBackgroundDrawableResource(R2.Color2.black);
        setContentView(R2.Layout.activity_switch_actionbar);
        rootView = (RelativeLayout) findViewById(R2.Id.activity_root_view);

        swipeRefresh = (EdgeSwipeRefreshLayout) findViewById(R2.Id.swipe_refresh_layout);
        // The refresh gesture is forwarded to the top page, and the spinner is stopped right away,
        // so pages do not control how long it shows.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pageStack.size() > 0) {
                    PageFragment top = pageStack.peek();
                    top.onRefresh();
                }
                swipeRefresh.setRefreshing(false);
            }
        });
        actionBarShadow = findViewById(R2.Id.action_bar_shadow);
        toastPanel = (IOToastPanel) findViewById(R2.Id.io_toast_panel);
        toastPanel.setListener(toastListener);
        actionBar = (ActionBarView) findViewById(R2.Id.switch_action_bar);
        actionBar.setActionBarListener(this);
        fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only a shrinking back stack counts as a pop; pushes raise the count without
                // touching pageStack.
                if (fragmentManager.getBackStackEntryCount() < lastBackStackCount) {
                    try {
                        actionBar.showProgress(false);
                        // After the pop, the page now on top gets its title, action bar views and
                        // right button put back. The popped page's restoreState hands its saved
                        // result code and data to its state listener.
                        PageFragment fragment = pageStack.pop();
                        if (!pageStack.empty()) {
                            PageFragment parent = pageStack.peek();
                            setTitle(parent.getTitle());
                            parent.refreshActionBar();
                            actionBar.setRighButton(parent.getRightButton());
                        }
                        if (fragment != null) {
                            fragment.restoreState();
                        }
                    } catch (Throwable e) {

                    }

                }
                // Recorded after every change so the next drop can be detected against it.
                lastBackStackCount = fragmentManager.getBackStackEntryCount();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        this.backSwipeLayout = (BackSwipeLayout) findViewById(R2.Id.fragment_containner);
        this.backSwipeLayout.setAnimCount(animCounter);

        // The controller places pages into the swipe layout through the activity's fragment
        // manager.
        switcher = new FragmentStackController(fragmentManager, backSwipeLayout);
        PageFragment rootPage = createRootPage(inflater, this.backSwipeLayout, null);

        rootPage.setTitleListener(this);
        setTitle(rootPage.getTitle());
        // The root page is pushed without setTransitionListener, so its animations do not count in
        // animCounter.
        pageStack.push(rootPage);
        if (rootPage != null) {
            switcher.addFragment(rootPage);
        }

        rootPage.setTitleListener(this);
        switcher.setBackSwipeListener(new BackSwipeLayout.BackSwipeListener() {
            @Override
            public void onBackSwiped() {
                // When a swipe-back completes, the leaving page is told first, and then the page
                // beneath reapplies its own action bar visibility.
                try {
                    PageFragment fragment = pageStack.peek();
                    if (fragment != null) {
                        fragment.onBackSwiped();
                        if (pageStack.size() >= 2) {
                            PageFragment outbelow = pageStack.get(pageStack.size() - 2);
                            outbelow.reapplyActionBarState();
                        }
                    }
                } catch(EmptyStackException e) {
                    // no worry
                }
            }

            @Override
            public void onSwipeMove(boolean visible) {
                try {
                    PageFragment fragment = pageStack.peek();
                    if (fragment != null) {
                        fragment.onVisibilityChange(visible);
                    }
                } catch (EmptyStackException e) {
                    // no worry
                }

            }

            @Override
            public void onSwipeFinished(boolean backPressed) {
                try {
                    PageFragment fragment = pageStack.peek();
                    if (backPressed) {
                        fragment.onPageLeave();
                        if (pageStack.size() >= 2) {
                            PageFragment outbelow = pageStack.get(pageStack.size() - 2);
                            if (outbelow!=null){
                                outbelow.onPageReturn();
                                actionBar.setRighButton(outbelow.getRightButton());
                            }
                        }
                    } else {
                        fragment.onPrepare();
                    }
                } catch (Throwable e) {
                    // no worry
                }
            }
        });

        if (FlymeUtils.isFlyme()) {
            // On Flyme devices the status bar is set to non-dark through the vendor helper.
            FlymeWindowUtils.setDarkStatusBar(getWindow(),
                    false);
        }

        // Runs after the root page is on the stack, so a page opened by the intent is pushed on
        // top of it.
        openPageFromIntent(getIntent());

        applyThemeToWindow();

        EventBus.getInstance().subscribe("EVENT_THEME_SWITCH", themeListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        this.config = newConfig;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (pageStack == null) {
                // Without a stack, the key goes straight to the framework.
                return super.onKeyDown(keyCode, event);
            }
            PageFragment current = null;
            if (pageStack.empty() == false) {
                current = pageStack.peek();
            }

            if (current != null) {
                // The top page gets first refusal on every key.
                if (current.handleKeyDown(keyCode, event)) {
                    return true;
                }
            }

            // Back pops a page only when more than one is shown; at the root it falls through to
            // the framework's default back handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && getPageStack().size() > 1) {
                popTopPage();
                return true;
            }
        } catch (EmptyStackException e) {
            // no worry
        }
        return super.onKeyDown(keyCode, event);
    }

    public void applyThemeToWindow() {
        ThemeManager.applyStyle(getWindow().getDecorView());
    }

    public boolean isRootPage() {
        // True when only the root page is on the stack.
        return pageStack.size() == 1;
    }

    public void setActionBarEnabled(boolean enabled) {
        // Passes enabled to the action bar's showProgress.
        actionBar.showProgress(enabled);
    }

    public void popTopPage() {
        popPage(false);
    }

    public void showShadow(boolean visible) {
        setShadowVisible(visible, true);
    }

    public boolean hasBackStack() {
        return pageStack.size() > 1;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        swipeRefresh.setPullReloadEnable(enabled);
    }

    public ActionBarView getActionBarView() {
        return actionBar;
    }

    public Stack<PageFragment> getPageStack() {
        return pageStack;
    }

    @Override
    public void onEnterStart() {
        synchronized (animCounter) {
            animCounter.value++;
        }
    }

    @Override
    public void onEnterEnd() {
        synchronized (animCounter) {
            animCounter.value--;
        }
    }

    @Override
    public void onExitStart() {
        synchronized (animCounter) {
            animCounter.value++;
        }
    }

    @Override
    public void onExitEnd() {
        synchronized (animCounter) {
            animCounter.value--;
        }
    }

    public void refreshTheme() {
        // Clears the cached colour so applyTheme cannot skip the window update.
        lastThemeColor = 0;
        applyTheme(ThemeManager.getTheme(), false);
    }

    protected void updateRightButton() {
        // Shows the top page's right button; does nothing when the stack is empty.
        if (pageStack.size() > 0) {
            PageFragment top = pageStack.peek();
            actionBar.setRighButton(top.getRightButton());
        }
    }

    protected void openPageFromIntent(Intent intent) {
        // Only intents with action "com.z28j.mango.intent.action.openpage" open a page.
        // PageRegistry maps the intent to a page class, which is built through its no-argument
        // constructor and given the "KEY_BUNDLE" extra as page arguments.
        String action = intent.getAction();
        if (action != null && action.equals("com.z28j.mango.intent.action.openpage")) {
            PageEntry entry = PageRegistry.findPageEntry(intent);
            if (entry != null) {
                try {
                    PageFragment page = (PageFragment) entry.getPageClass().newInstance();
                    page.setPageArgs(intent.getBundleExtra("KEY_BUNDLE"));
                    pushPage(page);
                } catch (InstantiationException e) {
                    LogUtils.logException(e);
                } catch (IllegalAccessException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    public boolean isActionBarShown() {
        return !actionBar.isHidden();
    }

    public int getActionBarHeight() {
        return actionBar.getHeight();
    }

    public RelativeLayout getRootView() {
        return rootView;
    }

    /**
     * The panel fades in and out with animation as the toast panel reports show and hide.
     */
    private IOToastPanel.Listener toastListener = new IOToastPanel.Listener() {

        @Override
        public boolean onHide() {
            ViewUtils.fadeHide(toastPanel, true);
            return false;
        }

        @Override
        public boolean onShow() {
            ViewUtils.fadeShow(toastPanel, true);
            return true;
        }
    };

    public void onButtonClick(View v) {
        int id = v.getId();
        switch (id) {

        }
    }

    /**
     * A colour counts as light only if all three channels are at least 0xEE, and alpha is ignored:
     * 0xFFEEEEEE is light, while 0xFFEEEEED is not because blue is 0xED.
     */
    private boolean isLightColor(int c) {
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);
        return r >= 0xee && g >= 0xee && b >= 0xee;
    }

    public PageFragment getTopPage() {
        // Returns null instead of throwing when no page is on the stack.
        if (pageStack != null && !pageStack.isEmpty()) {
            return pageStack.peek();
        }
        return null;
    }
}
