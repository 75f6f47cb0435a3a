/*
 * ImageView that allocates a Path and a RectF on its first draw, keeps them in fields, and then
 * draws as ImageView does. Each of the three constructors calls init after the superclass
 * constructor.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    // 缓存的路径。
    private Path clipPath;
    // 缓存的区域
    private RectF clipRect;

    public RoundImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The null checks mean the objects are created once and kept across later draws.
        if (clipPath == null) {
            clipPath = new Path();
        }
        if (clipRect == null) {
            clipRect = new RectF();
        }
        super.onDraw(canvas);
    }
}
