package com.teltelix.sportdv.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A grid adapter whose items fall into sections: items with the same header id form one
 * section, shown by StickyGridHeadersGridView under the header view of its first item.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	public long getHeaderId(int position);

	public View getHeaderView(int position, View convertView, ViewGroup parent);
}
