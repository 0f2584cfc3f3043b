/*
 * Turns touches into a progress value from 0 to max and draws it as a 270-degree arc with a thumb.
 * Every change, from code or touch, goes through updateProgress, which clamps the value, tells the
 * listener and redraws. onDraw rebuilds the track, the filled part and the thumb from progress and
 * max alone. A touch reports start, then an update for each down, move and up event, then stop.
 */
package com.velvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvalia.app02hd.R;

/**
 * A round slider: an arc of 270 degrees open at the bottom, from lower left (0) clockwise to lower
 * right (max). A touch sets the progress from its angle around the centre.
 */
public class SeekArc extends View {
	/**
	 * Canvas angles run clockwise from the positive x axis because screen y grows downward, so 135
	 * is lower left and the 90-degree gap lies centred straight below.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		/** The touch has ended: the progress is final. */
		void onStopTrackingTouch(SeekArc seekArc);

		/** A touch has started. */
		void onStartTrackingTouch(SeekArc seekArc);
	}

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private OnSeekArcChangeListener listener;
	private int max = 100;
	private int progress = 0;

	public SeekArc(Context context) {
		this(context, null);
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = 6 * getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(width);
		arcPaint.setColor(getResources().getColor(R.color.ui_seek_arc_track, null));
		// Copies the track's stroke style and width so both arcs line up, then changes only the
		// colour.
		progressPaint.set(arcPaint);
		progressPaint.setColor(getResources().getColor(R.color.ui_seek_arc_progress, null));
		thumbPaint.setColor(getResources().getColor(R.color.ui_seek_arc_thumb, null));
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	public void setMax(int max) {
		this.max = max;
		// Lowering max below the progress pulls progress down to it, and the listener hears this
		// with fromUser false.
		if (progress > max) {
			setProgress(max);
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	private void updateProgress(int value, boolean fromUser) {
		// With a negative max the result is always 0.
		progress = Math.max(0, Math.min(max, value));
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
		invalidate();
	}

	/**
	 * The angle of (x, y) from the arc's start, clockwise; a touch in the gap at the bottom goes to
	 * the nearer end.
	 */
	private int progressAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		// Java's % keeps the dividend's sign, so adding 360 and taking % again gives 0..360; a
		// touch right of centre (0 degrees) gives 225, and 225 / 270 * 100 rounds to 83.
		double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
		if (fromStart > SWEEP_ANGLE) {
			// The gap spans 270 to 360: past its middle (315) the touch snaps to 0, otherwise to
			// max, so 325 gives 0 and 315 (straight below) gives max.
			fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
		}
		return (int) Math.round(fromStart / SWEEP_ANGLE * max);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				getParent().requestDisallowInterceptTouchEvent(true);
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				updateProgress(progressAt(event.getX(), event.getY()), true);
				return true;
			case MotionEvent.ACTION_MOVE:
				updateProgress(progressAt(event.getX(), event.getY()), true);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancel ends tracking with the last value kept.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					updateProgress(progressAt(event.getX(), event.getY()), true);
				}
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The thumb's radius is this same margin, so a thumb at either end stays inside the view.
		float inset = arcPaint.getStrokeWidth() * 2;
		float size = Math.min(getWidth(), getHeight()) - 2 * inset;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		arcRect.set(left, top, left + size, top + size);
		// For example, progress 50 of max 100 sweeps 135 degrees, putting the thumb at 270,
		// straight above centre.
		float sweep = max > 0 ? SWEEP_ANGLE * progress / max : 0;
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		canvas.drawArc(arcRect, START_ANGLE, sweep, false, progressPaint);
		double thumb = Math.toRadians(START_ANGLE + sweep);
		canvas.drawCircle(arcRect.centerX() + (float) (size / 2 * Math.cos(thumb)),
				arcRect.centerY() + (float) (size / 2 * Math.sin(thumb)), inset, thumbPaint);
	}
}
