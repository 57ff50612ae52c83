/*
 * Shows the back camera's live preview in a surface and lets the caller take a picture with it.
 * The surface callbacks run the camera's life: surfaceCreated opens it and binds it to the holder,
 * surfaceChanged restarts the preview, and surfaceDestroyed releases it. So camera is non-null
 * only between creation and destruction of the surface. A failure while opening or previewing
 * releases the camera and leaves the view without a picture rather than throwing.
 */
package com.velbevik.ar.views;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live preview of the back camera: the camera is opened when the surface appears and released
 * when it goes away.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set only while the surface exists and opening succeeded; every use checks it for null first.
     */
    private Camera camera;

    public CameraSurfaceView(final Context context) {
        super(context);
        init();
    }

    public CameraSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraSurfaceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // The view listens to its own surface; push buffers is the surface type older platforms
        // require for a camera preview and is ignored on later ones.
        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {
            // Camera.open() returns null on a device with no back camera, hence the check before
            // binding the holder.
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (final IOException | RuntimeException e) {
            // no camera, or the camera is in use: the view stays black
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        if (camera == null) {
            return;
        }
        try {
            // Stopping and starting again leaves a running preview after every surface change,
            // including the first one after creation.
            camera.stopPreview();
            camera.startPreview();
        } catch (final RuntimeException e) {
            releaseCamera();
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (final RuntimeException ignored) {
                // preview was not running
            }
            camera.release();
            // Clearing the field makes a second release, such as after a failure and then
            // surfaceDestroyed, do nothing.
            camera = null;
        }
    }

    /**
     * Takes a picture with the previewing camera.
     *
     * @throws IllegalStateException when no camera is open
     */
    public void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                            final Camera.PictureCallback jpeg) {
        if (camera == null) {
            throw new IllegalStateException("no camera");
        }
        camera.takePicture(shutter, raw, jpeg);
    }
}
