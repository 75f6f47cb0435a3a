/*
 * Displays one row with an icon, summary, value, arrow and name, inflated into the view itself.
 * Summary and value colors are read from the theme once, at construction. bind fills the row for
 * one entry and can be called again to reuse the view.
 */
package com.z28j.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.mango.theme.ThemeManager;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.ViewUtils;

public class SupportCellView extends LinearLayout {
    private ImageView iconView;
    private TextView summaryView;
    private TextView valueView;
    private ImageView arrowView;
    public TextView nameView;
    private String value;

    public SupportCellView(Context context) {
        super(context);
        initViews(context);
    }

    public SupportCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SupportCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors funnel here, so the children exist whether the view is built from
     * code or from XML; theme changes after this point do not recolor the texts.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.av, this, true);
        this.iconView = (ImageView) findViewById(R.id.h8);
        this.summaryView = (TextView) findViewById(R.id.h7);
        this.valueView = (TextView) findViewById(R.id.h6);
        this.arrowView = (ImageView) findViewById(R.id.h9);
        this.nameView = (TextView) findViewById(R.id.d_);
        summaryView.setTextColor(ThemeManager.getTheme().mainMode);
        valueView.setTextColor(ThemeManager.getTheme().textColor);
    }

    /**
     * The icon goes through the cached loader, so rebinding the same URL avoids a fresh download.
     */
    public void bind(String iconUrl, String summary, String value) {
        this.value = summary;
        ImageLoaderUtils.loadImageCached(iconUrl, iconView);
        summaryView.setText(summary);
        valueView.setText(value);
        // The name view is made visible on every bind regardless of its earlier state.
        ViewUtils.show(nameView);
    }
}
