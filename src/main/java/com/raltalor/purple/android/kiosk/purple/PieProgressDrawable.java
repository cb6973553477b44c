/*
 * Draws a filled circle with a pie wedge on top that shows progress from 0 to 1, sweeping
 * clockwise from the top. Colours and progress are set only in the constructor. Alpha and colour
 * filter apply to both paints.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PieProgressDrawable extends Drawable {

	protected final Paint backgroundPaint = new Paint();

	protected final Paint progressPaint = new Paint();

	protected final RectF outerBounds = new RectF();

	protected final RectF innerBounds = new RectF();

	private int backgroundColor;

	private int progressColor;

	private float progress;

	public PieProgressDrawable() {
		this(Color.parseColor("#333333"), Color.parseColor("#777777"), 0.5f);
	}

	public PieProgressDrawable(final int backgroundColor, final int progressColor, final float progress) {
		this.backgroundColor = backgroundColor;
		this.progressColor = progressColor;
		this.progress = progress;

		this.backgroundPaint.setColor(this.backgroundColor);
		this.backgroundPaint.setAntiAlias(true);

		this.progressPaint.setColor(this.progressColor);
		this.progressPaint.setAntiAlias(true);
	}

	@Override public void draw(final Canvas canvas) {
		Rect bounds = getBounds();
		// The shorter side sets the diameter, so the pie stays round. The circle is anchored at
		// canvas 0,0, not at the bounds' left and top.
		float max = Math.min(bounds.width(), bounds.height());
		float half = 0.9f * max;

		outerBounds.set(0f, 0f, max, max);
		// The inner oval is inset by 10% on each side: with a 100-pixel side it spans 10 to 90,
		// leaving a ring of background.
		innerBounds.set(0.1f * max, 0.1f * max, half, half);

		canvas.drawArc(outerBounds, 0, 360, true, backgroundPaint);
		// Progress is clamped to 0..1 before scaling. 0.5 sweeps 180 degrees from -90, which is
		// the top, and anything above 1 draws a full disc.
		canvas.drawArc(innerBounds, -90, 360 * Math.max(0, Math.min(progress, 1)), true, progressPaint);
	}

	@Override public void setAlpha(final int alpha) {
		backgroundPaint.setAlpha(alpha);
		progressPaint.setAlpha(alpha);
	}

	@Override
	@SuppressLint("Override")
	public int getAlpha() {
		// setAlpha gives both paints the same value, so the background's alpha stands for both.
		return backgroundPaint.getAlpha();
	}

	@Override public void setColorFilter(final ColorFilter colorFilter) {
		backgroundPaint.setColorFilter(colorFilter);
		progressPaint.setColorFilter(colorFilter);
	}

	@Override public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
