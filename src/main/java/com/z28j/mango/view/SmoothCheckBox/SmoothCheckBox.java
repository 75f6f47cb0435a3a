/*
 * Draws a circular check box in the current theme's colours and keeps a single checked flag. A
 * click goes through setChecked with animation, which stores the flag, redraws, fades the view in
 * and notifies the listener. setCheckedNoEvent changes the flag and redraws without any callback.
 * Each draw reads the theme again, so a theme change shows on the next invalidate.
 */
package com.z28j.mango.view.SmoothCheckBox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.z28j.mango.theme.ThemeManager;

/**
 * Round check box: a ring when unchecked, a filled circle with a tick when checked. A click
 * toggles it and reports the change to the listener.
 */
public class SmoothCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked, true);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /** The animate flag fades the new state in. */
    public void setChecked(boolean checked, boolean animate) {
        // The listener fires on every call, even when the value did not change.
        setCheckedNoEvent(checked);
        if (animate) {
            // Jumps to 30% opacity, then fades back to full over 200 ms.
            setAlpha(0.3f);
            animate().alpha(1f).setDuration(200).start();
        }
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setCheckedNoEvent(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box is the largest square that fits inside the padding, placed at the top-left of
        // the content area. For example, a 48x40 view with no padding gives size 40 and a centre
        // at (20, 20).
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float cx = getPaddingLeft() + size / 2f;
        float cy = getPaddingTop() + size / 2f;
        // The stroke is a twelfth of the size but never under 2 px; a size of 36 gives 3.
        float stroke = Math.max(2f, size / 12f);
        int color = ThemeManager.getTheme().accentColor;
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, size / 2f, paint);
            tick.reset();
            // The tick's three points are set relative to the centre, so it scales with the box.
            tick.moveTo(cx - size * 0.25f, cy);
            tick.lineTo(cx - size * 0.05f, cy + size * 0.2f);
            tick.lineTo(cx + size * 0.27f, cy - size * 0.18f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ThemeManager.getTheme().hintColor);
            // The radius shrinks by half the stroke so the ring's outer edge stays inside the
            // square; the filled circle needs no such inset.
            canvas.drawCircle(cx, cy, size / 2f - stroke / 2f, paint);
        }
    }
}
