/*
 * Shows a full-screen camera preview and tries to decode every preview frame as a QR code. The
 * camera opens only after the camera permission request in onViewReady reports back. It is
 * released on pause and reopened on resume when the view exists and the permission is held. The
 * first frame that decodes sets done, frees the camera, closes the page and passes the text to the
 * callback, and after that both frames and reopening are ignored.
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garralia.feel.R;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.client.android.d.QrDecoder;
import com.z28j.mango.frame.PageFragment;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.ResourceUtils;

/**
 * QR scanner page. Camera preview frames are decoded with zxing core until a code is read; the
 * page then closes and hands the text to the callback set with setCallback(QrScanCallback).
 */
public class QrScanFragment extends PageFragment implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * May stay null; the page still closes on a successful scan, but the text goes nowhere.
     */
    private QrScanCallback callback;
    /**
     * Non-null only between openCamera and releaseCamera, which is why openCamera's null check
     * stops a second open.
     */
    private Camera camera;
    private SurfaceView preview;
    /**
     * Set once, by the first frame that decodes; it stays true for the life of this fragment.
     */
    private boolean done = false;

    public void setCallback(QrScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getDefaultTitle() {
        return ResourceUtils.getString2(R.string.of);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        preview = new SurfaceView(getActivity());
        // Registering here lets surfaceCreated attach the preview to the surface once the surface
        // exists.
        preview.getHolder().addCallback(this);
        layout.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        // Denial closes the page, so the scanner is never left open without a camera.
        ActivityDispatcher.dispatch(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                openCamera();
            }

            @Override
            public void onPermissionDenied() {
                exitPage();
            }
        });
    }

    private void openCamera() {
        if (camera != null || done || getActivity() == null) {
            return;
        }
        // Errors are only logged, so a failed open leaves the page showing an empty preview
        // instead of crashing.
        try {
            camera = Camera.open();
            // If the surface is not created yet, surfaceCreated attaches the holder again and
            // restarts the preview.
            camera.setPreviewDisplay(preview.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from reaching onPreviewFrame while the
            // camera is stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (done || data == null || cam == null) {
            return;
        }
        // The first width*height bytes are read as luminance over the full frame, not mirrored;
        // for a 640x480 preview that is 307200 bytes.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text;
        try {
            text = QrDecoder.decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        } catch (IllegalArgumentException e) {
            text = null;
        }
        if (text == null) {
            return;
        }
        // Setting done first makes any frame still being delivered return early; the callback runs
        // only after the page has exited.
        done = true;
        releaseCamera();
        exitPage();
        if (callback != null) {
            callback.onScanned(text);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Frees the camera whenever the page pauses; onResume reopens it.
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the view exists, or while the permission is not held, the open is left to
        // onViewReady's permission result.
        if (viewCreated && getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }
}
