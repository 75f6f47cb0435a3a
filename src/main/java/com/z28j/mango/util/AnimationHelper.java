package com.z28j.mango.util;

import android.view.animation.Animation;

public class AnimationHelper {

    /**
     * @param animation Animation
     * @param duration  non-positive values fall back to 300 ms
     */
    public static void setAnimationDuration(Animation animation, long duration) {
        // Any throwable, including a null animation, is swallowed, and one retry with 300 ms is
        // made.
        try {
            animation.setDuration(duration <= 0 ? 300 : duration);
        } catch (Throwable e) {
            try {
                animation.setDuration(300);
            } catch (Throwable ee) {
            }
        }
    }
}
