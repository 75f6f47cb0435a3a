/*
 * Horizontal scrolling breadcrumb bar. setPath turns path segments into clickable labels in one
 * horizontal LinearLayout, and a tap reports that segment's index to the listener. Each deeper
 * segment is tinted a little lighter than the theme color. After every update the bar scrolls to
 * its right end, so the deepest folder stays visible. setListener must be called before a label is
 * tapped, since the click handlers call the listener directly.
 */
package com.z28j.filebrowser;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.DisplayUtils;

import java.util.ArrayList;

public class PathBar extends HorizontalScrollView {
    private LinearLayout container;
    /**
     * Segment views kept across setPath calls: reused by position where the index check allows,
     * otherwise newly created and appended.
     */
    private ArrayList<PathSegmentView> segments = new ArrayList<>();
    /**
     * Read at construction; setThemeColor only affects later setPath calls.
     */
    private int themeColor = ThemeManager.getTheme().mainMode;
    
    public PathBar(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT));
    }
    
    private class PathSegmentView extends RelativeLayout {
        public TextView label;
        
        public PathSegmentView(Context context) {
            super(context);
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(0xFFFFFFFF);
            // setPath tints this drawable per segment through a color filter.
            label.setBackgroundResource(R.drawable.m);
            label.setMinimumWidth(DisplayUtils.dpToPx(40.0F));
            label.setPadding(DisplayUtils.dpToPx(10.0F), DisplayUtils.dpToPx(0.0F), DisplayUtils.dpToPx(10.0F),
                    DisplayUtils.dpToPx(0.0F));
            // 颜色状态选择器适配
            int[][] states = new int[][] {
                    new int[] {android.R.attr.state_pressed},
                    new int[] {-android.R.attr.state_pressed}
            };
            // Pressed text is white at about half opacity and normal text is solid white; this
            // replaces the plain white color set above.
            int[] colors = new int[] {
                    Color.parseColor("#88FFFFFF"),
                    Color.WHITE
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            label.setTextColor(colorStateList);
            
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addView(label, params);
        }
    }
    
    public interface PathClickListener {
        void onPathClick(int index);
    }
    
    private PathClickListener listener;
    
    public void setListener(PathClickListener listener) {
        this.listener = listener;
    }
    
    private int rgbClamped(int r, int g, int b) {
        // Caps each channel at 255; there is no lower clamp because callers only add to the
        // channels.
        return Color.rgb(r > 255 ? 255 : r, g > 255 ? 255 : g, b > 255 ? 255 : b);
    }

    public void setPath(final String[] segments) {
        container.removeAllViews();
        int baseColor = themeColor;
        int intervalColor = 8;
        PathSegmentView view = null;

        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];

            // Reuses a cached view only for indexes below size minus one. With three cached views,
            // indexes 0 and 1 are reused, and index 2 onward gets a new view appended to the
            // cache.
            if (i < this.segments.size() - 1) {
                view = this.segments.get(i);
            } else {
                view = new PathSegmentView(getContext());
                this.segments.add(view);
            }
            // Each level adds 8 per channel. With a theme red of 100, segment 0 has label 100 and
            // background 108, and segment 2 has label 116 and background 124, capped at 255.
            int selectedBgColor = rgbClamped(Color.red(baseColor) + intervalColor * i,
                    Color.green(baseColor) + intervalColor * i, Color.blue(baseColor)
                            + intervalColor * i);
            int normalBgColor = rgbClamped(Color.red(baseColor) + intervalColor * (i + 1),
                    Color.green(baseColor) + intervalColor * (i + 1), Color.blue(baseColor)
                            + intervalColor * (i + 1));

            view.setBackgroundColor(normalBgColor);
            view.label.getBackground().setColorFilter(selectedBgColor,
                    PorterDuff.Mode.SRC_ATOP);

            // An empty first segment, from a leading "/", shows as "/". An empty later segment is
            // skipped but still advances i, so click indexes keep matching the array passed in.
            if (TextUtils.isEmpty(segment)) {
                if (i == 0) {
                    view.label.setText("/");
                } else {
                    continue;
                }
            } else {
                view.label.setText(segment);
            }
            container.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
            // index is the position in the array passed in, so the listener can rebuild the path
            // from segments 0 through index.
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPathClick(index);
                }
            });
        }
        // The last view built in the loop gets a transparent background.
        if (view != null) {
            view.setBackgroundColor(0);
        }

        // Posted so that the scroll runs after layout has measured the new labels.
        post(new Runnable() {
            @Override
            public void run() {
                PathBar.this.fullScroll(FOCUS_RIGHT);
            }
        });
    }
    
    public void setThemeColor(int color) {
        this.themeColor = color;
    }
}
