/*
 * Base for bottom-sheet and floating dialogs, with the mode chosen in the constructor. onCreate
 * sets the window's gravity, size and animation for that mode and wraps the subclass's
 * createContentView result in a layout-listening container. It then themes the content, calls
 * onContentReady and makes the window focusable for the keyboard. show arms a one-shot slide-up
 * and fade, which onLayoutChanged plays on the next layout of a non-floating dialog. lifecycleHook
 * is a cancel token that is cancelled on dismiss and recreated on the next show.
 */
package com.z28j.mango.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.pelmebex.layout.LayoutListener;
import com.pelmebex.layout.ListenableRelativeLayout;
import com.z28j.mango.R2;
import com.z28j.mango.task.CancelToken;
import com.z28j.mango.theme.ThemeColors;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.FontUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ViewUtils;

public abstract class BaseDialog extends com.z28j.mango.base.BaseDialog implements LayoutListener {
    protected View contentView;
    /**
     * Public so callers can tie work to this showing. It is null between dismiss and the next
     * show.
     */
    public CancelToken lifecycleHook = new CancelToken();
    /**
     * Floating dialogs sit at offsetX/offsetY from the top-left corner and never play the enter
     * animation.
     */
    protected boolean floating = false;
    protected int offsetX = 0;
    protected int offsetY = 0;
    protected ListenableRelativeLayout contentContainer;
    /**
     * Set by a successful show and cleared by the first layout pass, which plays the animation.
     */
    private boolean pendingEnterAnimation = false;

    public BaseDialog(Context context) {
        this(context, false, 0, 0);
    }

    public BaseDialog(Context context, boolean floating, int offsetX, int offsetY) {
        super(context, R2.Style.BaseDialog);
        this.floating = floating;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        initialize(context);
    }

    private void initialize(Context context) {
        // Nothing
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState);

    public void onContentReady() {

    }

    public void applyTheme(ThemeColors colors) {

    }

    @Override
    public void onLayoutChanged(boolean layoutChanged, int l, int t, int r, int b) {
        if (floating) {
            return;
        }
        if (pendingEnterAnimation) {
            pendingEnterAnimation = false;
            AnimationSet animSet = new AnimationSet(true);
            animSet.setDuration(300);
            animSet.setInterpolator(new DecelerateInterpolator());
            AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
            animSet.addAnimation(alphaAnim);
            TranslateAnimation transAnim = new TranslateAnimation(0, 0, contentView.getHeight(), 0);
            animSet.addAnimation(transAnim);
            contentContainer.startAnimation(animSet);
        }
    }

    /**
     * Sets or clears translucent status on API 19 and later, and reports whether the window
     * attributes were changed.
     */
    public boolean setTranslucentStatusBar(boolean on) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            if (on) {
                attr.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            } else {
                attr.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setAttributes(attr);
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        ViewUtils.hideKeyboard();
        super.dismiss();
        if (lifecycleHook != null) {
            lifecycleHook.cancel();
            lifecycleHook = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Top-left gravity makes attr.x and attr.y offsets from that corner. Sheets are pinned to
        // the bottom instead.
        window.setGravity(floating ? (Gravity.LEFT | Gravity.TOP) : Gravity.BOTTOM);
        window.setWindowAnimations(floating ? R2.Style.BaseAlertDialog : R2.Style.BaseDialog);

        setTranslucentStatusBar(true);

        contentContainer = new ListenableRelativeLayout(getContext());
        contentContainer.setLayoutListener(this);
        setContentView(contentContainer);

        if (!floating) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            WindowManager.LayoutParams attr = window.getAttributes();
            attr.x = offsetX;
            attr.y = offsetY;
            // From API 28, short-edge cutout mode lets the offsets reach into a display cutout
            // area.
            if (Build.VERSION.SDK_INT >= 28) {
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attr);
        }

        contentView = createContentView(LayoutInflater.from(getContext()), contentContainer, savedInstanceState);
        int contentId = ViewUtils.generateId();
        RelativeLayout.LayoutParams lp = null;
        if (!floating) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentContainer.addView(contentView, lp);
        contentView.setId(contentId);

        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override  //   when touches outside dismiss
            public void onClick(View view) {
                dismiss();
            }
        });

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override  //   consume touches on the content
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        FontUtils.applyFont(contentView);
        // Here theming runs before onContentReady, so overrides of onContentReady see views that
        // are already themed.
        applyTheme(ThemeManager.getTheme());

        onContentReady();

        // Clearing these flags lets views in the dialog take focus and raise the soft keyboard.
        // The window resizes for the keyboard and starts with it hidden.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void show() {
        // A dismissed dialog has dropped its hook, so showing it again gets a fresh token.
        if (lifecycleHook == null) {
            lifecycleHook = new CancelToken();
        }

        // Errors from super.show are logged rather than thrown, and the animation is armed only if
        // showing succeeded.
        try {
            super.show();
            pendingEnterAnimation = true;
        } catch (Throwable tr) {
            LogUtils.logException(tr);
        }
    }
}
