/*
 * An overlay container holding one marker view whose edges are placed as fractions of this
 * layout's width. The marker starts invisible; callers move it with setRelativeBounds and show it
 * with setMarkViewVisibility.
 */
package com.z28j.feel.adblock;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.garralia.feel.R;

public class AdMarkView extends FrameLayout {
    private View markView;

    private AdMarkViewListener listener;

    private float density = 1;

    public AdMarkView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every edge, vertical ones too, is scaled by the width. On a 1080 px wide view, 0.25 gives
     * 270 px. Before the first layout getWidth() is 0, so every result is 0.
     */
    private int percentToPx(float p) {
        return (int) (p * getWidth());
    }


    private void init(Context context) {
        density = getResources().getDisplayMetrics().density;

        markView = new View(context);
        markView.setBackgroundResource(R.drawable.b);
        addView(markView);

        // During construction the width is still 0, so the marker starts as an empty rectangle at
        // the origin.
        setRelativeBounds(0, 0, 0, 0);

        markView.setVisibility(INVISIBLE);
    }

    public void setRelativeBounds(float left, float top, float right, float bottom) {
        markView.setLeft(percentToPx(left));
        markView.setTop(percentToPx(top));
        markView.setRight(percentToPx(right));
        markView.setBottom(percentToPx(bottom));
    }

    public void setAdMarkViewListener(AdMarkViewListener listener) {
        this.listener = listener;
    }

    public void setMarkViewVisibility(int visibility) {
        markView.setVisibility(visibility);
    }

    public interface AdMarkViewListener {

    }
}
