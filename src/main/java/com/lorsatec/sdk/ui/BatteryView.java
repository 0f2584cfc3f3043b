/*
 * Paints a battery gauge sized to the view: a stroked body, a solid cap on the right, a fill bar
 * whose width follows the percent and, while charging, a white bolt at the body's centre. Every
 * setter stores its value and calls invalidate, so onDraw always redraws from percent, charging
 * and the one colour.
 */
package com.lorsatec.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal battery: an outline with a terminal cap, filled to the given percent in one colour,
 * and a white lightning mark over it while charging.
 */
public class BatteryView extends View {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boltPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path bolt = new Path();
    private int percent;
    private boolean charging;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        boltPaint.setColor(Color.WHITE);
        setSingleColor(Color.GREEN);
    }

    public void setSingleColor(int color) {
        outlinePaint.setColor(color);
        fillPaint.setColor(color);
        invalidate();
    }

    /** Clamped to 0..100. */
    public void setPercent(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void charge() {
        charging = true;
        invalidate();
    }

    public void unCharge() {
        charging = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The stroke is a tenth of the height but at least 1 px; the cap takes the right tenth of
        // the width.
        float stroke = Math.max(1f, h / 10f);
        float capWidth = w / 10f;
        outlinePaint.setStrokeWidth(stroke);
        // Inset by half a stroke so the stroked edge stays inside the view; the body ends where
        // the cap begins.
        rect.set(stroke / 2, stroke / 2, w - capWidth - stroke / 2, h - stroke / 2);
        canvas.drawRect(rect, outlinePaint);
        canvas.drawRect(w - capWidth, h / 3f, w, h * 2f / 3f, fillPaint);
        float inner = stroke * 1.5f;
        // With w 200 and h 40: stroke 4, cap 20, body 2..178 (176 wide), inner 6, fullWidth 168,
        // so 50% fills x 6..90.
        float fullWidth = rect.width() - 2 * inner + stroke;
        canvas.drawRect(inner, inner, inner + fullWidth * percent / 100f, h - inner, fillPaint);
        if (charging) {
            float cx = rect.centerX();
            bolt.reset();
            // The bolt's points scale with the height and are placed around the body's centre x.
            bolt.moveTo(cx + h * 0.1f, h * 0.15f);
            bolt.lineTo(cx - h * 0.2f, h * 0.55f);
            bolt.lineTo(cx, h * 0.55f);
            bolt.lineTo(cx - h * 0.1f, h * 0.85f);
            bolt.lineTo(cx + h * 0.2f, h * 0.45f);
            bolt.lineTo(cx, h * 0.45f);
            bolt.close();
            canvas.drawPath(bolt, boltPaint);
        }
    }
}
