/*
 * Shows frames from a device's software decoder in a plain View and turns touches into taps and
 * long presses. An IAVListener registered on the camera keeps the newest non-null bitmap in a
 * volatile field and calls postInvalidate from the decoding thread; onDraw then stretches that
 * bitmap over the view. Attachment, shared with TouchedTextureView, holds the camera, the tap
 * target and a GestureDetector that calls back into it. attachCamera detaches the previous camera
 * first, so the listener is registered with one camera at a time.
 */
package com.lorsatec.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.EX_IOCTRL_PTAction;

/**
 * The live view for software decoding: draws each frame that the attached device decodes, scaled
 * to fill the view. A tap clicks the view and, when a handler is attached, posts (what, cell, 1)
 * to it; a long press turns the camera towards the pressed point when that is enabled.
 */
public class TouchedView extends View {

    /**
     * The camera and touch handling shared by the two live views.
     */
    static class Attachment extends GestureDetector.SimpleOnGestureListener {
        private final View view;
        private final GestureDetector detector;
        P2PDev camera;
        private Handler handler;
        private int what;
        private int cell;
        boolean longClickToCenter;

        Attachment(View view) {
            this.view = view;
            // The detector calls back into this listener's gesture methods.
            detector = new GestureDetector(view.getContext(), this);
        }

        void attach(P2PDev camera, Handler handler, int what, int cell) {
            this.camera = camera;
            this.handler = handler;
            this.what = what;
            this.cell = cell;
        }

        boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the rest of the gesture coming; without it neither
            // taps nor long presses are recognised.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (handler != null) {
                // arg1 carries the cell, arg2 is always 1.
                handler.obtainMessage(what, cell, 1).sendToTarget();
            }
            // Called because onTouchEvent is overridden, so click listeners and accessibility
            // still see the tap.
            view.performClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longClickToCenter && camera != null) {
                // The point is in view pixels and is passed along with the view's size.
                new EX_IOCTRL_PTAction(camera).LongClickToCenter(e.getX(), e.getY(), view.getWidth(), view.getHeight());
            }
        }
    }

    private final Attachment attachment = new Attachment(this);
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect target = new Rect();
    private volatile Bitmap frame;

    private final IAVListener frameListener = new IAVListener() {
        @Override
        public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
        }

        @Override
        public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
        }

        @Override
        public void updateVFrame(Bitmap bitmap, Object obj) {
            // A null bitmap is skipped, so the last good frame stays shown.
            if (bitmap != null) {
                frame = bitmap;
                postInvalidate();
            }
        }
    };

    public TouchedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachCamera(P2PDev camera, int channel) {
        attachCamera(camera, null, 0, channel);
    }

    /** Shows camera's frames; taps are posted to handler as (what, cell, 1). */
    public void attachCamera(P2PDev camera, Handler handler, int what, int cell) {
        detachCamera();
        attachment.attach(camera, handler, what, cell);
        // camera must not be null: this call would throw after the attachment has already stored
        // it.
        camera.regAVListener(frameListener);
    }

    public void detachCamera() {
        if (attachment.camera != null) {
            attachment.camera.unregAVListener(frameListener);
        }
        attachment.attach(null, null, 0, 0);
    }

    /** A copy of the frame shown last, or null before the first frame. */
    public Bitmap getLastFrame() {
        Bitmap last = frame;
        // An immutable copy that the caller can keep whatever later happens to the shown bitmap.
        return last == null ? null : last.copy(last.getConfig(), false);
    }

    public void setLongClickToCenterEnable(boolean enable) {
        attachment.longClickToCenter = enable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return attachment.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read once, so a frame arriving mid-draw cannot swap the bitmap between the check and the
        // draw.
        Bitmap last = frame;
        if (last != null) {
            target.set(0, 0, getWidth(), getHeight());
            // A null source rect means the whole bitmap, stretched to the view without keeping its
            // aspect ratio.
            canvas.drawBitmap(last, null, target, paint);
        }
    }
}
