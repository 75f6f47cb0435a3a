/*
 * An icon-font view that recolors its glyph while it is touched. It shows the pressed color on
 * ACTION_DOWN and goes back to the normal color on up, cancel or outside, before normal touch
 * dispatch runs. At construction the colors come from the current theme's icon and selected
 * colors, and setColors can replace them.
 */
package com.z28j.mango.view.vividview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class VividImageView extends IconFontTextView {

	public VividImageView(Context context) {
		super(context);
		applyThemeColors(context);
	}

	public VividImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyThemeColors(context);
	}

	public VividImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyThemeColors(context);
	}

	public VividImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRestid) {
		super(context, attrs, defStyle);
		applyThemeColors(context);
	}

	private int normalColor;
	private int pressedColor;

	private void applyNormalColor() {
		setColorFilter(normalColor);
	}

	private void applyPressedColor() {
		setColorFilter(pressedColor);
	}

	/**
	 * Always shows the normal color at once, even while a touch is in progress.
	 */
	public void setColors(int normal, int pressed) {
		this.normalColor = normal;
		this.pressedColor = pressed;
		applyNormalColor();
	}

	public void applyThemeColors(Context context) {
		setColors(ThemeManager.getTheme().iconColor, ThemeManager.getTheme().selectedColor);
		applyNormalColor();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Other actions, such as moves, keep the current color, so dragging off the view stays
		// pressed until up or cancel.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				applyPressedColor();
				break;

			case MotionEvent.ACTION_UP:
				applyNormalColor();
				break;

			case MotionEvent.ACTION_CANCEL:
				applyNormalColor();
				break;

			case MotionEvent.ACTION_OUTSIDE:
				applyNormalColor();
				break;
		}

		// The color changes whether or not the superclass consumes the event.
		return super.dispatchTouchEvent(ev);
	}
}
