/* Stand-in for the pull-to-refresh library's PullToRefreshBase (not served by any registry); written from the app's calls. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical LinearLayout holding
 * a spinner (shown while refreshing) above the refreshable view that a subclass creates. When
 * the refreshable view is at its top, dragging down by 64 dp or more and letting go starts a
 * refresh: the spinner shows and the listener's onPullDownToRefresh is called; the owner ends it
 * with onRefreshComplete(). Only pulling down is handled.
 *
 * @param <T> the refreshable view's type
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Receives the refresh requests. */
	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DISTANCE_DP = 64;

	private final ProgressBar refreshingIndicator;
	private final T refreshableView;
	private OnRefreshListener2<T> onRefreshListener;
	private boolean refreshing;

	private final int touchSlop;
	private final int pullDistance;
	private float downY;
	private boolean pulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		refreshingIndicator = new ProgressBar(context);
		refreshingIndicator.setIndeterminate(true);
		refreshingIndicator.setVisibility(View.GONE);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
		addView(refreshingIndicator, indicatorParams);

		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * Creates the view that is pulled. Called from the constructor, before the subclass's own
	 * fields are set.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its top, so a pull down can start. */
	protected boolean isReadyForPullStart() {
		return !refreshableView.canScrollVertically(-1);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the spinner and calls the listener's onPullDownToRefresh, unless already refreshing. */
	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		refreshingIndicator.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onPullDownToRefresh(this);
		}
	}

	/** Ends the refresh: hides the spinner. */
	public void onRefreshComplete() {
		refreshing = false;
		refreshingIndicator.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsPull(event)) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && startsPull(event)) {
				pulling = true;
			}
			if (pulling) {
				refreshableView.setTranslationY(Math.max(0f, (event.getY() - downY) / 2f));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				float pulled = refreshableView.getTranslationY();
				refreshableView.setTranslationY(0f);
				pulling = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= pullDistance) {
					setRefreshing();
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private boolean startsPull(MotionEvent event) {
		return !refreshing && event.getY() - downY > touchSlop && isReadyForPullStart();
	}
}
