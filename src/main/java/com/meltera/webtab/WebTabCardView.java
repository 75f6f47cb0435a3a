/*
 * Displays one saved browser tab as a card with a title, a screenshot or plain background, and a
 * close button. initViews inflates the layout, applies the theme, sets the title and loads the
 * screenshot when the tab has a URL for one. refreshTitle reloads the tab from WebTabManager in a
 * scheduled task, replaces the held webTab, updates the title and reports it to the given
 * listener. showAnimation and hideAnimation slide and fade the inner container; the hide path sets
 * it INVISIBLE once the animation ends.
 */
package com.meltera.webtab;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.db.dao.webtab.WebTab;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.ResourceUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class WebTabCardView extends RelativeLayout {

    /**
     * Fired by the close button; it must be set before the user taps, since the click handler does
     * not check for null.
     */
    public interface OnCloseClickListener{
        void onCloseClick();
    }
    /**
     * Receives the tab id and the new title after refreshTitle finishes.
     */
    public interface  OnTitleUpdateListener {
        void onTitleUpdated(long id, String title);
    }

    protected ImageView icon;
    private View container;
    private View colorBar;
    private TextView titleView;
    private IconFontTextView closeButton;
    private View divider;
    private WebTab webTab;
    private OnCloseClickListener listener;

    private boolean hidden = false;
    public WebTabCardView(Context context, WebTab webTab) {
        super(context);
        this.webTab = webTab;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.b2, this, true);
        icon = (ImageView) findViewById(R.id.in);
        container = findViewById(R.id.io);
        colorBar = findViewById(R.id.iq);
        titleView = (TextView) findViewById(R.id.ir);
        closeButton = (IconFontTextView) findViewById(R.id.ip);
        divider = findViewById(R.id.iu);
        // The theme is applied before the screenshot step, so a tab without a screenshot ends up
        // with a white background instead of the theme color.
        applyTheme();
        setTtitle(getTitleText());
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
            }
        });
        String screenshoturl = webTab.getScreenshoturl();
        // A non-empty screenshot URL is loaded into icon; otherwise the card background is set to
        // white.
        if (!TextUtils.isEmpty(screenshoturl)) {
            ImageLoaderUtils.loadImage(screenshoturl, icon);
        } else {
            setBackgroundColor(Color.WHITE);
        }
        // Runs last so that it reaches every inflated child view.
        FontUtils.applyFont(this);
    }


    public void showAnimation() {
        container.setVisibility(VISIBLE);

        // Slide up
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, container.getHeight(), 0);
        slideUp.setDuration(100);
        slideUp.setInterpolator(new DecelerateInterpolator());

        // Fade in
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(100);
        alpha.setInterpolator(new DecelerateInterpolator());

        // true makes both children use the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideUp);
        set.addAnimation(alpha);

        container.startAnimation(set);
    }

    public void refreshTitle(OnTitleUpdateListener listener) {
        applyTheme();
        TaskScheduler.submit(new Task() {
            @Override
            public Object compute() {
                // A missing tab or id returns null, and onResult then leaves the title alone.
                if (webTab == null) {
                    return null;
                }
                Long tabId = webTab.getId();
                if (tabId == null) {
                    return null;
                }
                // Replaces the held tab with a fresh row; if this yields null, getTitleText
                // returns the default string, but onResult skips the update because webTab is
                // null.
                webTab = WebTabManager.getInstance().getTab(tabId);
                return getTitleText();
            }

            @Override
            public void onResult(Object result) {
                // The given listener is called without a null check, so it is required whenever a
                // title is found.
                if (result != null && webTab != null) {
                    setTtitle(result.toString());
                    listener.onTitleUpdated(webTab.getId(), result.toString());
                }
            }
        });
    }

    public void hideAnimation() {
        // Slide down
        TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, container.getHeight());
        slideDown.setDuration(100);
        slideDown.setInterpolator(new DecelerateInterpolator());

        // Fade out
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(100);
        alpha.setInterpolator(new DecelerateInterpolator());

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideDown);
        set.addAnimation(alpha);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change visibility, so the container is hidden here to
                // stay gone after the fade.
                container.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        container.startAnimation(set);
    }
    public String getTitleText() {
        String title;
        // A missing tab and the internal home page both show the default string; otherwise the
        // stored title is used, falling back to the URL when the title is empty.
        if (webTab == null) {
            title = ResourceUtils.getString2(R.string.lg);
        } else {
            title = webTab.getTitle();
            String url = webTab.getUrl();
            if (url != null && url.equals("page://home")) {
                title = ResourceUtils.getString2(R.string.lg);
            } else {
                if (TextUtils.isEmpty(title))
                    title = url;
            }
        }
        return title;
    }

    public void updateTitle() {
        setTtitle(getTitleText());
    }

    public void applyTheme() {
        setBackgroundColor(ThemeManager.getTheme().whiteColor);
        colorBar.setBackgroundColor(ThemeManager.getTheme().baseMode);
        closeButton.setBackgroundResource(ThemeManager.getTheme().buttonSelectorRes);
        titleView.setTextColor(ThemeManager.getTheme().iconColor);
        closeButton.setColorFilter(ThemeManager.getTheme().iconColor);
    }

    public WebTab getWebTab() {
        return webTab;
    }
    public long getWebTabId() {
        // Returns 0 when there is no tab or the tab has no id yet.
        if (webTab == null) {
            return 0;
        }
        Long id = webTab.getId();
        return id != null ? id.longValue() : 0;
    }

    public void setListener(OnCloseClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the text only; it does not change the held webTab.
     */
    public void setTtitle(String title){
        titleView.setText(title);
    }
}
