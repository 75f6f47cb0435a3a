/*
 * Collects static helpers for views and windows: window brightness, view id generation, visibility
 * changes with an optional fade, hiding the soft keyboard, edge glow color and whole-view color
 * filters. The color filters all end in setLayerFilter, which puts the view on a hardware layer
 * drawn through a ColorMatrix. When ThemeManager reports a custom theme, applyTheme wraps each
 * matrix, and resetColorFilter keeps an identity filter instead of dropping the layer. The
 * brightness and keyboard helpers act on AppContext's current activity and do nothing without one.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EdgeEffect;

import com.z28j.mango.R2;
import com.z28j.mango.theme.ThemeManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {

	/**
	 * Returns the window's own override value; -1 is returned for a null activity, and a negative
	 * value in WindowManager means no override.
	 */
	public static float getBrightness(Activity activity) {
		if (activity == null) {
			return -1;
		}
		return activity.getWindow().getAttributes().screenBrightness;
	}

	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

	/**
	 * From API 17 the platform generator is used. Below that, a compare-and-set loop hands out the
	 * counter value and advances it, wrapping past 0x00FFFFFF back to 1: a counter at 0x00FFFFFF
	 * returns 0x00FFFFFF and moves to 1. Retrying after a failed compareAndSet keeps concurrent
	 * callers from getting the same id.
	 */
	public static int generateId() {
		if (Build.VERSION.SDK_INT >= 17) {
			return View.generateViewId();
		}
		for (;;) {
			final int result = viewIdCounter.get();
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) {
				newValue = 1;
			}
			if (viewIdCounter.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * With a custom theme active, returns a new matrix built by concatenating the input with
	 * identityMatrix; otherwise it returns the input object itself.
	 */
	private static ColorMatrix applyTheme(ColorMatrix matrix) {
		if (ThemeManager.isCustomThemeActive()) {
			ColorMatrix blend = new ColorMatrix();
			blend.setConcat(matrix, new ColorMatrix(identityMatrix));
			return blend;
		}
		return matrix;
	}

	public static void setBrightness(float brightness) {
		setActivityBrightness(AppContext.getCurrentActivity(), brightness);
	}

	/**
	 * Writes to the window's own LayoutParams, so the change affects only this activity's window
	 * and not the system setting.
	 */
	public static void setActivityBrightness(Activity activity, float brightness) {
		if (activity == null) {
			return;
		}
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.screenBrightness = brightness;
		window.setAttributes(lp);
	}

	public static void setDrawableTint(Drawable drawable, int color) {
		try {
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		} catch (Throwable e) {
		}
	}

	public static void setVisibility(View view, int visibility) {
		if (view == null) {
			return;
		}
		// Skips the call when the view already has the requested state.
		if (visibility == view.getVisibility()) {
			return;
		}
		view.setVisibility(visibility);
	}

	public static void animateVisibility(View view, int visibility, boolean animated) {
		// Picks the fade_in resource for VISIBLE and fade_out for anything else, and passes it on
		// in the duration slot.
		animateVisibilityDuration(view, visibility, animated, (visibility == View.VISIBLE) ? R2.AnimTransition.fade_in
				: R2.AnimTransition.fade_out);
	}

	public static void animateVisibilityDuration(View view, int visibility, boolean animated, int duration) {
		animateVisibilityWithListener(view, visibility, animated, duration, null);
	}

	public static void animateVisibilityWithListener(View view, int visibility, boolean animated, int duration,
			Animation.AnimationListener listener) {
		// The animation runs only when animated is true, duration is positive and the view
		// actually switches between shown and not shown. VISIBLE to GONE animates, while GONE to
		// INVISIBLE does not, since neither counts as visible. The visibility is set afterwards in
		// every case.
		if (duration > 0 && animated) {
			if (visibility == View.VISIBLE && !isVisible(view) || (visibility == View.INVISIBLE || visibility == View.GONE)
					&& isVisible(view)) {
				AnimUtils.animate(view, duration, listener);
			}
		}
		setVisibility(view, visibility);
	}

	public static void setLayerFilter(View view, ColorMatrixColorFilter filter) {
		Paint paint = new Paint();
		paint.setColorFilter(filter);
		// A hardware layer makes the whole view, children included, draw through the paint's color
		// filter.
		view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
	}

	public static void fadeShow(View view, boolean animated) {
		animateVisibility(view, View.VISIBLE, animated);
	}

	public static boolean isVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public static boolean setElevationCompat(View target, float px) {
		if (target == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= 21) {
			target.setElevation(px);
			return true;
		}
		return false;
	}

	public static void hideKeyboard() {
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return;
		}
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager.isActive()) {
			View view = activity.getCurrentFocus();
			if (view != null) {
				// Nothing happens when no view has focus, because the window token comes from the
				// focused view.
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static void setEdgeGlowColor(View view, int color) {
		if (view == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 21) {
			// For each named field the loop walks up from the view's runtime class. Any throwable,
			// such as the field not being declared at that level, a null value or a failed cast,
			// moves on to the superclass. A successful color change or running out of superclasses
			// ends the walk, and a field found nowhere is skipped.
			String[] fields = new String[] { "mEdgeGlowTop", "mEdgeGlowBottom", "mEdgeGlowLeft", "mEdgeGlowRight" };
			for (String field : fields) {
				Class<?> clazz = view.getClass();
				while (clazz != null) {
					try {
						Field f = clazz.getDeclaredField(field);
						f.setAccessible(true);
						EdgeEffect edge = (EdgeEffect) f.get(view);
						edge.setColor(color);
						clazz = null;
					} catch (Throwable e) {
						clazz = clazz.getSuperclass();
					}
				}
			}
		}
	}

	public static void fadeHide(View view, boolean animated) {
		animateVisibility(view, View.GONE, animated);
	}

	public static boolean isNotVisible(View view) {
		return view != null && view.getVisibility() != View.VISIBLE;
	}

	public static float getSystemBrightness() {
		Activity activity = AppContext.getCurrentActivity();
		if (activity == null) {
			return -1;
		}
		int currentBrightnessInt = 0;
		try {
			currentBrightnessInt = Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Throwable e) {
			LogUtils.logException(e);
		}
		// Settings stores brightness as 0 to 255, so dividing by 255 maps it to 0..1: a stored 128
		// gives about 0.502. If the read fails, the value stays 0 and 0 is returned.
		return ((float) currentBrightnessInt) / 255f;
	}

	public static void fadeInDuration(View view, int duration) {
		animateVisibilityDuration(view, View.VISIBLE, true, duration);
	}

	public static void fadeInvisible(View view, boolean animated) {
		animateVisibility(view, View.INVISIBLE, animated);
	}

	public static boolean isInvisible(View view) {
		return view != null && view.getVisibility() == View.INVISIBLE;
	}

	public static float getCurrentBrightness() {
		return getBrightness(AppContext.getCurrentActivity());
	}

	public static void fadeOutDuration(View view, int duration) {
		animateVisibilityDuration(view, View.GONE, true, duration);
	}

	public static boolean isGone(View view) {
		return view != null && view.getVisibility() == View.GONE;
	}

	public static void show(View view) {
		setVisibility(view, View.VISIBLE);
	}

	public static void hide(View view) {
		setVisibility(view, View.GONE);
	}

	public static void setInvisible(View view) {
		setVisibility(view, View.INVISIBLE);
	}

	/**
	 * Each color row maps channel c to 255 - c and leaves alpha unchanged, so a red of 200 becomes
	 * 55.
	 */
	private static final float[] invertMatrix = new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0,
			0, 0, 1, 0 };
	private static final float[] grayscaleMatrix = new float[] { 0.33405003f, 0.65365f, 0.16065f, 0.0f, 0.0f,
			0.29665002f, 0.5831f, 0.1428f, 0.0f, 0.0f, 0.23120002f, 0.4539f, 0.11135f, 0.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f, };
	private static final float[] identityMatrix = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1,
			0, };

	public static void resetColorFilter(View view) {
		if (ThemeManager.isCustomThemeActive()) {
			// With a custom theme active the view stays on a hardware layer with an identity
			// filter; otherwise the layer is removed entirely.
			setLayerFilter(view, new ColorMatrixColorFilter(identityMatrix));
		} else {
			Paint paint = new Paint();
			paint.setColorFilter(null);
			view.setLayerType(View.LAYER_TYPE_NONE, paint);
		}
	}

	public static void applyInvertFilter(View view) {
		ColorMatrix invertColorMatrix = new ColorMatrix(invertMatrix);
		setLayerFilter(view, new ColorMatrixColorFilter(applyTheme(invertColorMatrix)));
	}

	public static void applyGrayscale(View view) {
		ColorMatrix grayscaleMatrix = new ColorMatrix();
		grayscaleMatrix.setSaturation(0);
		setLayerFilter(view, new ColorMatrixColorFilter(applyTheme(grayscaleMatrix)));
	}

	public static void applyNightMode(View view) {
		ColorMatrix invertColorMatrix = new ColorMatrix();
		invertColorMatrix.set(invertMatrix);
		ColorMatrix desaturateMatrix = new ColorMatrix();
		desaturateMatrix.setSaturation(0);
		ColorMatrix nightModeMatrix = new ColorMatrix();
		// setConcat applies the second matrix first, so colors are desaturated and then inverted.
		nightModeMatrix.setConcat(invertColorMatrix, desaturateMatrix);
		setLayerFilter(view, new ColorMatrixColorFilter(applyTheme(nightModeMatrix)));
	}

	public static void applyEyeCareFilter(View view) {
		// Uses the fixed coefficients in grayscaleMatrix, unlike applyGrayscale, which builds its
		// matrix with setSaturation(0).
		ColorMatrix saturationColorMatrix = new ColorMatrix(grayscaleMatrix);
		setLayerFilter(view, new ColorMatrixColorFilter(applyTheme(saturationColorMatrix)));
	}

}
