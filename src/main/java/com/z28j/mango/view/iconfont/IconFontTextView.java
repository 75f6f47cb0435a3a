/*
 * Shows glyphs from a bundled icon font as centered text and lets callers treat the view like an
 * image through color, size and resource-id setters. All constructors lead to the four-argument
 * one, which loads the font once into a static field shared by every instance and applies it. The
 * typeface overrides then ignore any other font.
 */
package com.z28j.mango.view.iconfont;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class IconFontTextView extends TextView {

	public IconFontTextView(Context context) {
		this(context, null);
	}

	public IconFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public IconFontTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRestid) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

	/**
	 * Loaded by the first instance constructed and reused by all later ones.
	 */
	public static Typeface iconTypeface;

	private void applyFont(Context context) {
		setGravity(Gravity.CENTER);
		if (iconTypeface == null) {
			AssetManager assetManager = context.getAssets();
			iconTypeface = Typeface.createFromAsset(assetManager, "iconfont.ttf");
		}
		setTypeface(iconTypeface);
	}

	
	public void setColorFilter(int color) {
		setTextColor(color);
	}

	
	public void setIconSize(float textSize) {
		// The value is read in dp, so 24 gives a 24dp glyph.
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}

	// only the icon font may be applied
	@Override
	public void setTypeface(Typeface tf) {
		// This is a reference comparison, so an equal typeface loaded separately is ignored.
		if (tf == iconTypeface) {
			super.setTypeface(tf);
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		if (tf == iconTypeface) {
			super.setTypeface(tf, style);
		}
	}

	
	public void setImageResource(int resiconId) {
		// The id is read as a string resource that holds the glyph text.
		setText(resiconId);
	}
}
