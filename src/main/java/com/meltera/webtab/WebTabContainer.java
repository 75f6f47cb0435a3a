/*
 * Shows browser tabs as a horizontally scrolling strip of cards. Each card is itemScale of the
 * container's width and height, and a spacer view at each end lets the first and last cards be
 * centred. The tabs list holds the cards in the same order they sit in tabStrip between the two
 * spacers, and selectedIndex/selectedTab follow touch-down, scrolling, removal and relayout. An
 * upward fling on the selected card animates it off and removes it; a weaker drag snaps it back.
 * animateTabSwitch zooms the selected card to full size while fading its neighbours, then restores
 * them. loadTabs must run before layout metrics exist, because relayout does nothing until a tab
 * is selected.
 */
package com.meltera.webtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.z28j.db.dao.webtab.WebTab;
import com.garralia.feel.R;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebTabContainer extends HorizontalScrollView {

    private static final String LOG_TAG = "WebTabContainer";

    /**
     * Public and static, so every container shares it and any change affects all of them. 0.6
     * makes a card 600 px wide in a 1000 px container.
     */
    public static float itemScale = 0.6f; // 选项卡尺寸相对于容器宽高的比例

    private LinearLayout tabStrip;

    /**
     * Kept in the same order as the cards in tabStrip, so a list index equals the card's slot
     * index used by getTabIndexAt and animateTabSwitch.
     */
    private List<WebTabCardView> tabs = new ArrayList<>();

    private WebTabCardView selectedTab;

    private String homeScreenshotUrl;

    private View leftSpacer, rightSpacer;

    private int spacerWidth = 0;
    private int tabMargin = 0;
    /**
     * Top of a vertically centred card. onLayout sets it, and dragged cards return to it.
     */
    private float verticalOffset = 0; // 垂直偏移
    /**
     * Passed to TaskScheduler with each screenshot save. cancelScreenshotTask cancels it and sets
     * it to null.
     */
    private CancelToken screenshotTask = new CancelToken();

    private int tabWidth = 0;
    private int tabHeight = 0;

    private boolean busy = false;

    private boolean initPending = true;


    public interface AnimationFinishedCallback {
        void onFinished();
    }

    private VelocityTracker velocityTracker; // 速度
    private boolean verticalSwipe = false; // 是否拖动
    private boolean gestureAborted = false; // 是否拦截手势操作

    private int lastWidth = 0;
    private int lastHeight = 0;

    private int downX = -1;
    private int downY = -1;
    /**
     * Negative because upward velocity is negative: only an upward fling faster than 200 dp per
     * second removes a card.
     */
    private int swipeThreshold = -DisplayUtils.dpToPx(200);

    private int selectedIndex = -1;

    private TabListener listener;

    public interface TabListener {
        void onTabClicked(long tabId);

        void onTabAdded(long tabId, boolean takeScreenshot,
                        boolean isIncognito, Map<String, String> headerMap);

        void onTabRemoved(long tabId);

        void onTabInfoChanged(long tabId, String title, String url);
    }

    public WebTabContainer(Context context) {
        super(context);
        initView(context);
    }

    public WebTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public WebTabContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 获取当前触点下选中的i选项卡的索引
     */
    private int getTabIndexAt(int x) {
        // Width of one card slot including both margins. Stays 0 until loadTabs or relayout has
        // measured.
        int itemWidth = tabWidth + 2 * tabMargin;
        if (itemWidth == 0) {
            return -1;
        }
        // Content x to slot index. Example: width 1000, tabMargin 24 gives tabWidth 600,
        // spacerWidth 176 and slot 648, so x 500 gives (500-176)/648 = 0. Integer division
        // truncates toward zero, so an x up to one slot left of spacerWidth also gives 0.
        return (x - spacerWidth) / itemWidth;
    }

    /**
     * 获取选项卡居中显示时候,水平滚动过的偏移量
     */
    private int getCenterScrollX(View tab) {
        // 获取选项卡的宽度
        int tabWidthreal = (int) (getWidth() * itemScale);
        // 选项卡左边宽度的起点
        int tabLeft = (int) tab.getX();
        // 选中的选项卡整个卡片区域居中后选项卡的一边的宽度
        int offset = (getWidth() - tabWidthreal) / 2;

        // Example: the first card's x is 176 + 24 = 200 and offset is (1000-600)/2 = 200, so
        // scrollX 0 centres it. This is why spacerWidth is offset minus tabMargin.
        return tabLeft - offset;
    }

    // 初始化容器
    private void initView(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Makes the strip fill the viewport height, so cards with CENTER_VERTICAL gravity sit in
        // the middle.
        setFillViewport(true);

        tabStrip = new LinearLayout(context);
        addView(tabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        tabStrip.setGravity(Gravity.CENTER_VERTICAL);
        applyTheme(ThemeManager.getTheme());
    }

    private void fadeOut(final View view) {
        // 透明度动画
        AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
        // The alpha animation has no fill-after, so on its own the view would reappear at full
        // opacity. The end listener makes it INVISIBLE so it stays hidden.
        fadeout.setDuration(100);
        fadeout.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation anim) {
                view.setVisibility(INVISIBLE);
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationStart(Animation anim) {
            }
        });
        view.startAnimation(fadeout);
    }

    private void showView(View view) {
        view.setVisibility(VISIBLE);
    }

    /**
     * 作用: 重新布局,<br/>
     * 触发: 尺寸发生变化时<br/>
     * 操作: 更新所有选项卡,更新左右的空隙View,把选中的选项卡调整居中位置 <br/>
     */
    private void relayout() {
        if (leftSpacer == null || rightSpacer == null || tabStrip == null) {
            return;
        }
        if (selectedTab == null) {
            return;
        }

        // onLayout calls this on every layout pass. Without this size check, each pass would
        // recompute sizes and post another re-centring scroll.
        if (lastWidth == getWidth() && lastHeight == getHeight()) {
            return;
        }

        lastWidth = getWidth();
        lastHeight = getHeight();

        tabWidth = (int) (getWidth() * itemScale);
        tabHeight = (int) (getHeight() * itemScale);
        tabMargin = DisplayUtils.dpToPx(8);
        // Half of the space left beside a centred card, minus one margin, so spacer plus margin
        // puts the first and last cards in the centre.
        spacerWidth = (getWidth() - tabWidth) / 2 - tabMargin;

        // 设置长度
        ViewGroup.LayoutParams leftParams = leftSpacer.getLayoutParams();
        leftParams.width = spacerWidth;
        leftParams.height = getHeight();
        leftSpacer.requestLayout();

        // 设置长度
        ViewGroup.LayoutParams rightParams = rightSpacer.getLayoutParams();
        rightParams.width = spacerWidth;
        rightParams.height = getHeight();
        rightSpacer.requestLayout();

        View tab;
        LinearLayout.LayoutParams params;
        int cnt = tabStrip.getChildCount();
        for (int i = 0; i < cnt; i++) {
            tab = tabStrip.getChildAt(i);
            if (tab instanceof WebTabCardView) {
                params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                params.width = tabWidth;
                params.height = tabHeight;
                params.leftMargin = tabMargin;
                params.rightMargin = tabMargin;
                tab.requestLayout();
            }
        }
        // Delayed so the new layout params have been applied before getCenterScrollX reads the
        // card's x.
        AppContext.postToUiDelayed(new Runnable() {
            @Override
            public void run() {
                selectTab(selectedIndex, selectedTab, true, true, null);
            }
        }, 100);
    }


    /**
     * 作用：加载存储的选项卡
     */
    public void loadSavedTabs() {
        // initPending makes the stored tabs load only once, whether this is called directly or
        // from addTab.
        if (initPending) {
            initPending = false;
            loadTabs(WebTabManager.getInstance().getAllTabs());
        }
    }


    /**
     * 作用: 切换选项卡<br/>
     * <br/>
     */
    public void selectTab(int appoint, WebTabCardView target, boolean updateSelected,
                          final boolean selectedAnimation, Runnable opt) {
        //记录标签的索引
        this.selectedIndex = appoint;
        // 记录最近选中的卡片
        this.selectedTab = target;
        // 获取更新前的标题
        String old = this.selectedTab.getTitleText();
        // 刷新 WebTabCardView 选项卡上的标题
        this.selectedTab.updateTitle();
        // 通知选项卡信息变化
        listener.onTabInfoChanged(target.getWebTabId(), old,
                target.getWebTab().getUrl());

        // If opt is non-null it always runs, whatever branch is taken. On the smooth path it runs
        // before the posted scroll starts.
        if (updateSelected) {
            final int xx = getCenterScrollX(target);

            // 目标位置与当前滚动位置的偏移
            int offset = xx - getScrollX();
            // Animates only when the move is at least a touch slop and animation was asked for.
            // Smaller or unanimated moves jump straight to the target.
            if (Math.abs(offset) >= DisplayUtils.getTouchSlop() && selectedAnimation) {
                //post 确保页面已显示
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(xx, 0);
                    }
                });

                if (opt == null) {
                    return;
                }
            } else {
                scrollTo(xx, 0);
                if (opt == null) {
                    return;
                }
            }
        } else if (opt == null) {
            return;
        }

        opt.run();
    }


    /**
     * 作用:<br/>
     * 更新页面截图<br/>
     * <br/>
     */
    public void updateScreenshot(WebBrowser webView) {
        // 最近选中的卡片
        final WebTabCardView card = selectedTab;
        if (card == null || webView == null) {
            return;
        }

        // 获取 webView 的截图
        final Bitmap bitmap = webView.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The card shows the live bitmap at once. The saved file replaces it later in onResult.
        card.icon.setImageBitmap(bitmap);

        final WebTab tab = card.getWebTab();
        if (tab == null) {
            return;
        }

        // 截图文件名
        final String fileName = tab.getScreenshotFilePrefix() + "_" + System.currentTimeMillis();
        TaskScheduler.executeWithToken(screenshotTask, new Task() {
            @Override
            public Object compute() {
                // Checked again because the bitmap may be recycled between scheduling and running
                // this task.
                if (bitmap.isRecycled()) {
                    return null;
                }

                String path = BitmapUtils.saveBitmapToPrivateAsJpeg(bitmap, fileName);

                if (path != null) {
                    // 如果文件路径存在
                    tab.removeScreenshotFile();
                    tab.setScreenshoturl("file://" + path);
                    WebTabManager.getInstance().updateTab(tab);

                    // A screenshot of the home page is kept so addTab can show it on a new home
                    // tab before that tab has its own.
                    if (tab.getUrl() == null || tab.getUrl().equals("page://home")) {
                        homeScreenshotUrl = tab.getScreenshoturl();
                    }

                    return tab.getScreenshoturl();
                }

                return null;
            }

            @Override
            public void onResult(Object screenshoturl) {
                if (screenshoturl != null) {
                    ImageLoaderUtils.loadImageCached(screenshoturl.toString(), card.icon);
                }
            }
        });

    }

    /**
     * 作用:更新选项卡<br/>
     * <br/>
     */
    public void animateTabSwitch(final AnimationFinishedCallback callback) {
        // Disabled, dispatchTouchEvent consumes every touch, so the strip cannot be scrolled while
        // the card zooms.
        setEnabled(false);
        selectTab(selectedIndex, selectedTab, false, false, null);
        final WebTabCardView card = selectedTab;
        final float scaleX = 1 / itemScale;
        card.hideAnimation();
        AnimationSet scale = new AnimationSet(true);

        // 选项卡中心相对于视图中心的位置
        float newLeft = spacerWidth + selectedIndex * (tabWidth + 2 * tabMargin) + tabMargin +
                tabWidth / 2 - getWidth() / 2;
        // newLeft is the scrollX that would centre the selected card. Example: index 1 gives 176 +
        // 648 + 24 + 300 - 500 = 648; at scrollX 600, offset is -48 and the translation is -48 ×
        // 0.6 = -28.8 px.
        float offset = getScrollX() - newLeft;

        // 选项卡滑动动画
        TranslateAnimation translate = new TranslateAnimation(0, offset * itemScale, 0, 0);
        scale.addAnimation(translate);

        // 选项卡缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleX, 1, scaleX,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.addAnimation(scaleAnimation);

        // 选项卡设置动画时间
        scale.setDuration(300);

        // 减速插值
        scale.setInterpolator(new DecelerateInterpolator());
        scale.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // 重新选中并居中
                        selectTab(selectedIndex, card, true, false, null);
                        // Runs after the card is centred, then the up to four neighbours hidden
                        // below are shown again.
                        callback.onFinished();

                        int index = tabs.indexOf(selectedTab);

                        int left2 = index - 2;
                        if (left2 >= 0) {
                            showView(tabs.get(left2));
                        }

                        int left1 = index - 1;
                        if (left1 >= 0) {
                            showView(tabs.get(left1));
                        }

                        int right1 = index + 1;
                        if (right1 < tabs.size()) {
                            showView(tabs.get(right1));
                        }


                        int right2 = index + 2;
                        if (right2 < tabs.size()) {
                            showView(tabs.get(right2));
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        card.startAnimation(scale);


        // Hides at most two cards on each side of the selected one, stopping at the list ends.
        int index = tabs.indexOf(selectedTab);

        int left2 = index - 2;
        if (left2 >= 0) {
            fadeOut(tabs.get(left2));
        }

        int left1 = index - 1;
        if (left1 >= 0) {
            fadeOut(tabs.get(left1));
        }

        int right1 = index + 1;
        if (right1 < tabs.size()) {
            fadeOut(tabs.get(right1));
        }


        int right2 = index + 2;
        if (right2 < tabs.size()) {
            fadeOut(tabs.get(right2));
        }
    }

    /**
     * 关闭标签并更新左右两边的标签
     */
    public void removeTab(final WebTabCardView tab) {
        if (tab == null) {
            return;
        }

        // Three cases: a card with a successor hands selection to the next card at the same index
        // without scrolling; the last card hands it to the previous card and scrolls to centre it;
        // the only card is replaced by a new home tab. Example: with [A,B,C], removing B selects C
        // at index 1.
        int added = tabs.indexOf(tab);
        if (added >= 0 && added < tabs.size()) {
            if (added + 1 < tabs.size()) {
                tabStrip.removeView(tab);
                tabs.remove(added);
                selectTab(added, tabs.get(added), false, false, null);
            } else if (added - 1 >= 0) {
                tabStrip.removeView(tab);
                tabs.remove(added);
                selectTab(added - 1, tabs.get(added - 1), true, false, null);
            } else {
                tabStrip.removeView(tab);
                tabs.remove(added);
                listener.onTabRemoved(tab.getWebTabId());
                // Called only after onTabRemoved, so the listener sees the removal before the new
                // tab is added.
                addTab(null, true, false, null);
                return;
            }
            listener.onTabRemoved(tab.getWebTabId());
        }
    }

    /**
     * 切换明暗主题
     */
    public void applyTheme(ThemeColors theme) {
        for (WebTabCardView tab : tabs) {
            tab.applyTheme();
        }
        setBackgroundColor(ThemeManager.getTheme().lineColor);
    }


    /**
     * 作用: 添加选项卡<br/>
     * 操作: 数据层操作,界面层操作<br/>
     */
    public void addTab(String url, boolean selectedAnimation, boolean newTab,
                       Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) {
            // An empty or null url opens the home page.
            url = "page://home";
        }

        // 为了让 tabs 空的时候,加载以保存的选项卡
        loadSavedTabs();

        // The record is stored first and read back, so the card is built from the saved WebTab
        // with its id.
        long id = WebTabManager.getInstance().insertTab(null, url, null, 0, null);
        WebTab tab = WebTabManager.getInstance().getTab(id);

        //实例化一个卡片
        final WebTabCardView card = new WebTabCardView(getContext(), tab);
        // Hidden unless newTab is set. selectLastTab or animateTabSwitch later makes it visible.
        card.setVisibility(INVISIBLE);
        tabs.add(card);

        card.icon.setImageResource(R.color.b6);
        // 添加选项卡
        if (rightSpacer == null) {
            leftSpacer = new View(getContext());
            tabStrip.addView(leftSpacer, new LinearLayout.LayoutParams(spacerWidth, tabHeight));
            rightSpacer = new View(getContext());
        }
        // Detached and attached again after the new card, so the right spacer always stays the
        // last child.
        tabStrip.removeView(rightSpacer);
        // Takes the size from the current width instead of tabWidth, so it also works before
        // loadTabs or relayout has set tabWidth.
        int w = (int) (getWidth() * itemScale);
        int h = (int) (getHeight() * itemScale);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.leftMargin = tabMargin;
        params.rightMargin = tabMargin;
        tabStrip.addView(card, params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(spacerWidth, h);
        tabStrip.addView(rightSpacer, params1);

        //设置卡片背景色
        card.icon.setBackgroundColor(Color.WHITE);

        // While the home tab has no screenshot of its own, the last saved home screenshot fills
        // the new card.
        if (selectedAnimation && homeScreenshotUrl != null) {
            ImageLoaderUtils.loadImageCached(homeScreenshotUrl, card.icon);
        }

        //点击实现
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTabClicked(card.getWebTabId());
            }
        });


        card.setListener(new WebTabCardView.OnCloseClickListener() {
            @Override
            public void onCloseClick() {
                removeTab(card);
            }
        });

        if (newTab) {
            card.setVisibility(VISIBLE);
        }

        // selectedAnimation and newTab go to the listener as takeScreenshot and isIncognito.
        listener.onTabAdded(id, selectedAnimation, newTab, headers);
    }


    public void loadTabs(List<WebTab> tbs) {
        // An empty argument falls back to the stored tabs. If there are none, the strip is left
        // untouched.
        if (tbs.size() == 0) {
            tbs = WebTabManager.getInstance().getAllTabs();
            if (tbs == null || tbs.size() == 0) {
                return;
            }
        }

        // Nearly transparent while rebuilding. restoreSelectedTab sets alpha back to 1 once a card
        // is centred.
        setAlpha(0.01f);

        tabStrip.removeAllViews();

        tabWidth = (int) (getWidth() * itemScale);
        tabHeight = (int) (getHeight() * itemScale);
        tabMargin = DisplayUtils.dpToPx(8);
        spacerWidth = (getWidth() - tabWidth) / 2 - tabMargin;

        leftSpacer = new View(getContext());

        // 添加空容器并设置长宽参数
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(spacerWidth, tabHeight);
        tabStrip.addView(leftSpacer, leftParams);

        //遍历选项卡数据，创建卡片
        for (WebTab tab : tbs) {
            //实例化一个卡片
            final WebTabCardView card = new WebTabCardView(getContext(), tab);
            tabs.add(card);

            //设置卡片尺寸和边距
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, tabHeight);
            params.leftMargin = tabMargin;
            params.rightMargin = tabMargin;
            tabStrip.addView(card, params);

            final long id = tab.getId();
            //点击实现
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    listener.onTabClicked(card.getWebTabId());
                }
            });


            card.setListener(new WebTabCardView.OnCloseClickListener() {
                @Override
                public void onCloseClick() {
                    removeTab(card);
                }
            });
        }

        // 添加右侧空白
        rightSpacer = new View(getContext());
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(spacerWidth, tabHeight);
        tabStrip.addView(rightSpacer, rightParams);
        // Records the size used here, so the next onLayout at the same size makes relayout return
        // early.
        lastWidth = getWidth();
        lastHeight = getHeight();
    }

    /**
     * 作用：恢复选中上次的选项卡
     */
    public void restoreSelectedTab() {
        // 获取当前选项卡的ID
        if (selectedTab == null) {
            // Only when nothing is selected yet: finds the card whose id matches the stored
            // current tab. With no match, nothing is selected, but alpha is still restored.
            long appoint = WebTabManager.getInstance().getNowTabId();
            for (int i = 0; i < tabs.size(); i++) {
                WebTabCardView t = tabs.get(i);
                if (t.getWebTabId() == appoint) {
                    selectTab(i, t, true, false, null);
                    break;
                }
            }
        }
        setAlpha(1.0f);
    }

    /**
     * 作用：选中并居中最后一个标签
     */
    public void selectLastTab() {
        // Expects a non-empty list; with no tabs, index -1 makes get throw.
        int index = tabs.size() - 1;
        WebTabCardView target = tabs.get(index);
        target.setVisibility(VISIBLE);
        selectTab(index, target, true, false, null);
    }

    public void cancelScreenshotTask() {
        // Setting the token to null makes a second call do nothing.
        if (screenshotTask != null) {
            screenshotTask.cancel();
            screenshotTask = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consuming every event while disabled blocks scrolling and swipes during the switch and
        // removal animations.
        if (!isEnabled()) {
            return true;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        // 分析事件的过程
        velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case (MotionEvent.ACTION_DOWN): {
                gestureAborted = false;
                verticalSwipe = false;
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                // 计算 i.e.当前手指，在控件上的位置
                int index = getTabIndexAt(downX + getScrollX());
                if (index >= 0 && index < tabs.size()) { // 如果选择的索引合法,选中选项卡
                    // The card under the finger becomes the swipe target without scrolling, so a
                    // vertical drag moves the card that was touched.
                    selectTab(index, tabs.get(index), false, false, null);
                }
                break;
            }

            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL): {
                // 手势已被终止时, 重置终止状态
                if (gestureAborted) {
                    gestureAborted = false;
                    break;
                }

                // Velocity is in pixels per second, so it is compared directly with
                // swipeThreshold.
                if (verticalSwipe && selectedTab != null) {
                    LogUtils.info(LOG_TAG, "upY:" + selectedTab.getY());
                    velocityTracker.computeCurrentVelocity(1000); // 计算速度
                    float vely = velocityTracker.getYVelocity(); // 获取速率
                    if (vely < swipeThreshold) {
                        final WebTabCardView card = selectedTab;
                        final int cardHeight = card.getBottom();

                        // finish animation before card is removed
                        setEnabled(false);

                        // Milliseconds for the card to travel its bottom edge at the fling speed.
                        // Example: bottom 800 and velocity -4000 give 800 / 4 = 200 ms.
                        float time = cardHeight / (Math.abs(vely) / 1000);
                        target(time, card, cardHeight);
                    } else {
                        // Y is set to rest first, then the animation starts from the dragged
                        // offset, so the card glides back from where the finger left it.
                        TranslateAnimation translate = new TranslateAnimation(
                                0, 0, selectedTab.getY() - verticalOffset, 0);
                        translate.setInterpolator(new AccelerateDecelerateInterpolator());
                        translate.setDuration(300);
                        selectedTab.setY(verticalOffset);
                        selectedTab.startAnimation(translate);
                    }
                    verticalSwipe = false;
                    // Returns true so the scroll view does not get the up event and fling
                    // horizontally.
                    return true;
                }
                break;
            }

            case (MotionEvent.ACTION_MOVE): {
                if (gestureAborted) {
                    break;
                }

                int ux = (int) ev.getX();
                int uy = (int) ev.getY();

                if (!verticalSwipe && selectedTab != null) {
                    int dx = Math.abs(ux - downX);
                    // Kept at least 1 to avoid dividing by zero in the steepness test.
                    if (dx == 0) {
                        dx = 1;
                    }

                    // horizontal swipe (abort gesture)
                    if (dx >= 5 * DisplayUtils.getTouchSlop()) {
                        gestureAborted = true;
                        break;
                    }

                    // vertical swipe (start gesture)
                    int dy = uy - downY;
                    // Needs an upward move beyond the touch slop and an integer ratio above 2, so
                    // |dy| must be at least three times dx. Example: dx 10 and dy -25 give 2 and
                    // do not start; dy -30 gives 3 and starts.
                    if (dy < -DisplayUtils.getTouchSlop()
                            && Math.abs(dy) / dx > 2) {
                        verticalSwipe = true;
                    }
                }

                // 拖动手势
                if (verticalSwipe && selectedTab != null) {
                    int dy = uy - downY;
                    // The card follows only upward drags; a downward drag holds it at the rest
                    // position.
                    if (dy < 0) {
                        LogUtils.info(LOG_TAG, "moveY:" + dy);
                        selectedTab.setY(verticalOffset + dy);
                    } else {
                        selectedTab.setY(verticalOffset);
                    }
                }
                break;
            }
        }

        // Consumed while dragging, so the scroll view never scrolls sideways in the same gesture.
        if (verticalSwipe) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void target(float time, final WebTabCardView card, final int cardHeight) {

        // Capped at 300 ms, so a slow fling still finishes quickly.
        if (time > 300) {
            time = 300;
        }
        AnimationSet hideAnimation = new AnimationSet(true);
        hideAnimation.setInterpolator(new LinearInterpolator());
        hideAnimation.setDuration((int) time);
        hideAnimation.addAnimation(new AlphaAnimation(1, 0)); // 透明度动画
        hideAnimation.addAnimation(new TranslateAnimation(0, 0, 0, -cardHeight));
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the card is removed after the animation callback returns. The
                        // container is enabled again only after the removal.
                        removeTab(card);
                        setEnabled(true);
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        card.startAnimation(hideAnimation);
    }


    //清空所有选项卡并新建一个
    public void clearTabs() {
        WebTabCardView tab;
        // Goes backwards so removing index i does not shift the indices still to visit. A new home
        // tab is added at the end, so the strip is never left empty.
        for (int i = tabs.size() - 1; i >= 0; i--) {
            tab = tabs.get(i);
            tabStrip.removeView(tab);
            tabs.remove(i);
            listener.onTabRemoved(tab.getWebTabId());
        }

        addTab(null, true, false, null);
    }

    public void observeTitleChanges() {
        if (selectedTab == null) {
            return;
        }

        selectedTab.refreshTitle(new WebTabCardView.OnTitleUpdateListener() {
            @Override
            public void onTitleUpdated(long id, String title) {
                // A title update that arrives after another card was selected is ignored.
                if (selectedTab != null && selectedTab.getWebTabId() == id) {
                    if (listener != null) {

                        listener.onTabInfoChanged(id, title, selectedTab.getWebTab().getUrl());
                    }
                }
            }
        });

    }

    public long getNowWebTabId() {
        if (selectedTab == null) {
            // -1 means no tab is selected.
            return -1;
        }

        return selectedTab.getWebTabId();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //选项卡垂直居中时上方的空白高度
        verticalOffset = getHeight() * (1.0f - itemScale) / 2.0f;
        // 水平布局的重新加载
        relayout();
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 获取应该选中的选项卡位置
        int index = getTabIndexAt(l + getWidth() / 2);
        if (index != selectedIndex && index >= 0 && index < tabs.size()) {
            // 如果被选中的标签卡改变了,选中新标签卡
            selectTab(index, tabs.get(index), false, false, null);
        }
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    /**
     * 设置标签卡内容
     */
    public void setView(WebBrowser webView) {
        // 最近选中的卡片
        if (selectedTab == null || webView == null) {
            return;
        }

        // Does nothing when there is no bitmap; showAnimation still runs.
        updateScreenshot(webView);

        selectedTab.showAnimation(); // 设置标签卡显示动画
    }
}
