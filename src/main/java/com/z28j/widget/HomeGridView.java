package com.z28j.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home page grid of web apps (first page of WebBrowser's pager): a DragGridView.
 */
public class HomeGridView extends DragGridView {

    public HomeGridView(Context context) {
        super(context);
    }

    public HomeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
