/*
 * Shows a view full screen by laying it over the activity's decor view and hiding the system bars.
 * The constructor saves the activity's orientation, system UI flags and brightness, and release
 * puts all three back. Between those two calls, applyFullScreenFlags reapplies the requested
 * orientation and immersive flags whenever a dialog is shown or hidden. After release, activity is
 * null, so any later flag call does nothing.
 */
package com.z28j.feel.player;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.z28j.mango.event.EventBus;
import com.z28j.mango.event.EventListener;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.util.ViewUtils;
import com.z28j.setting.BrowserSettings;
import com.z28j.video.VideoPlayerView;

public class FullScreenLayout extends RelativeLayout {
    private static final String TAG = "b";

    private Activity activity;
    private View customView;
    private int savedOrientation;
    /**
     * Reapplies the full-screen flags on dialog show and hide events, when something else may have
     * changed the bar visibility.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(String eventType, Object obj) {
            applyFullScreenFlags();
        }
    };
    private int orientation;
    private float savedBrightness;
    private int savedUiVisibility;

    public FullScreenLayout(Activity activity, View customView, int requestedOrientation) {
        super(activity);
        this.activity = activity;
        this.customView = customView;
        orientation = requestedOrientation;
        init(activity);
    }

    private void init(Activity activity) {
        setBackgroundColor(Color.BLACK);
        addView(customView, -1, -1);
        setKeepScreenOn(true);

        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        // These three values are saved before applyFullScreenFlags runs, because that call
        // overwrites the orientation and system UI flags that release must restore.
        savedOrientation = activity.getRequestedOrientation();
        savedUiVisibility = decorView.getSystemUiVisibility();
        savedBrightness = ViewUtils.getBrightness(activity);

        applyFullScreenFlags();

        // The layout is made invisible before it joins the decor view, so fadeShow can bring it in
        // gradually.
        ViewUtils.setInvisible(this);
        decorView.addView(this, -1, -1);
        ViewUtils.fadeShow(this, true);

        EventBus.getInstance().subscribe("EVENT_DIALOG_SHOW", eventListener);
        EventBus.getInstance().subscribe("EVENT_DIALOG_HIDE", eventListener);
    }

    public void release() {
        setKeepScreenOn(false);
        if (activity != null) {
            // Restores the saved state in reverse. The FrameActivity full-screen mode goes back to
            // the BrowserSettings.fullScreen value rather than simply false.
            activity.setRequestedOrientation(savedOrientation);
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            if (decorView != null) {
                ViewUtils.fadeHide(this, true);
                decorView.removeView(this);
                decorView.setSystemUiVisibility(savedUiVisibility);
            }
            if (activity instanceof FrameActivity) {
                ((FrameActivity) activity).setFullScreen(BrowserSettings.fullScreen.getValue());
            }
            ViewUtils.setActivityBrightness(activity, savedBrightness);
        }
        // Child views are detached first, and a VideoPlayerView gets its own release. Nulling
        // activity makes any later applyFullScreenFlags or refresh call return early.
        removeAllViews();
        if (customView != null && customView instanceof VideoPlayerView) {
            ((VideoPlayerView) customView).release();
        }
        if (eventListener != null) {
            eventListener.disable();
            eventListener = null;
        }
        activity = null;
        customView = null;
    }

    public void applyFullScreenFlags() {
        if (activity == null) {
            return;
        }
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        activity.setRequestedOrientation(orientation);
        // Layout-stable and layout-fullscreen flags let the content stay under the hidden status
        // and navigation bars, and IMMERSIVE keeps the bars hidden during user interaction.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (activity instanceof FrameActivity) {
            ((FrameActivity) activity).setFullScreen(true);
        }
    }

    public void refresh() {
        applyFullScreenFlags();
    }

    /**
     * Stores the new orientation so that later reapplications from dialog events keep it, then
     * applies it at once.
     */
    public void setRequestedOrientation(final int orientation) {
        this.orientation = orientation;
        applyFullScreenFlags();
    }
}
