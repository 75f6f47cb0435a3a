/*
 * Image-loader listener that fades a loaded image in: when loading completes with a non-null
 * bitmap, it runs a 500 ms fade on the view. The view must be an ImageView because of the cast.
 */
package com.z28j.mango.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 淡入的加载逻辑。
 */
public class FadeInImageListener extends SimpleImageLoadingListener {

    @SuppressWarnings("unused")
    public FadeInImageListener() {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
        }
    }
}
