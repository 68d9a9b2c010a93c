/*
 * Shows the photos passed in the "phont_list" extra as a grid, newest first, grouped into numbered
 * sections by each photo's date string. Tapping a photo opens RecPhotoViewActivity for a result.
 * Removals reported back take the photo out of the grid and collect it in a delete list. This
 * activity's own result, always code 2, carries that list and a collect-change flag back to its
 * caller.
 */
package com.teltelix.sportdv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.RecPhotoGridAdapter;
import com.teltelix.sportdv.entity.Photo;
import com.teltelix.sportdv.utils.YMComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 功能: 照片列表类
 */
public class RecPhotoThumbNailActivity extends BaseActivity {
	
	private Intent resultIntent;
	private List<Photo> imgList;
	/**
	 * Photos removed while this screen is open; each removal re-sends the whole list in the result
	 * bundle.
	 */
	private List<Photo> imgDeleteList; //删除列表
	/**
	 * A single bundle reused for every result, so flags and the delete list build up across
	 * several returns from the viewer.
	 */
	private Bundle bundle;
	private LinearLayout lEmpty;
	private GridView mGridView;
	private RecPhotoGridAdapter mAdapter;
	private Map<String, Integer> sectionMap=new HashMap<String, Integer>();
	/**
	 * A static counter, so section numbers carry on across instances of this activity instead of
	 * restarting at 1.
	 */
	private static int section=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recimage);
		resultIntent = new Intent();
		bundle = new Bundle();
		lEmpty=(LinearLayout)findViewById(R.id.empty_view);
		
		// A null or empty list shows the empty view and skips init, leaving mGridView and mAdapter
		// unset.
		imgList = (List<Photo>) this.getIntent().getSerializableExtra("phont_list");
		imgDeleteList = new ArrayList<Photo>();
		
		if(imgList!=null&&imgList.size()!=0){
			lEmpty.setVisibility(View.GONE);
			mGridView=(GridView)findViewById(R.id.photo_cnt);
			init();
		}
		else{
			lEmpty.setVisibility(View.VISIBLE);
		}
		
		//设置标题栏部分
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.paizhao));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bd = data.getExtras();
			boolean collect = false;
			if (bd != null) {
				collect = bd.getBoolean("collect");
			}
			// Result code 1 means the viewer removed the photo: the position read from the result
			// indexes imgList, the photo moves to the delete list, and the grid refreshes. Code 2
			// only carries the collect flag.
			if (resultCode == 1) {
				int position = bd.getInt("position");
				if (collect) {
					bundle.putBoolean("collect_change", true);
				}
				imgDeleteList.add(imgList.remove(position));
				bundle.putSerializable("phont_list",
						(Serializable) imgDeleteList);
				resultIntent.putExtras(bundle);
				setResult(2,
						resultIntent);
				mAdapter.notifyDataSetChanged();
			} else if (resultCode == 2) {

				if (collect) {
					bundle.putBoolean("collect_change", true);
				}
				resultIntent.putExtras(bundle);
				setResult(2,
						resultIntent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void init(){
		Collections.sort(imgList, new YMComparator());
		// Reverses the comparator's order so the grid shows newest first.
		Collections.reverse(imgList);
		ListIterator<Photo> it=imgList.listIterator();
		while (it.hasNext()) {
			Photo photoItem = it.next();
			String ym=photoItem.getDate();
			// Each new date string gets the next section number. Example: dates A, A, B with the
			// counter at 1 give sections 1, 1, 2.
			if(!sectionMap.containsKey(ym)){
				photoItem.setSection(section);
				sectionMap.put(ym,section);
				section++;
			}
			else{
				photoItem.setSection(sectionMap.get(ym));
			}
		}
		mAdapter = new RecPhotoGridAdapter(RecPhotoThumbNailActivity.this, imgList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Photo item=(Photo)mAdapter.getItem(position);
				Intent intent = new Intent();
				intent.setClass(RecPhotoThumbNailActivity.this, RecPhotoViewActivity.class);
				String path = item.serverFilePath();
		    	Bundle bundle = new Bundle();
		    	bundle.putString("imgPath",path);
		    	bundle.putInt("imgPos",position);
		    	intent.putExtras(bundle);
		    	// Request code 1; the viewer's reply is handled in onActivityResult by result
		    	// code.
		    	startActivityForResult(intent, 1);
			}
		});
	}
	
}
