/*
 * Entry screen for local files with two rows: one opens LocalVideoThumbNailActivity and the other
 * opens LocalPhotoThumbNailActivity, and neither returns a result here.
 */
package com.teltelix.sportdv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;

public class LocalResourceSelectActivity extends BaseActivity {
	LinearLayout local_video, local_photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so whatever it changes on these Resources is in place when
		// the layout and title strings are read.
		CarDvApplication.UpdateLanguage(getResources());
		setContentView(R.layout.activity_local_res_select);
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.local_files));
		init();
	}
	
	private void init(){
		local_video = (LinearLayout)findViewById(R.id.local_video);
		local_video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LocalResourceSelectActivity.this, LocalVideoThumbNailActivity.class));
			}
		});
		local_photo = (LinearLayout)findViewById(R.id.local_photo);
		local_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LocalResourceSelectActivity.this, LocalPhotoThumbNailActivity.class));
			}
		});
	}

}
