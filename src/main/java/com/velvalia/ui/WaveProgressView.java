/*
 * Draws a round gauge from its fields: the background stretched to the view, then a wave fill
 * clipped to the inscribed circle, then the text centred on top. Each setter only stores a value
 * and asks for a redraw, so setters may come in any order. The wave path is rebuilt on every draw
 * from the level, amplitude and wavelength.
 */
package com.velvalia.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round level gauge: the background drawable, filled from the bottom up to current/100 by a
 * wave of the given colour, with a text in the middle.
 */
public class WaveProgressView extends View {
	private static final int MAX = 100;

	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wavePath = new Path();
	private final Path clipPath = new Path();
	private Drawable waveBackground;
	private int current = 0;
	private String text = "";
	private float waveHeight = 0f;
	private float waveWidth = 30f;

	public WaveProgressView(Context context) {
		this(context, null);
	}

	public WaveProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setColor(Color.YELLOW);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(40);
	}

	public void setWaveBackground(Drawable drawable) {
		this.waveBackground = drawable;
		invalidate();
	}

	/** A colour as "#AARRGGBB" or "#RRGGBB". */
	public void setWaveColor(String color) {
		wavePaint.setColor(Color.parseColor(color));
		invalidate();
	}

	/** Sets the level (0 to 100) and the text shown over it. */
	public void setCurrent(int current, String text) {
		this.current = Math.max(0, Math.min(MAX, current));
		this.text = text;
		invalidate();
	}

	/** Sets the text's colour and size (px). */
	public void setTextStyle(String color, int size) {
		textPaint.setColor(Color.parseColor(color));
		textPaint.setTextSize(size);
		invalidate();
	}

	/** Sets the wave's height (amplitude) and length, in px; height 0 gives a flat level. */
	public void setWave(float waveHeight, float waveWidth) {
		this.waveHeight = waveHeight;
		this.waveWidth = waveWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (waveBackground != null) {
			waveBackground.setBounds(0, 0, w, h);
			waveBackground.draw(canvas);
		}
		// Saving here means the circle clip ends at restore, so the text drawn afterwards is not
		// cut by it.
		canvas.save();
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.clipPath(clipPath);
		// The fill's top edge in pixels from the top: h = 200 and current 25 give 200 - 50 = 150.
		float level = h - h * current / (float) MAX;
		wavePath.reset();
		wavePath.moveTo(0, h);
		for (int x = 0; x <= w; x += 2) {
			// A wavelength of 0 or less gives a flat level instead of dividing by zero.
			double phase = waveWidth > 0 ? 2 * Math.PI * x / waveWidth : 0;
			wavePath.lineTo(x, level + (float) (waveHeight * Math.sin(phase)));
		}
		wavePath.lineTo(w, h);
		wavePath.close();
		// At 0 nothing is filled, so the wave's crests cannot show as a sliver at the bottom.
		if (current > 0) {
			canvas.drawPath(wavePath, wavePaint);
		}
		canvas.restore();
		// Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
		// down until the glyphs are centred on h/2.
		float baseline = h / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, w / 2f, baseline, textPaint);
	}
}
