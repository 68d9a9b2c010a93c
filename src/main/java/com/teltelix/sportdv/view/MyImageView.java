/*
 * Lets a caller learn this view's final measured size through one optional listener; with none
 * set, it measures exactly as a plain ImageView.
 */
package com.teltelix.sportdv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that reports its measured width and height to an OnMeasureListener each time it
 * is measured.
 */
public class MyImageView extends ImageView {

	public interface OnMeasureListener {
		public void onMeasureSize(int width, int height);
	}

	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This runs after super.onMeasure, so getMeasuredWidth and getMeasuredHeight hold this
		// pass's result rather than the previous one.
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
