package com.teltelix.sportdv.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView that shows the sections of a StickyGridHeadersSimpleAdapter: each section starts a
 * new row with its header view drawn across the whole width, followed by the section's items.
 * It does this by handing GridView a wrapping adapter that puts a header cell and empty filler
 * cells where needed; the item views themselves are the adapter's own and stay direct children
 * of the grid. Item clicks are reported with the adapter's own positions and ids, and header and
 * filler cells take no clicks. Any other ListAdapter is shown as a plain GridView would.
 */
public class StickyGridHeadersGridView extends GridView {

	private HeadersAdapter mHeadersAdapter;
	private OnItemClickListener mOnItemClickListener;

	public StickyGridHeadersGridView(Context context) {
		super(context);
		setClipChildren(false);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Header views are drawn wider than their own cell.
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeadersAdapter != null) {
			mHeadersAdapter.release();
			mHeadersAdapter = null;
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			mHeadersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter,
					Math.max(1, getNumColumns()));
			super.setAdapter(mHeadersAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mHeadersAdapter == null) {
					mOnItemClickListener.onItemClick(parent, view, position, id);
					return;
				}
				int itemPosition = mHeadersAdapter.toItemPosition(position);
				if (itemPosition >= 0) {
					mOnItemClickListener.onItemClick(parent, view, itemPosition,
							mHeadersAdapter.mDelegate.getItemId(itemPosition));
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The number of columns is known only once measured; sections are laid out again for it.
		int columns = getNumColumns();
		if (mHeadersAdapter != null && columns > 0 && columns != mHeadersAdapter.mNumColumns) {
			mHeadersAdapter.setNumColumns(columns);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The adapter GridView sees: the items of the wrapped adapter, with a header cell and
	 * (columns - 1) filler cells in front of each section and filler cells after a section's
	 * last item to end its row.
	 */
	private static class HeadersAdapter extends BaseAdapter {
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_HEADER = 1;
		private static final int TYPE_FILLER = 2;

		final StickyGridHeadersSimpleAdapter mDelegate;
		int mNumColumns;
		/** Per grid position: its kind, and the item position it belongs to. */
		private int[] mKinds = new int[0];
		private int[] mItems = new int[0];
		private int mCount;

		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				rebuild();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				rebuild();
				notifyDataSetInvalidated();
			}
		};

		HeadersAdapter(StickyGridHeadersSimpleAdapter delegate, int numColumns) {
			mDelegate = delegate;
			mNumColumns = numColumns;
			mDelegate.registerDataSetObserver(mObserver);
			rebuild();
		}

		void release() {
			mDelegate.unregisterDataSetObserver(mObserver);
		}

		void setNumColumns(int numColumns) {
			mNumColumns = numColumns;
			rebuild();
			notifyDataSetChanged();
		}

		private void rebuild() {
			mCount = 0;
			int items = mDelegate.getCount();
			for (int i = 0; i < items; i++) {
				if (i == 0 || mDelegate.getHeaderId(i) != mDelegate.getHeaderId(i - 1)) {
					if (i > 0) {
						while (mCount % mNumColumns != 0) {
							add(TYPE_FILLER, i - 1);
						}
					}
					add(TYPE_HEADER, i);
					for (int c = 1; c < mNumColumns; c++) {
						add(TYPE_FILLER, i);
					}
				}
				add(TYPE_ITEM, i);
			}
		}

		private void add(int kind, int item) {
			if (mCount == mKinds.length) {
				int size = Math.max(16, mCount * 2);
				int[] kinds = new int[size];
				int[] itemPositions = new int[size];
				System.arraycopy(mKinds, 0, kinds, 0, mCount);
				System.arraycopy(mItems, 0, itemPositions, 0, mCount);
				mKinds = kinds;
				mItems = itemPositions;
			}
			mKinds[mCount] = kind;
			mItems[mCount] = item;
			mCount++;
		}

		/** The wrapped adapter's position for a grid position, or -1 for a header or filler. */
		int toItemPosition(int position) {
			if (position < 0 || position >= mCount || mKinds[position] != TYPE_ITEM) {
				return -1;
			}
			return mItems[position];
		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Object getItem(int position) {
			int item = toItemPosition(position);
			return item >= 0 ? mDelegate.getItem(item) : null;
		}

		@Override
		public long getItemId(int position) {
			int item = toItemPosition(position);
			return item >= 0 ? mDelegate.getItemId(item) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int item = toItemPosition(position);
			return item >= 0 && mDelegate.isEnabled(item);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			switch (mKinds[position]) {
			case TYPE_HEADER:
				return mDelegate.getViewTypeCount();
			case TYPE_FILLER:
				return mDelegate.getViewTypeCount() + 1;
			default:
				return mDelegate.getItemViewType(mItems[position]);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (mKinds[position]) {
			case TYPE_HEADER: {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(parent.getContext());
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View header = mDelegate.getHeaderView(mItems[position], old, cell);
				if (header != old) {
					cell.removeAllViews();
					cell.addView(header);
				}
				// Its width follows the grid's, so it is measured again each time it is shown.
				cell.forceLayout();
				return cell;
			}
			case TYPE_FILLER: {
				View filler = convertView instanceof FillerView ? convertView : new FillerView(parent.getContext());
				filler.forceLayout();
				return filler;
			}
			default:
				return mDelegate.getView(mItems[position], convertView, parent);
			}
		}
	}

	/** Holds a header view and lays it out as wide as the grid's content area. */
	private static class HeaderCell extends FrameLayout {
		private int mFullWidth;

		HeaderCell(Context context) {
			super(context);
			setClipToPadding(false);
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			mFullWidth = width;
			if (getParent() instanceof View) {
				View grid = (View) getParent();
				int gridWidth = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
				if (gridWidth > 0) {
					mFullWidth = gridWidth;
				}
			}
			int height = 0;
			View header = getChildCount() > 0 ? getChildAt(0) : null;
			if (header != null) {
				ViewGroup.LayoutParams lp = header.getLayoutParams();
				int heightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				header.measure(MeasureSpec.makeMeasureSpec(mFullWidth, MeasureSpec.EXACTLY), heightSpec);
				height = header.getMeasuredHeight();
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			View header = getChildCount() > 0 ? getChildAt(0) : null;
			if (header != null) {
				header.layout(0, 0, mFullWidth, header.getMeasuredHeight());
			}
		}
	}

	/**
	 * An empty cell as tall as the cell to its left, so rows keep the height of their header or
	 * items (GridView places the next row under the last cell of a row).
	 */
	private static class FillerView extends View {
		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup grid = (ViewGroup) getParent();
				int index = grid.indexOfChild(this);
				if (index > 0) {
					height = grid.getChildAt(index - 1).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
