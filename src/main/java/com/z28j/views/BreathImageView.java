/*
 * A text view that can pulse. setBreath(true) starts a repeating scale animation and a text-colour
 * animation together, and setBreath(false) cancels both. The colour animator is built once, kept
 * in a field and reused.
 */
package com.z28j.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.z28j.mango.view.iconfont.IconFontTextView;

public class BreathImageView extends IconFontTextView {
  public BreathImageView(Context context) {
    super(context);
    init(context);
  }

  public BreathImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public BreathImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public BreathImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr);
    init(context);
  }


  public void init(Context context) {
  }

  /**
   * Null until the first setBreath(true), so the stop branch must check it before cancelling.
   */
  private ObjectAnimator breathAnimator;

  public void setBreath(boolean breath) {
    try {
      if (breath) {
        // Grows from 100% to 110% around the view's centre, because both pivots are 0.5 relative
        // to the view itself.
        ScaleAnimation sa = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 850 ms each way with reverse repeat, so one full in-and-out breath takes 1700 ms.
        sa.setDuration(850);
        sa.setRepeatMode(Animation.REVERSE);
        sa.setRepeatCount(Animation.INFINITE);
        this.setAnimation(sa);
        startAnimation(this.getAnimation());
        if (breathAnimator == null) {
          // Drives the "textColor" property, from white to green.
          breathAnimator = ObjectAnimator.ofInt(this, "textColor", Color.WHITE, Color.parseColor("#31C27C"));
          breathAnimator.setDuration(850);
          breathAnimator.setRepeatMode(Animation.REVERSE);
          breathAnimator.setRepeatCount(Animation.INFINITE);
          // ArgbEvaluator blends each colour channel separately, so the in-between values stay
          // valid colours.
          breathAnimator.setEvaluator(new ArgbEvaluator());
        }
        // Repeated setBreath(true) calls leave an animator that is already running alone instead
        // of restarting it.
        if (!breathAnimator.isRunning()) {
          breathAnimator.start();
        }
      } else {
        Animation anim = this.getAnimation();
        if (anim != null) {
          anim.cancel();
        }
        if (breathAnimator != null) {
          breathAnimator.cancel();
        }
      }
    } catch (Throwable e) {

    }
  }

}
