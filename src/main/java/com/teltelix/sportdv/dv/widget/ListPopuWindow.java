/*
 * Builds a drop-down list popup whose size is fitted to its items. The constructor inflates the
 * layout and finds the ListView. setAdapter then measures every item, caps the size and creates
 * the PopupWindow, so setAdapter must run before show or dismiss; isShow alone tolerates a missing
 * window. The measured width and height stay in fields and are reused as the popup size, as the
 * vertical offset in show, and in getmRight.
 */
package com.teltelix.sportdv.dv.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.adapter.ListPopuWindoAdapter;
import com.teltelix.sportdv.dv.utils.WindowUtil;

/** 
 * 弹出列表窗口
 */
public class ListPopuWindow{
	private int mWidth;//宽
	private int MaxHeight;
	private int totalHeight;//列表放在的总高度：防止大于屏幕 

	private View rootView;
	private LayoutInflater inflater;
	private Context mContext;
	private PopupWindow window;
	private ListView listView;
	private AdapterView.OnItemClickListener listener;
	/**
	 * Lower bound on the popup width in pixels; narrower content is widened to this.
	 */
	private int minWidth = 250;
	
	public boolean isShow(){
		 if(window != null){
			 return window.isShowing();
		 }
		return false;
	}
	
	public void addListener(AdapterView.OnItemClickListener listener){
		this.listener = listener;
		if(listView != null){
			listView.setOnItemClickListener(listener);
		}
	}
	
	/**
	 * Measures each row with no constraints, sums the heights and keeps the widest row. Example:
	 * on a 1080x1920 screen MaxHeight is 980. Ten 120-pixel rows sum to 1200 and are capped at
	 * 980, and rows 180 pixels wide give a width of 250.
	 */
	private void measureList(ListPopuWindoAdapter listAdapter){
		int count = listAdapter.getCount();
		totalHeight = 0;
		mWidth = 0;
		for(int i = 0; i < count; i++){
			View mView = listAdapter.getView(i, null, listView);
			
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
			int width = mView.getMeasuredWidth();
			if(width > mWidth){
				mWidth = width;
			}
			if(mWidth < minWidth){
				mWidth = minWidth;
			}
			
			if(totalHeight > MaxHeight){
				totalHeight = MaxHeight;
			}
			Log.i("t", totalHeight+"===========");
		}
		
	}
	
	public void show(View view){
		
		// The negative y offset equals the popup height, which lifts the popup so its bottom lines
		// up with the anchor's bottom. The x offset places it 20 pixels past the anchor's measured
		// width.
		window.showAsDropDown(view, view.getMeasuredWidth()+20, -totalHeight);
	}
	
	public void show(View view,int width){
		window.showAsDropDown(view, width, -totalHeight);
	}
	
	public void dismiss(){
		window.dismiss();
	}
	
	public int getmRight(){
		return mWidth+100;
	}
	
	public View getRootView() {
		return rootView;
	}
	
	public ListPopuWindow(Context mContext) {
		this.mContext = mContext;
		int height = WindowUtil.getScreenHeight(mContext);
		int width = WindowUtil.getScreenWidth(mContext);
		// The cap uses the smaller screen dimension, so the list fits in either orientation, minus
		// a 100-pixel margin.
		MaxHeight = height > width ? width:height;
		MaxHeight = MaxHeight - 100;
		inflater = LayoutInflater.from(mContext);
		rootView = inflater.inflate(R.layout.list_popu_window, null);
		initView();
	}
	
	private void initView(){
		listView = (ListView) rootView.findViewById(R.id.lp_listView);
	}
	
	public void setSelection(int position){
		if(listView != null){
			listView.setSelectionFromTop(position, 0);
		}
	}
	
	public void setAdapter(ListPopuWindoAdapter listPopuWindoAdapter){
		listView.setAdapter(listPopuWindoAdapter);
		measureList(listPopuWindoAdapter);
		window = new PopupWindow(rootView, mWidth, totalHeight,false);
		window.setOutsideTouchable(true);
		//设置半透明背景
	    ColorDrawable dw = new ColorDrawable(Color.parseColor("#55000000"));  
	    window.setBackgroundDrawable(dw);
		
	}
	

}
