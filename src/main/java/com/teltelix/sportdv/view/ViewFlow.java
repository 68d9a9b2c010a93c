/*
 * Shows one adapter view as its only child and moves between positions by swipe or timer. Every
 * position change goes through showPosition, which stores mCurrentPosition, reuses or replaces the
 * child and refreshes the indicator. onInterceptTouchEvent and onTouchEvent share mDownX and
 * mSwiping through checkSwipe, so a swipe begun over a child is taken over and finished in
 * onTouchEvent. The auto-flow runnable reposts itself on mHandler until detach, and reattaching
 * restarts it once auto flow has been started.
 */
package com.teltelix.sportdv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ScrollView;

/**
 * The banner on the feature screen: shows one adapter view at a time, filling the whole view.
 * A horizontal swipe goes to the next or previous position, and after startAutoFlowTimer() the
 * next position is shown every setTimeSpan milliseconds. The side buffer is the number of real
 * pages behind a looping adapter; the CircleFlowIndicator shows position % side buffer of them.
 * Once a sideways swipe starts on the banner, the ScrollView given to setScrollParent no longer
 * takes that touch.
 */
public class ViewFlow extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mCurrentPosition;
	private int mSideBuffer = 1;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private CircleFlowIndicator mIndicator;
	private ScrollView mScrollParent;
	private final Handler mHandler = new Handler();
	private final int mTouchSlop;
	private float mDownX;
	private boolean mSwiping;

	/**
	 * Advances one position and wraps to 0 after the last (with count 5, position 4 becomes 0). It
	 * reposts itself with the current mTimeSpan, so a span set later applies from the next repost.
	 */
	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mAdapter.getCount() > 0) {
				showPosition((mCurrentPosition + 1) % mAdapter.getCount());
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// The old adapter's view is dropped so that showPosition cannot offer it to the new
		// adapter as a convertView. With a null or empty adapter, the banner stays blank.
		removeAllViewsInLayout();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			showPosition(0);
		}
	}

	/** The number of real pages, used by the indicator. */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		updateIndicator();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		updateIndicator();
	}

	/** Milliseconds between two automatic page changes. */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	@Override
	public void setSelection(int position) {
		showPosition(position);
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first keeps a single pending callback, so repeated calls restart the delay
		// instead of doubling the rate.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	public void setScrollParent(ScrollView scrollView) {
		mScrollParent = scrollView;
	}

	private void showPosition(int position) {
		mCurrentPosition = position;
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		// The current child is offered for reuse. Only a different returned view is swapped in,
		// and it fills the banner unless it carries its own layout params.
		View view = mAdapter.getView(position, old, this);
		if (view != old) {
			removeAllViewsInLayout();
			LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(view, 0, params, true);
		}
		updateIndicator();
		requestLayout();
		invalidate();
	}

	private void updateIndicator() {
		if (mIndicator != null && mSideBuffer > 0) {
			// Maps the position onto the real pages: a side buffer of 3 and position 7 give page 1
			// of 3.
			mIndicator.onSwitched(mSideBuffer, mCurrentPosition % mSideBuffer);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View child = getSelectedView();
		if (child != null) {
			// When the height is not exact, the child measures to its own height, which then sizes
			// the banner within any AT_MOST bound (a child of 400 under AT_MOST 600 gives 400).
			int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
					? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				height = resolveSize(child.getMeasuredHeight(), heightMeasureSpec);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getSelectedView();
		if (child != null) {
			child.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkSwipe(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		}
		// Intercepting only after the slop is passed leaves taps and short moves to the child.
		return mSwiping;
	}

	/** Once the finger has moved sideways past the touch slop, the swipe is this view's. */
	private void checkSwipe(MotionEvent ev) {
		if (!mSwiping && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			mSwiping = true;
			if (mScrollParent != null) {
				// Keeps the scroll parent from taking the rest of this gesture as a vertical
				// scroll.
				mScrollParent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkSwipe(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping && mAdapter != null) {
				float dx = ev.getX() - mDownX;
				// A leftward swipe (down at 200, up at 120, dx -80) shows the next position, and a
				// rightward one shows the previous. Unlike the timer, swipes stop at the first and
				// last positions.
				if (dx < 0 && mCurrentPosition + 1 < mAdapter.getCount()) {
					showPosition(mCurrentPosition + 1);
				} else if (dx > 0 && mCurrentPosition > 0) {
					showPosition(mCurrentPosition - 1);
				}
				// Restarting gives a full span on the page just reached.
				if (mAutoFlow) {
					startAutoFlowTimer();
				}
			}
			mSwiping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			break;
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this, the runnable would keep changing pages while the banner is off the window.
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}
}
