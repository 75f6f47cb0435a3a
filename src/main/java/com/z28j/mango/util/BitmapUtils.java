/*
 * Converts views and drawables into bitmaps, rescales bitmaps, and writes them as PNG or JPEG.
 * Files go either to a given path or to the app's private files directory. The save helpers all
 * pass through saveBitmap or saveBitmapToPrivateFile. Those two report failure by returning false
 * or null instead of throwing.
 */
package com.z28j.mango.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BitmapUtils {
    /**
     * 压缩Bitmap
     *
     * @param original  原始的bitmap
     * @param newWidth  压缩后的宽度
     * @param newHeight 压缩后的高度
     * @return 经过压缩的Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap original, int newWidth, int newHeight) {
        // A zero target size or a null input returns the original object unchanged, not a copy.
        if (newWidth == 0 || newHeight == 0 || original == null) {
            return original;
        }
        int width = original.getWidth();
        int height = original.getHeight();
        // Separate factors allow non-uniform stretching; for example, 200x100 to 100x100 gives
        // factors 0.5 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
        return newbm;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable that is not fully opaque gets ARGB_8888 so its alpha is kept; an opaque one
        // uses the smaller RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap so the drawable fills it at its intrinsic size.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /***
     * 一个view转bitmap
     */
    public static Bitmap viewToBitmap(View view) {

        Bitmap cacheBmp = null;
        try {
            if (view == null) {
                return null;
            }
            // Clearing focus and pressed state means the capture is drawn without those highlight
            // states.
            view.clearFocus();
            view.setPressed(false);
            view.setWillNotCacheDrawing(false);
            view.setDrawingCacheEnabled(true);

            // Destroying the old cache forces a fresh build, so the returned bitmap reflects the
            // current content.
            view.destroyDrawingCache();
            try {
                view.buildDrawingCache(true);
            } catch (Throwable e) {
                //构建缓存失败时忽略，仍尝试读取缓存
            }

            // This can be null if the cache could not be built, and any throwable above also
            // leaves null.
            cacheBmp = view.getDrawingCache();
        } catch (Throwable t) {
        }

        return cacheBmp;
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap, String filepath) {
        return saveBitmap(bitmap, filepath, Bitmap.CompressFormat.PNG);
    }

    public static boolean saveBitmap(Bitmap bitmap, String filepath, Bitmap.CompressFormat format) {
        try {

            // An invalid path returns false without writing anything.
            if (FileUtils.isValidFilePath(filepath)) {
                FileOutputStream fos = new FileOutputStream(filepath);
                try {
                    // The quality of 100 matters for JPEG; PNG compression ignores the quality
                    // value.
                    bitmap.compress(format, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return true;
            }

        } catch (FileNotFoundException e) {
            LogUtils.logException(e);
        } catch (Throwable e) {
        }
        return false;
    }

    public static String saveBitmapToPrivateFile(Bitmap bitmap, String filename,
                                                 Bitmap.CompressFormat format) {
        try {
            Context context = AppContext.getApplication();
            if (context != null) {
                // MODE_PRIVATE overwrites any existing file with that name and keeps it private to
                // this app.
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    // Private saves use quality 70, lower than the 100 used by saveBitmap.
                    bitmap.compress(format, 70, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // Returns the full path under getFilesDir so callers can open the file later; a
                // null result means there was no application context or the write failed.
                return context.getFilesDir() + File.separator + filename;
            }
        } catch (FileNotFoundException e) {
            LogUtils.logException(e);
        } catch (Throwable t) {
        }
        return null;
    }

    public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filepath) {
        return saveBitmap(bitmap, filepath, Bitmap.CompressFormat.JPEG);
    }

    public static String saveBitmapToPrivateAsPng(Bitmap bitmap, String filename) {
        return saveBitmapToPrivateFile(bitmap, filename, Bitmap.CompressFormat.PNG);
    }

    public static String saveBitmapToPrivateAsJpeg(Bitmap bitmap, String filename) {
        return saveBitmapToPrivateFile(bitmap, filename, Bitmap.CompressFormat.JPEG);
    }
}
