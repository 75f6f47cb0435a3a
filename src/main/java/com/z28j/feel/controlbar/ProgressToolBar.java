/*
 * Toolbar with three tappable icons and a progress bar, inflated from a layout. Taps are sent by
 * view id to an optional ProgressToolBarListener. The icons are tinted from the current theme at
 * construction and again on each setTintColor call. setTmpHidden hides and restores the bar with
 * the same saved-visibility scheme as ControlBar.
 */
package com.z28j.feel.controlbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garralia.feel.R;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class ProgressToolBar extends LinearLayout {

    private IconFontTextView primaryButton;

    private ImageView imageButton;

    private IconFontTextView tertiaryButton;

    private ProgressBar progressBar;

    /**
     * May stay null; each click case checks it before calling.
     */
    private ProgressToolBarListener listener;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fb:
                    if (listener != null) {
                        listener.onPrimaryClick();
                    }
                    break;
                case R.id.fc:
                    if (listener != null) {
                        listener.onSecondaryClick();
                    }
                    break;
                case R.id.fa:
                    if (listener != null) {
                        listener.onTertiaryClick();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * True while setTmpHidden(true) is in effect; savedVisibility is the value restored
     * afterwards.
     */
    private boolean tmpHidden = false;

    private int savedVisibility = VISIBLE;

    public ProgressToolBar(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ai, this, true);
        primaryButton = (IconFontTextView)findViewById(R.id.fb);
        imageButton = (ImageView)findViewById(R.id.fa);
        tertiaryButton = (IconFontTextView)findViewById(R.id.fc);
        progressBar = (ProgressBar)findViewById(R.id.fe);
        // Tint is applied from the theme's mainMode before any caller can set one.
        setTintColor(ThemeManager.getTheme().mainMode);
        primaryButton.setOnClickListener(clickListener);
        imageButton.setOnClickListener(clickListener);
        tertiaryButton.setOnClickListener(clickListener);
    }

    public void setListener(ProgressToolBarListener listener) {
        this.listener = listener;
    }

    /**
     * Values of 100 or more show as 0, so a finished load leaves the bar empty: 100 gives 0 and 99
     * stays 99. Values below 0 are passed through unchanged.
     */
    public void setProgress(int progress) {
        if (progress >= 100) {
            progress = 0;
        }
        progressBar.setProgress(progress);
    }

    /**
     * With a custom theme the argument is ignored and all three icons take themeId. Otherwise a
     * light colour is replaced by the theme's textColor before tinting.
     */
    public void setTintColor(int color) {
        if (ThemeManager.isCustomThemeActive()) {
            primaryButton.setColorFilter(ThemeManager.getTheme().themeId);
            imageButton.setColorFilter(ThemeManager.getTheme().themeId);
            tertiaryButton.setColorFilter(ThemeManager.getTheme().themeId);
        } else {
            if (ColorUtils.isLightColor(color)) {
                color = ThemeManager.getTheme().textColor;
            }
            primaryButton.setColorFilter(color);
            imageButton.setColorFilter(color);
            tertiaryButton.setColorFilter(color);
        }
    }

    /**
     * Only a change of state does anything. Hiding saves the current visibility, and unhiding
     * animates back to that saved value.
     */
    public void setTmpHidden(boolean tmpHidden) {
        if (tmpHidden && !this.tmpHidden) {
            savedVisibility = getVisibility();
            setVisibility(GONE);
        } else if (!tmpHidden && this.tmpHidden) {
            ViewUtils.animateVisibility(this, savedVisibility, true);
        }
        this.tmpHidden = tmpHidden;
    }

    public static interface ProgressToolBarListener {
        public void onPrimaryClick();

        public void onSecondaryClick();

        public void onTertiaryClick();
    }

}
