/*
 * Shows a camera's live preview on this surface view and passes each preview frame and the
 * autofocus result to the callbacks given at construction. The view registers itself with its
 * holder, so the surface lifecycle drives the camera: creation attaches the display, and every
 * size or format change restarts the preview. The caller opens and releases the camera, and a null
 * camera turns every callback into a no-op.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera's preview; it passes the preview and autofocus callbacks of its caller on. The
 * caller releases the camera.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "Avis.CameraPreview";

    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
            Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        getHolder().addCallback(this);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.e(TAG, "surfaceCreated", e);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null)
            return;
        try {
            // The preview is stopped before it is rotated and reattached, then restarted, and
            // autofocus is requested only once the preview runs again.
            camera.stopPreview();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            camera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.e(TAG, "surfaceChanged", e);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
