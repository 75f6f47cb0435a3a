package com.z28j.feel.nvbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

/**
 * Page-load indicator under the address bar: start() shows it and runs towards 80%, finish()
 * fills it, after which AnimationProgressBar fades it out.
 */
public class WebIndicator extends AnimationProgressBar {

    public WebIndicator(Context context) {
        super(context);
    }

    public WebIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setVisibility(VISIBLE);
        setAnimationProgress(0);
        setAnimationProgress(80);
    }

    public void finish() {
        setAnimationProgress(100);
    }

    public void setColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
