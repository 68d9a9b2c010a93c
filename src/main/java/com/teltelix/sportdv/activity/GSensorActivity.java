/*
 * Lets the user switch one on/off camera setting, the movie G-sensor or park detection depending
 * on the "parkDetection" intent extra, from a two-row single-choice list. onCreate reads the
 * current value from DeviceSingleton and init hands it to the adapter. Choosing a different row
 * sends a request whose URL ends in the row index. Only a successful reply, while the device is
 * not recording, writes the new value back to mSelectItem and DeviceSingleton; any other reply
 * restores the adapter's previous selection.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.SingleChoicAdapter;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.XmlParserModel;

import java.util.ArrayList;
import java.util.List;

public class GSensorActivity extends BaseActivity {
	private ListView listView;
	private SingleChoicAdapter<String> adapter;
	private List<String> list;
	private ProgressDialog mProgressDialog;
	private boolean isPark_detection;

	/**
	 * Last value confirmed by the device; it is -1 only until onCreate copies the stored setting
	 * in.
	 */
	private int mSelectItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPark_detection = getIntent().getBooleanExtra("parkDetection", false);
		int titleBar;
		if(isPark_detection){
			mSelectItem = DeviceSingleton.getSingleton().park_detection;
			titleBar = R.string.park_detection;
		}else{
			mSelectItem = DeviceSingleton.getSingleton().movie_gsensor;
			titleBar = R.string.sensitivity;
		}
		
		setContentView(R.layout.activity_sensitivity);
		// init must run after mSelectItem is set, because the adapter is built with it as the
		// initially checked row.
		init();
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(titleBar));
		
	}

	public void init() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCancelable(false);
		
		listView = (ListView) findViewById(R.id.listView);
		list = new ArrayList<String>();
		// Row order is the level sent to the device: index 0 is off and index 1 is on.
		list.add(getResources().getString(R.string.sensitivity_off));
		list.add(getResources().getString(R.string.sensitivity_on));
		adapter = new SingleChoicAdapter<String>(GSensorActivity.this,list,R.drawable.selector_checkbox,mSelectItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {

            @Override
            public void updateSelectItem(int position) {
            	// Tapping the row that is already confirmed sends nothing.
            	if(mSelectItem!=position){
            		updateSensitivity(position);
            	}
            }
        });
	}

	public int getSelectItem() {
		return adapter.getSelectItem();
	}
	
	public void updateSensitivity(final int level){
		mProgressDialog.show();
		String urlString;
		if(isPark_detection){
			// The level is appended as text, so level 1 gives Const.parkDetection followed by "1".
			urlString = Const.parkDetection + level;
		}else{
			urlString = Const.movieGSensor + level;
		}
		NetworkGet.netword(this, urlString, new Success() {
			
			@Override
			public void run(String response) {
				mProgressDialog.hide();
				XmlParserModel xmlModel = new XmlParserModel(response);
				// Both a positive parsed result and a device that is not recording are needed;
				// otherwise the setting counts as unchanged.
				if(xmlModel.isResult() && !DeviceSingleton.getSingleton().isRecording){
					mSelectItem = level;
					if(isPark_detection){
						DeviceSingleton.getSingleton().park_detection = level;
					}else{
						DeviceSingleton.getSingleton().movie_gsensor = level;
					}
				}else{
					// Puts the check back on the last confirmed row rather than the one just
					// tapped.
					adapter.setmSelectItem(mSelectItem);
					Toast.makeText(GSensorActivity.this, 
							getResources().getString(R.string.modify_failed), 
							Toast.LENGTH_SHORT).show();
				}
				// Redraws in both branches so the check mark matches the outcome.
				adapter.notifyDataSetChanged();
			}
		});
	}
}
