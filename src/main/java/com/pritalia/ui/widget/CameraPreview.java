/*
 * Binds a camera's preview to this view's surface through the holder callbacks registered in the
 * constructor. Creating the surface attaches the display. Every size or format change restarts the
 * preview with a quarter-turn rotation, the frame callback and a focus request. Destroying the
 * surface leaves the camera with its owner.
 */
package com.pritalia.ui.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview and hands each frame to the preview callback; auto focus starts
 * with the preview. A null camera shows nothing.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
                         Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        this.camera = camera;
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // Registering here is what drives the three callbacks below; without it the camera is
        // never attached to the surface.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // the preview can't be shown on this surface; frames still reach the callback
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A change can come in while the holder has no surface; then it returns at once and leaves
        // the preview as it is.
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // Stopping first lets every surface change restart the preview from the same point, so
            // repeated changes never stack two starts.
            camera.stopPreview();
        } catch (RuntimeException e) {
            // the preview was not running
        }
        try {
            // This only rotates what is drawn on the surface; the frames handed to the preview
            // callback keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            // Focus is asked for once per restart, after startPreview, since autoFocus needs a
            // running preview.
            camera.autoFocus(autoFocusCallback);
        } catch (IOException | RuntimeException e) {
            // the camera was released meanwhile
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the owner releases the camera
    }
}
