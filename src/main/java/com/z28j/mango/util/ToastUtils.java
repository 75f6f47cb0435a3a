/*
 * Shows short and long toasts from strings or string resources, and in-app messages on a
 * FrameActivity. Each request is handed to TaskScheduler, and the view work runs inside the task's
 * onResult. Plain toasts are built by makeStyledToast, which restyles the system toast view with
 * the theme color and white text and falls back to an unstyled toast if any step throws. Each
 * entry point drops the request when AppContext has no context, application or suitable activity.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.z28j.mango.R2;
import com.z28j.mango.frame.FrameActivity;
import com.z28j.mango.task.TaskScheduler;
import com.z28j.mango.task.ValueTask;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.view.IOToast.IOToastMessage;

public class ToastUtils {

  /**
   * Resolves the resource only when the task runs and then schedules a second task through
   * showShortToast; a bad id or a missing context is ignored.
   */
  public static void showShortResToast(final int resid) {
    TaskScheduler.submitValue(null, new ValueTask(null) {
      @Override
      public void onResult(Object noUse) {
        try {
          Context context = AppContext.getContext();
          if (context == null) {
            return;
          }
          showShortToast(context.getString(resid));
        } catch (Throwable e) {
        }
      }
    });
  }

  /**
   * With cascaded true the root keeps its own background and only its descendants become
   * transparent; each recursive call passes false, so every view below the root is cleared.
   */
  private static void clearBackgrounds(View view, boolean cascaded) {
    if (!cascaded) {
      view.setBackgroundColor(Color.TRANSPARENT);
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View child = group.getChildAt(i);
        clearBackgrounds(child, false);
      }
    }
  }

  /**
   * Dropped when the current activity is missing or is not a FrameActivity.
   */
  public static void showIOToast(final IOToastMessage message) {
    TaskScheduler.submitValue(null, new ValueTask(null) {
      @Override
      public void onResult(Object noUse) {
        Activity activity = AppContext.getCurrentActivity();
        if (activity == null || !(activity instanceof FrameActivity)) {
          return;
        }
        FrameActivity frameActivity = (FrameActivity) activity;
        frameActivity.showToast(message);
      }
    });
  }

  public static void showShortToast(final String msg) {
    showToast(msg, false);
  }
  
  public static void showToast(final String msg, final boolean isLong) {
    TaskScheduler.submitValue(null, new ValueTask(null) {
      @Override
      public void onResult(Object noUse) {
        Application appInstance = AppContext.getApplication();
        if (appInstance == null) {
          return;
        }
        makeStyledToast(appInstance, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
      }
    });
  }

  /**
   * Formats msg with args before adding the prefix, so a malformed pattern throws here in debug
   * mode; outside debug mode nothing is formatted or shown.
   */
  public static void debugLog(String msg, Object... args) {
    if (AppContext.isDebugMode()) {
      showShortToast("[DEBUG]" + String.format(msg, args));
    }
  }

  public static void showLongResToast(final int resid) {
    TaskScheduler.submitValue(null, new ValueTask(null) {
      @Override
      public void onResult(Object noUse) {
        try {
          Context context = AppContext.getContext();
          if (context == null) {
            return;
          }
          showLongToast(context.getString(resid));
        } catch (Throwable e) {
        }
      }
    });
  }

  private static void makeStyledToast(Context appInstance, String string, int length) {
    if (string == null) {
      return;
    }
    try {
      Toast newToast = Toast.makeText(appInstance, string, length);
      LinearLayout layout = null;
      {
        // Assumes the toast's view is a LinearLayout; if the cast or any later step throws, the
        // outer catch shows a plain toast instead.
        layout = (LinearLayout) newToast.getView();
        layout.setBackgroundResource(R2.Drawable2.bg_toast);
        if (!FlymeUtils.isFlyme()) {
          layout.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(10),
              DisplayUtils.dpToPx(6));
        }
        ViewUtils.setElevationCompat(layout, DisplayUtils.dpToPx(1));

        // The background is tinted with the theme's mainMode color and given alpha 204 of 255,
        // about 80% opaque. Failures in this block are ignored, so the text color is still set
        // afterwards.
        int color = ThemeManager.getTheme().mainMode;
        try {
          layout.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
          layout.getBackground().setAlpha(204);
          clearBackgrounds(layout, true);
        } catch (Throwable e) {
        }
        ViewStateUtils.setTextColorRecursive(layout, Color.WHITE);
      }
      newToast.show();
    } catch (Throwable e) {
      try {
        Toast.makeText(appInstance, string, length).show();
      } catch (Throwable ex) {
      }
    }
  }

  public static void showLongToast(final String msg) {
    showToast(msg, true);
  }

}
