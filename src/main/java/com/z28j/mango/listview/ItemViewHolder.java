/*
 * Holds one row's child views, filled once by createView and reused by bindView on each rebind;
 * customView stays null when no CustomViewAdapter was set at creation.
 */
package com.z28j.mango.listview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox;
import com.z28j.mango.view.iconfont.IconFontTextView;

public class ItemViewHolder {
    public SmoothCheckBox checkBox;
    public IconFontTextView icon;
    public ImageView image;
    public TextView title;
    public TextView info;
    /**
     * 自定义view，用于右侧
     */
    public View customView;
    public IconFontTextView rightIcon;

    public View rightContainer;
    public View textContainer;
    public View leftContainer;
}
