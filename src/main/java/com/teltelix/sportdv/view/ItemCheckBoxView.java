package com.teltelix.sportdv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The selection mark on a grid cell. On each draw it asks its CheckInfoListener whether it is
 * visible and whether it is checked; it draws a round blue badge with a white check mark only
 * when both are true, and nothing otherwise.
 */
public class ItemCheckBoxView extends View {

	public interface CheckInfoListener {
		public boolean isChecked(ItemCheckBoxView checkBox);

		public boolean isVisible(ItemCheckBoxView checkBox);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private CheckInfoListener mListener;

	public ItemCheckBoxView(Context context) {
		super(context);
	}

	public ItemCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckInfoListener(CheckInfoListener listener) {
		mListener = listener;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mListener == null || !mListener.isVisible(this) || !mListener.isChecked(this)) {
			return;
		}
		float w = getWidth();
		float h = getHeight();
		float r = Math.min(w, h) / 2;
		float cx = w / 2;
		float cy = h / 2;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(33, 150, 243));
		canvas.drawCircle(cx, cy, r, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(r / 4);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setColor(Color.WHITE);
		mPath.reset();
		mPath.moveTo(cx - r * 0.45f, cy);
		mPath.lineTo(cx - r * 0.1f, cy + r * 0.35f);
		mPath.lineTo(cx + r * 0.5f, cy - r * 0.35f);
		canvas.drawPath(mPath, mPaint);
	}
}
