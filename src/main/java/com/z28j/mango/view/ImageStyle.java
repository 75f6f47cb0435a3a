/*
 * CSS-like image style: a resource id, a URL, padding and a color filter are set through the
 * constructors or fields, then pushed onto an ImageView or IconFontTextView by applyTo. Zero
 * values and an empty URL mean "leave unchanged", so applying a style never clears existing
 * padding or filters.
 */
package com.z28j.mango.view;

import android.text.TextUtils;
import android.widget.ImageView;

import com.z28j.mango.R2;
import com.z28j.mango.util.DisplayUtils;
import com.z28j.mango.util.ImageLoaderUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * 类似CSS的思想。用来修饰图片。
 */
public class ImageStyle {
    /**
     * url地址。
     */
    public String url;

    /**
     * 图片资源。
     */
    public int resId = 0;
    /**
     * 颜色填充。
     */
    public int colorFilter = 0;

    /**
     * padding信息，上下左右都设置同一个值。
     */
    public int padding;

    /**
     * 缓存展示。
     */
    public boolean cached = false;

    @SuppressWarnings("unused")
    public ImageStyle(int resId) {
        this.resId = resId;
    }

    @SuppressWarnings("unused")
    public ImageStyle withPadding(int padding) {
        this.padding = padding;
        return this;
    }

    @SuppressWarnings("unused")
    public ImageStyle(String url) {
        this.url = url;
    }

    @SuppressWarnings("unused")
    public ImageStyle(int resId, int padding) {
        this(resId);
        this.padding = padding;
    }

    /**
     * 把样式信息应用到目标控件。
     */
    @SuppressWarnings("deprecation")
    public void applyTo(ImageView target) {
        if (target == null) {
            return;
        }
        ViewUtils.show(target);

        // The resource is set first, then any URL load is started on the same view.
        if (resId != 0) {
            target.setImageResource(resId);
        }
        if (!TextUtils.isEmpty(url)) {
            if (cached) {
                ImageLoaderUtils.loadImage(url, target);
            } else {
                ImageLoaderUtils.loadImageCached(url, target);
            }
        }
        // Padding 0 is skipped, so a style cannot reset padding to zero.
        if (padding != 0) {
            target.setPadding(padding, padding, padding, padding);
        }
        if (colorFilter != 0) {
            target.setColorFilter(colorFilter);
        }
    }

    /**
     * 把样式信息应用到目标控件。
     */
    @SuppressWarnings("unused")
    public void applyTo(IconFontTextView target) {
        if (target == null) {
            return;
        }
        ViewUtils.show(target);
        if (resId != 0) {
            target.setImageResource(resId);
        }
        // URL images are ignored for icon-font views; only the resource, padding and color filter
        // apply.
        if (!TextUtils.isEmpty(url)) {
            // 不支持url图片。
        }
        if (padding != 0) {
            target.setPadding(padding, padding, padding, padding);
        }
        if (colorFilter != 0) {
            target.setColorFilter(colorFilter);
        }
    }

    // 常用样式。
    public static final ImageStyle CHEVRON_RIGHT
            = new ImageStyle(R2.String.icon_chevron_right, DisplayUtils.dpToPx(3.0F));
}
