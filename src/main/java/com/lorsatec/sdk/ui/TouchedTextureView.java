/*
 * Feeds a device's hardware decoder with a Surface built on this view's SurfaceTexture and passes
 * touches to a TouchedView.Attachment. The surface and the camera can come in either order: the
 * listener's callbacks call setSurface, and attachCamera builds the surface itself when the
 * texture is already available. Nothing here installs the listener, so it has to be set with
 * setSurfaceTextureListener for the surface to follow the texture. setSurface, attachCamera and
 * detachCamera share the view's lock, so the device is handed either the current surface or null.
 */
package com.lorsatec.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.lorsatec.sdk.p2p.device.P2PDev;

/**
 * The live view for hardware decoding: the attached device decodes into this view's surface
 * (P2PDev.setSurface) once TouchedSurfaceTextureListener reports it available. Touches behave
 * as in TouchedView; getBitmap() takes the frame shown.
 */
public class TouchedTextureView extends TextureView {

    /** Hands the view's surface to the attached device while the surface exists. */
    public static class TouchedSurfaceTextureListener implements SurfaceTextureListener {
        private final TouchedTextureView view;

        public TouchedSurfaceTextureListener(TouchedTextureView view) {
            this.view = view;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // A new Surface each time; setSurface releases the one before it.
            view.setSurface(new Surface(texture));
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            view.setSurface(null);
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }

    private final TouchedView.Attachment attachment = new TouchedView.Attachment(this);
    private Surface surface;

    public TouchedTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private synchronized void setSurface(Surface newSurface) {
        if (surface != null) {
            // The device drops the surface before the surface is released.
            if (attachment.camera != null) {
                attachment.camera.setSurface(null);
            }
            surface.release();
        }
        surface = newSurface;
        if (surface != null && attachment.camera != null) {
            attachment.camera.setSurface(surface);
        }
    }

    public void attachCamera(P2PDev camera, int channel) {
        attachCamera(camera, null, 0, channel);
    }

    /** The camera decodes into this view; taps are posted to handler as (what, cell, 1). */
    public synchronized void attachCamera(P2PDev camera, Handler handler, int what, int cell) {
        attachment.attach(camera, handler, what, cell);
        // Covers an attach after the texture exists; otherwise onSurfaceTextureAvailable supplies
        // the surface later.
        if (surface == null && isAvailable()) {
            surface = new Surface(getSurfaceTexture());
        }
        if (surface != null) {
            camera.setSurface(surface);
        }
    }

    public synchronized void detachCamera() {
        // The surface itself is kept, so a later attachCamera reuses it.
        if (attachment.camera != null && surface != null) {
            attachment.camera.setSurface(null);
        }
        attachment.attach(null, null, 0, 0);
    }

    public void setLongClickToCenterEnable(boolean enable) {
        attachment.longClickToCenter = enable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attachment.onTouchEvent(event);
    }
}
