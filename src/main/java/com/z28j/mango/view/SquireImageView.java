/*
 * ImageView that always measures as a square whose side is the size from the width spec. It
 * ignores the height spec and the drawable, so a width spec of 300 px yields 300 by 300.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 一个正方形的View。
 */
public class SquireImageView extends ImageView {

    public SquireImageView(Context context) {
        super(context);
    }

    public SquireImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquireImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquireImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }
}
