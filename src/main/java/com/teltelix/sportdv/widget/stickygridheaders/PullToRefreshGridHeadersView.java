package com.teltelix.sportdv.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around a StickyGridHeadersGridView (the camera's video list). The grid is
 * built from this view's own XML attributes, so grid attributes such as numColumns and spacing
 * go on this element; the grid gets an id of its own. autoRefresh() starts a refresh as if the
 * user had pulled.
 */
public class PullToRefreshGridHeadersView extends PullToRefreshBase<StickyGridHeadersGridView> {

	public PullToRefreshGridHeadersView(Context context) {
		super(context);
	}

	public PullToRefreshGridHeadersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StickyGridHeadersGridView createRefreshableView(Context context, AttributeSet attrs) {
		StickyGridHeadersGridView gridView = new StickyGridHeadersGridView(context, attrs);
		gridView.setId(View.generateViewId());
		return gridView;
	}

	/** Shows the refreshing state and calls the listener's onPullDownToRefresh. */
	public void autoRefresh() {
		setRefreshing();
	}
}
