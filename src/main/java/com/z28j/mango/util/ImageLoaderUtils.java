/*
 * Wraps the shared ImageLoader with three option presets and routes base64 data URIs around it. A
 * data URI with one of the listed prefixes is decoded in a TaskScheduler task and reported through
 * the same ImageLoadingListener callbacks, while every other URL goes straight to ImageLoader.
 * ImageLoader must already be initialised, which AppContext.init does.
 */
package com.z28j.mango.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.mango.R;
import com.z28j.mango.task.Task;
import com.z28j.mango.task.TaskScheduler;

public class ImageLoaderUtils {
    /**
     * Placeholders while loading and on failure, and a corner radius of 2000 pixels, so corners
     * are rounded as far as the bitmap's size allows.
     */
    public static DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.image_loding)
            .showImageOnFail(R.drawable.error_icon)
            .showImageForEmptyUri(R.drawable.error_icon)
            .displayer(new RoundedBitmapDisplayer(2000))
            .build();

    /**
     * Memory and disk caching, with no loading, failure or empty-URI drawables.
     */
    public static DisplayImageOptions cachedImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Memory only: once the memory cache drops a bitmap, the next load fetches it from the source
     * again.
     */
    public static DisplayImageOptions uncachedImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .build();

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, uncachedImageOptions);
    }

    public static void loadImageWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, cachedImageOptions, listener);
    }

    /**
     * For data URIs, onLoadingStarted fires on the calling thread before the task is queued. A
     * decode that yields null reports FailType.UNKNOWN with an empty Exception. The view argument
     * is always null here.
     */
    public static void loadBitmap(final String url, final ImageLoadingListener listener) {
        if (isDataUri(url)) {
            listener.onLoadingStarted(url, null);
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
                        listener.onLoadingFailed(url, null,
                                new FailReason(FailReason.FailType.UNKNOWN, new Exception()));
                        return;
                    }
                    Bitmap bitmap = (Bitmap) result;
                    listener.onLoadingComplete(url, null, bitmap);
                }
            });
            return;
        }
        ImageLoader.getInstance().loadImage(url, listener);
    }

    /**
     * Only these exact lowercase prefixes count. For example, "data:image/webp;base64," or a URI
     * with extra parameters before ";base64," is not matched and goes to ImageLoader instead.
     */
    private static String[] dataUriPrefixes = new String[]{
            "data:image/png;base64,",
            "data:image/gif;base64,",
            "data:image/jpeg;base64,",
            "data:image/jpg;base64,",
            "data:image/x-icon;base64,",
    };

    public static boolean isDataUri(String uri) {
        for (String prefix : dataUriPrefixes) {
            if (uri != null && uri.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips the matched prefix and base64-decodes the rest. Malformed base64 makes Base64.decode
     * throw, and bytes that are not an image make decodeByteArray return null.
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
        ImageLoader.getInstance().displayImage(url, imageView, cachedImageOptions);
    }

    /**
     * Unlike loadBitmap, this sets the decoded bitmap on the view itself, skipping a null view,
     * because ImageLoader does not display data URIs here.
     */
    public static void loadImageCachedWithListener(final String url, final ImageView imageView, final ImageLoadingListener listener) {
        if (isDataUri(url)) {
            listener.onLoadingStarted(url, imageView);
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
                        listener.onLoadingFailed(url, imageView,
                                new FailReason(FailReason.FailType.UNKNOWN, new Exception()));
                        return;
                    }
                    Bitmap bitmap = (Bitmap) result;
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                    listener.onLoadingComplete(url, imageView, bitmap);
                }
            });
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, cachedImageOptions, listener);
    }
}
