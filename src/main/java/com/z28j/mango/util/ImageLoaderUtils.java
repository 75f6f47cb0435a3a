package com.z28j.mango.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.z28j.mango.R;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;

public class ImageLoaderUtils {
    public static c_2 defaultImageOptions = new c_2.a_2()
            .a(true)
            .b(true)
            .a(R.drawable.image_loding)
            .c(R.drawable.error_icon)
            .b(R.drawable.error_icon)
            .a(new com.b.a.b.c.c(2000))
            .a();

    public static c_2 cachedImageOptions = new c_2.a_2()
            .a(true)
            .b(true)
            .a();

    /**
     * Differs from cachedImageOptions only in the second builder flag.
     */
    public static c_2 uncachedImageOptions = new c_2.a_2()
            .a(true)
            .b(false)
            .a();

    public static void loadImage(String url, ImageView imageView) {
        d_2.a().a(url, imageView, uncachedImageOptions);
    }

    public static void loadImageWithListener(String url, ImageView imageView, com.b.a.b.f.a_2 listener) {
        d_2.a().a(url, imageView, cachedImageOptions, listener);
    }

    /**
     * Data URIs skip the loader: the start callback fires first, then a task decodes the bitmap
     * and reports failure or the result.
     */
    public static void loadBitmap(final String url, final com.b.a.b.f.a_2 listener) {
        if (isDataUri(url)) {
            listener.a(url, null);
            TaskScheduler.submit(new Task() {
                @Override
                public Object compute() {
                    Bitmap bitmap = decodeDataUri(url);
                    return bitmap;
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    // A null result means the bytes did not decode into an image; it is reported
                    // as an UNKNOWN failure.
                    if (result == null) {
                        listener.a(url, null,
                                new com.b.a.b.a.b(com.b.a.b.a.b.a_2.UNKNOWN, new Exception()));
                        return;
                    }
                    Bitmap bitmap = (Bitmap) result;
                    listener.a(url, null, bitmap);
                }
            });
            return;
        }
        d_2.a().a(url, listener);
    }

    /**
     * Exact-case prefixes; other image types such as webp go to the normal loader.
     */
    private static String[] dataUriPrefixes = new String[]{
            "data:image/png;base64,",
            "data:image/gif;base64,",
            "data:image/jpeg;base64,",
            "data:image/jpg;base64,",
            "data:image/x-icon;base64,",
    };

    /**
     * Null returns false.
     */
    public static boolean isDataUri(String uri) {
        for (String prefix : dataUriPrefixes) {
            if (uri != null && uri.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the text after the first matching prefix; null for null or non-matching input.
     */
    public static Bitmap decodeDataUri(String uri) {
        for (String prefix : dataUriPrefixes) {
            if (uri != null && uri.startsWith(prefix)) {
                byte[] bytes = Base64.decode(uri.substring(prefix.length()), Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        return null;
    }

    public static void loadImageCached(String url, ImageView imageView) {
        d_2.a().a(url, imageView, cachedImageOptions);
    }

    public static void loadImageCachedWithListener(final String url, final ImageView imageView, final com.b.a.b.f.a_2 listener) {
        if (isDataUri(url)) {
            listener.a(url, imageView);
            TaskScheduler.submit(new Task() {
                @Override
                public Object compute() {
                    Bitmap bitmap = decodeDataUri(url);
                    return bitmap;
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    if (result == null) {
                        listener.a(url, imageView,
                                new com.b.a.b.a.b(com.b.a.b.a.b.a_2.UNKNOWN, new Exception()));
                        return;
                    }
                    Bitmap bitmap = (Bitmap) result;
                    // The loader is bypassed here, so the view is set by hand before the listener;
                    // imageView may be null.
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    listener.a(url, imageView, bitmap);
                }
            });
            return;
        }
        d_2.a().a(url, imageView, cachedImageOptions, listener);
    }
}
