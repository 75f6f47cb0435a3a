/*
 * Shows a drawable through an image matrix built from three pieces of state: the zoom scale, an
 * x/y offset, and a fit-to-view base. Gestures change scale or offset (zoomTo for double taps and
 * pinches, onScroll for drags), and each change ends in updateMatrix, which rebuilds the matrix
 * and clamps the offset so the picture keeps covering the view or stays centred. A new drawable or
 * new scale levels reset zoom and offset; a size change only rebuilds the matrix.
 */
package com.z28j.mango.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for the photo pager: the picture fits the view at scale 1; a double tap steps through
 * the scale levels (min, mid, max, back to min), a pinch zooms between min and max and a drag
 * moves a zoomed picture. Single taps and long presses go to the usual click listeners.
 */
public class ZoomImageView extends ImageView {

    /**
     * Zoom factors relative to the fitted size; scale stays within minScale and maxScale after
     * zoomTo, and transX/transY are screen-pixel offsets applied after scaling.
     */
    private float minScale = 1.0f;
    private float midScale = 2.0f;
    private float maxScale = 3.0f;
    private float scale = 1.0f;
    private float transX = 0f;
    private float transY = 0f;
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With levels 1, 2, 3: scale 1 goes to 2, 2 to 3, 3 back to 1; a pinch that left
                // scale at 2.5 goes to 3.
                float next = scale < midScale ? midScale : (scale < maxScale ? maxScale : minScale);
                zoomTo(next, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance the finger moved since the last event, so subtracting
                // them makes the picture follow the finger.
                transX -= dx;
                transY -= dy;
                updateMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies by this event's factor, so the zoom builds up over the pinch and is
                // clamped on each step.
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setScaleLevels(float min, float mid, float max) {
        minScale = min;
        midScale = mid;
        maxScale = max;
        scale = min;
        transX = 0f;
        transY = 0f;
        updateMatrix();
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        // Clamps first, then keeps the point under the focus fixed: scale 1 to 2 at focusX 100
        // with transX 0 gives transX = 100 - 100 * 2 = -100.
        newScale = Math.max(minScale, Math.min(maxScale, newScale));
        float factor = newScale / scale;
        transX = focusX - (focusX - transX) * factor;
        transY = focusY - (focusY - transY) * factor;
        scale = newScale;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = minScale;
        transX = 0f;
        transY = 0f;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** Fits the picture in the view, applies scale and offset, and keeps the picture on screen. */
    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Until the view is measured and the drawable has a size there is nothing to fit; the
        // matrix is left as it was, and onSizeChanged calls this again later.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.setRectToRect(src, new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        // Scaling about the origin moves the centred picture; the clamped offset below corrects
        // for that.
        drawMatrix.postScale(scale, scale);
        RectF shown = new RectF(src);
        // Maps the picture's bounds after fit and scale, so the clamp works on its on-screen left,
        // top, width and height.
        drawMatrix.mapRect(shown);
        transX = clamp(transX, shown.left, shown.width(), vw);
        transY = clamp(transY, shown.top, shown.height(), vh);
        drawMatrix.postTranslate(transX, transY);
        setImageMatrix(drawMatrix);
    }

    /** The offset that keeps the edge at start within the view, or centres a smaller picture. */
    private static float clamp(float offset, float start, float content, float view) {
        // Example: view 1000, content 500, start 250 gives (1000 - 500) / 2 - 250 = 0, which
        // centres the picture.
        if (content <= view) {
            return (view - content) / 2f - start;
        }
        // Keeps start + offset between view - content and 0, so no gap shows at either edge;
        // content 2000 in view 1000 with start 0 allows offsets -1000 to 0.
        return Math.max(view - content - start, Math.min(-start, offset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; the gesture detector is skipped during a pinch so
        // the pinch does not also pan or count as a tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes, so the view keeps getting the rest of each gesture.
        return true;
    }
}
