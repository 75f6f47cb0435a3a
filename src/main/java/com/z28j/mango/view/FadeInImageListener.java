package com.z28j.mango.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.c.b;
import com.b.a.b.f.c;

/**
 * 淡入的加载逻辑。
 */
public class FadeInImageListener extends c {

    @SuppressWarnings("unused")
    public FadeInImageListener() {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null) {
            b.a((ImageView) view, 500);
        }
    }
}
