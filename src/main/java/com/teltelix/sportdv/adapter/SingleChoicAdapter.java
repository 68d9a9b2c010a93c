package com.teltelix.sportdv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import com.teltelix.sportdv.R;

/**
 * A single-choice list of settings: each row shows its item's toString() with the check drawable
 * beside it, in the checked state on the selected row only. It is also the list's item click listener:
 * a tap selects the row and then reports the position to the UpdateSelectItemCallBack, which
 * may put the selection back with setmSelectItem.
 */
public class SingleChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener {

	public interface UpdateSelectItemCallBack {
		public void updateSelectItem(int position);
	}

	private LayoutInflater mInflater;
	private List<T> mList;
	private int mCheckDrawable;
	private int mSelectItem;
	private UpdateSelectItemCallBack mCallBack;

	public SingleChoicAdapter(Context context, List<T> list, int checkDrawable, int selectItem) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mCheckDrawable = checkDrawable;
		mSelectItem = selectItem;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.single_choice_item, parent, false);
		}
		CheckedTextView textView = (CheckedTextView) convertView.findViewById(R.id.view_single_choice_text);
		textView.setText(String.valueOf(mList.get(position)));
		textView.setCheckMarkDrawable(mCheckDrawable);
		textView.setChecked(position == mSelectItem);
		return convertView;
	}

	/** Selects the row and redraws the list. */
	public void setmSelectItem(int selectItem) {
		mSelectItem = selectItem;
		notifyDataSetChanged();
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	public void addSelectItemCallBack(UpdateSelectItemCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setmSelectItem(position);
		if (mCallBack != null) {
			mCallBack.updateSelectItem(position);
		}
	}
}
