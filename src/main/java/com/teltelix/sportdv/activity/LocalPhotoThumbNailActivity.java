/*
 * Lists the .jpg and .JPG files in Const.ALBUM_PATH as a grid. Each file gets a date string parsed
 * from its name and a section number that it shares with every file of the same date. Tapping a
 * cell opens LocalPhotoViewActivity for that file with request code 1. When that screen returns
 * result code 1 with a file name, the matching entry is removed and result 2 with "collect_change"
 * is passed on to this activity's caller. A directory that is empty or cannot be listed shows the
 * empty view instead.
 */
package com.teltelix.sportdv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.LocalPhotoGridAdapter;
import com.teltelix.sportdv.entity.Photo;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.YMComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class LocalPhotoThumbNailActivity extends BaseActivity {

	private GridView mGridView;
	private LinearLayout lEmpty;
	private List<Photo> imgList;
	private LocalPhotoGridAdapter mAdapter;
	private Map<String,Integer> sectionMap = new HashMap<String,Integer>();
	/**
	 * Static, so numbering carries on across instances of this activity in the same process, while
	 * sectionMap starts empty for each instance.
	 */
	private static int section = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localpic);
		
		init();
		loadData();

		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.shoucang));
	}

	/**
	 * Builds the image date "year/month/day" from the image file name,
	 * falling back to 1970/1/1 when the name is empty or too short.
	 */
	private String getImgDate(String imgName) {
		String sYear, sMon, sDay;
		if (TextUtils.isEmpty(imgName)) {
			sYear = "1970";
			sMon = "1";
			sDay = "1";
		} else {
			sDay = "1";
			try {
				// Characters 0-3 become the year, 5-6 the month and 7-8 the day, so
				// "2019_0312_x.JPG" gives "2019/03/12".
				sYear = imgName.substring(0, 4);
				sMon = imgName.substring(5, 7);
				sDay = imgName.substring(7, 9);
			} catch (Exception e) {
				// A name shorter than 9 characters throws in the block above; sDay is assigned
				// last there, so it is still "1" when this fallback applies.
				sYear = "1970";
				sMon = "1";
			}
		}
		return sYear + "/" + sMon + "/" + sDay;
	}
	
	private void init() {
		lEmpty = (LinearLayout) findViewById(R.id.empty_view);
		lEmpty.setVisibility(View.GONE);
		mGridView = (GridView) findViewById(R.id.collect_cnt);
	}

	private void loadData() {

		imgList = new ArrayList<Photo>();
		File mDir = new File(Const.ALBUM_PATH);
		// list() returns null when the path is not a readable directory, and that case goes to the
		// empty view like an empty folder.
		String[] mImgList = mDir.list();
		if (mImgList != null && mImgList.length > 0) {
			int listSize = mImgList.length;
			for (int i = 0; i < listSize; i++) {
				String curImg = mImgList[i];
				if (curImg == null) {
					continue;
				}
				if (curImg.endsWith(".JPG") || curImg.endsWith(".jpg")) {
					Photo photo = new Photo();
					photo.setName(curImg);
					String curDate = getImgDate(curImg);
					photo.setDate(curDate);
					imgList.add(photo);
				}
			}
			// Sections are numbered in the order dates appear after this sort, and a date seen
			// earlier reuses its number even when its entries are not adjacent.
			Collections.sort(imgList, new YMComparator());
			ListIterator<Photo> iter = imgList.listIterator();
			while(iter.hasNext()){
				Photo photoItem = iter.next();
				String ym = photoItem.getDate();
				if(!sectionMap.containsKey(ym)){
					photoItem.setSection(section);
					sectionMap.put(ym, section);
					section++;
				}else{
					photoItem.setSection(sectionMap.get(ym));
				}
			}
			
			mAdapter = new LocalPhotoGridAdapter(this, imgList);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Photo photo = (Photo) mAdapter.getItem(position);
					Intent i = new Intent();
					i.setClass(LocalPhotoThumbNailActivity.this, LocalPhotoViewActivity.class);
					// The path is built by plain concatenation, so it names the file only if
					// ALBUM_PATH ends with a separator.
					String imgPath = Const.ALBUM_PATH + photo.getName();
					Bundle bundle = new Bundle();
					bundle.putString(LocalPhotoViewActivity.PHOTO_PATH, imgPath);
					i.putExtras(bundle);
					startActivityForResult(i, 1);
				}
			});
		} else {
			lEmpty.setVisibility(View.VISIBLE);
		}

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 is what LocalPhotoViewActivity sets after deleting its file, with the bare
		// file name under PHOTO_NAME.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String imgName = bundle.getString(LocalPhotoViewActivity.PHOTO_NAME);
				if (imgName != null) {
					for (int i = 0; i < imgList.size(); i++) {
						// Only the first entry with that name is removed.
						if (imgName.equals(imgList.get(i).getName())) {
							imgList.remove(i);
							mAdapter.notifyDataSetChanged();
							if (imgList.size() == 0) {
								lEmpty.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				}
			}
			Intent i = new Intent();
			Bundle b = new Bundle();
			// Set whenever a deletion result arrives, even if no entry matched, so the caller can
			// refresh its own view.
			b.putBoolean("collect_change", true);
			i.putExtras(b);
			setResult(2, i);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
