/*
 * Loads an anim resource and starts it on a view; each other method here is an alias that goes
 * through animate.
 */
package com.z28j.mango.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays an anim resource (R.anim / R2.AnimTransition id) on a view.
 */
public class AnimUtils {

    public static void animate(View view, int animRes, Animation.AnimationListener listener) {
        // A null view is ignored, so callers need not check for it.
        if (view == null) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animRes);
        // listener may be null, as the aliases pass it.
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    public static void startAnimation(View view, int animRes) {
        animate(view, animRes, null);
    }

    public static void runAnim(View view, int animRes) {
        animate(view, animRes, null);
    }

    public static void runAnim(View view, int animRes, Animation.AnimationListener listener) {
        animate(view, animRes, listener);
    }

    public static void playAnim(View view, int animRes) {
        animate(view, animRes, null);
    }
}
