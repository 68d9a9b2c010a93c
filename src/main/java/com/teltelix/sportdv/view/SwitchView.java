package com.teltelix.sportdv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a knob: green with the knob on the right when
 * on, grey with the knob on the left when off. toggleSwitch(1) sets it off and toggleSwitch(4)
 * on. A tap does not change the state; it asks the OnStateChangedListener to switch to the
 * opposite state (toggleToOn when off, toggleToOff when on), and the listener calls
 * toggleSwitch once the change is done.
 */
public class SwitchView extends View {

	public static final int STATE_SWITCH_OFF = 1;
	public static final int STATE_SWITCH_ON = 4;

	public interface OnStateChangedListener {
		public void toggleToOn(View view);

		public void toggleToOff(View view);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mState = STATE_SWITCH_OFF;
	private OnStateChangedListener mListener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/** 1 = off, 4 = on. */
	public void toggleSwitch(int state) {
		mState = state;
		invalidate();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (mListener != null) {
			if (mState == STATE_SWITCH_ON) {
				mListener.toggleToOff(this);
			} else {
				mListener.toggleToOn(this);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (52 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize((int) (30 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		float radius = height / 2;
		boolean on = mState == STATE_SWITCH_ON;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(on ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = height * 0.1f;
		float knobRadius = radius - inset;
		float cx = on ? right - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, knobRadius, mPaint);
	}
}
