/*
 * Draws a circular percentage readout that is 48dp square unless the parent imposes another size.
 * setProgress can be called from a worker thread, because it only stores the value and schedules a
 * redraw with postInvalidate. onDraw then reads the value on the UI thread and paints the disc,
 * ring, arc and text in that order, each over the one before.
 */
package com.teltelix.sportdv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round download progress: a grey ring, a blue arc for the part done and the percentage in
 * white on a dark disc in the middle. setProgress takes 0 to 100.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (48 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Worked example: a 48x48 view at density 1 gives cx=cy=24, ring width 4 and radius 22, so
		// the stroke's outer edge lands exactly at 24, the view's edge.
		float ringWidth = Math.min(cx, cy) / 6;
		float radius = Math.min(cx, cy) - ringWidth / 2;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x80000000);
		canvas.drawCircle(cx, cy, radius, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(ringWidth);
		mPaint.setColor(Color.rgb(224, 224, 224));
		canvas.drawCircle(cx, cy, radius, mPaint);

		mPaint.setColor(Color.rgb(33, 150, 243));
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// A start angle of -90 degrees is 12 o'clock, and the arc sweeps clockwise; progress 25
		// gives a 90-degree sweep, a quarter of the ring.
		canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(radius * 0.6f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// drawText takes a baseline, so subtracting half of ascent plus descent centres the glyphs
		// vertically on cy.
		canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
	}
}
