/*
 * Stand-in for a proprietary fisheye (360°) video renderer that can't be had: a plain TextureView.
 * Its decode surface is a Surface over the view's own texture, so the decoder's picture is shown
 * flat, without dewarping. Only the members that the live views call, under the names they call
 * (the renderer's own are obfuscated: c0 = surface ready, e0 = release, f0 = view size, Y = report
 * double taps).
 */
package com.AVS360.Avisonic.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;
import java.io.InputStream;

public class SphericalVideoPlayer extends TextureView {

    private Surface decodeSurface;
    private Handler eventHandler;
    private int eventWhat;
    private int eventIndex;
    private final GestureDetector gestures;

    public SphericalVideoPlayer(Context context) {
        this(context, null);
    }

    public SphericalVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (eventHandler == null) return false;
                eventHandler.sendMessage(eventHandler.obtainMessage(eventWhat, eventIndex, 1));
                return true;
            }
        });
    }

    /** Takes the renderer's lens settings; the flat stand-in has no use for them. */
    public void setParameter(InputStream stream) throws IOException {
        stream.close();
    }

    /** The view's texture is ready: makes the decode surface and sends message 1 to handler. */
    public void c0(SurfaceTexture surface, int width, int height, Handler handler) {
        e0();
        decodeSurface = new Surface(surface);
        if (handler != null) handler.sendEmptyMessage(1);
    }

    /** Releases the decode surface. */
    public void e0() {
        if (decodeSurface != null) {
            decodeSurface.release();
            decodeSurface = null;
        }
    }

    /** The view's new size; the flat picture follows the view, so nothing else changes. */
    public void f0(int width, int height) {
        requestLayout();
    }

    /** Display mode, 2 for one full view, 1 in the quad grid; the flat picture has one mode. */
    public void setRatio(int ratio) {
    }

    /** A double tap sends message what with arg1 = index and arg2 = 1 to handler. */
    public void Y(Handler handler, int what, int index) {
        eventHandler = handler;
        eventWhat = what;
        eventIndex = index;
    }

    public Surface getVideoDecodeSurface() {
        return decodeSurface;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
