package com.teltelix.sportdv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one per real page, the current one filled white and the
 * others grey. The ViewFlow given this indicator calls onSwitched on every page change.
 */
public class CircleFlowIndicator extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCount;
	private int mCurrent;

	public CircleFlowIndicator(Context context) {
		super(context);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows count dots with dot current (0-based) marked. */
	public void onSwitched(int count, int current) {
		if (count != mCount) {
			requestLayout();
		}
		mCount = count;
		mCurrent = current;
		invalidate();
	}

	private float radius() {
		return 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float r = radius();
		int width = getPaddingLeft() + getPaddingRight() + (int) (mCount * 2 * r + Math.max(0, mCount - 1) * 2 * r);
		int height = getPaddingTop() + getPaddingBottom() + (int) (2 * r) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCount <= 0) {
			return;
		}
		float r = radius();
		float step = 4 * r;
		float total = mCount * 2 * r + (mCount - 1) * 2 * r;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + r;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mCurrent ? Color.WHITE : Color.argb(160, 128, 128, 128));
			canvas.drawCircle(x + i * step, y, r, mPaint);
		}
	}
}
