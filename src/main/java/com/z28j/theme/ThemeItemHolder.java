/*
 * Holds the title, image icon and icon-font view for one theme list entry.
 */
package com.z28j.theme;

import android.widget.ImageView;
import android.widget.TextView;

import com.z28j.mango.view.iconfont.IconFontTextView;

class ThemeItemHolder {
    public TextView title;
    public ImageView icon;
    public IconFontTextView fontIcon;

}
