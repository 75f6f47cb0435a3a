/*
 * Stacks an icon and a progress ring in one frame layout. The ImageView is padded by 6 dp so that
 * it sits inside the ring, and the CircleProgress view drawn over it paints a full track in the
 * theme's line colour and an arc in the accent colour. Callers reach both parts through the
 * getters to set the image and the progress.
 */
package com.z28j.mango.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.z28j.mango.theme.ThemeManager;

/**
 * An icon inside a ring that fills clockwise with the progress (0..100).
 */
public class CircleProgressImageView extends FrameLayout {

    public static class CircleProgress extends View {
        private int progress;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        public CircleProgress(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        public void setProgress(int progress) {
            // Clamped, so -5 draws no arc and 150 draws a full circle.
            this.progress = Math.max(0, Math.min(100, progress));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The stroke is a sixteenth of the view width, but at least 2 px.
            float stroke = Math.max(2f, getWidth() / 16f);
            paint.setStrokeWidth(stroke);
            // Inset by half the stroke so the line is not clipped at the view edges.
            oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
            paint.setColor(ThemeManager.getTheme().lineColor);
            canvas.drawArc(oval, 0, 360, false, paint);
            paint.setColor(ThemeManager.getTheme().accentColor);
            // Starts at -90°, the top, and sweeps 3.6° per percent; progress 25 draws a quarter
            // arc that ends at the right.
            canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
        }
    }

    private final CircleProgress circleProgress;
    private final ImageView imageView;

    public CircleProgressImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        imageView.setPadding(padding, padding, padding, padding);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        circleProgress = new CircleProgress(context);
        // Added last so the ring is drawn above the image.
        addView(circleProgress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CircleProgress getCircleProgress() {
        return circleProgress;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
