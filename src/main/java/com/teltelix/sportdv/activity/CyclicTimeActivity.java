/*
 * Lets the user pick the device's loop-recording length from three options. The row first shown as
 * selected comes from the 1-based DeviceSingleton.cricle_time. Tapping a different row calls
 * updateCyclicTime. That stops any running recording, then sends Const.cyclicRecord with the
 * 1-based choice. On a good reply it stores the new value and restarts automatic recording. On a
 * failed reply it puts the adapter's highlight back on the last confirmed row.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.SingleChoicAdapter;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.XmlParserModel;

import java.util.ArrayList;
import java.util.List;

public class CyclicTimeActivity extends BaseActivity {
	private ListView listView;
	private List<String> list;
	private SingleChoicAdapter<String> adapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Index of the last confirmed option, 0..2. It stays -1 only until onCreate sets it, and it
	 * changes only after the device accepts a new value.
	 */
	private int mSelectItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts the stored 1-based time to a row index, so a cricle_time of 2 selects row 1.
		// This must come before init, because the adapter is built with this index.
		mSelectItem = DeviceSingleton.getSingleton().cricle_time - 1;
		setContentView(R.layout.activity_cyclic_time);
		init();
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.cyclic_time));
	}

	public void init() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources()
				.getString(R.string.wait_along));
		// Not cancelable, so the dialog blocks input until the request callback dismisses it.
		mProgressDialog.setCancelable(false);
		listView = (ListView) findViewById(R.id.listView);

		// Row order must match the 1-based codes sent to the device: row 0 is sent as 1, row 1 as
		// 2, row 2 as 3.
		list = new ArrayList<String>();
		list.add(getResources().getString(R.string.cyclictime_3m));
		list.add(getResources().getString(R.string.cyclictime_5m));
		list.add(getResources().getString(R.string.cyclictime_10m));
		adapter = new SingleChoicAdapter<String>(this, list,
				R.drawable.selector_checkbox, mSelectItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {

			@Override
			public void updateSelectItem(int position) {
				// Tapping the row that is already confirmed sends nothing.
				if(mSelectItem != position){
					updateCyclicTime(position);
				}
			}
		});
	}

	public int getSelectItem() {
		return adapter.getSelectItem();
	}
	
	/**
	 * For position 2, the request path is Const.cyclicRecord followed by "3". The stored
	 * cricle_time then becomes 3.
	 */
	public void updateCyclicTime(final int position) {
		mProgressDialog.show();
		if(DeviceSingleton.getSingleton().isRecording()){
			// The stop request is fired without waiting for its reply. The settings request below
			// goes out right away.
			NetworkGet.stopRecording(new Success() {
				@Override
				public void run(String response) {
				}
			});
		}
		NetworkGet.netword(CyclicTimeActivity.this, Const.cyclicRecord + (position + 1), new Success() {
			@Override
			public void run(String response) {
				mProgressDialog.dismiss();
				XmlParserModel xmlModel = new XmlParserModel(response);
				// Success needs both a positive parsed result and recording to be off. If the
				// device is still recording, the change is treated as failed.
				if (xmlModel.isResult() && !DeviceSingleton.getSingleton().isRecording) {
					mSelectItem = position;
					adapter.notifyDataSetChanged();
					DeviceSingleton.getSingleton().cricle_time = position + 1;
					// Automatic recording restarts, so recording resumes with the new length.
					CarDvApplication.getInstance().autoStartRecording.startAutoRecord();
				} else {
					// Resets the adapter's highlight to the last confirmed row, which undoes the
					// tap the user just made.
					adapter.setmSelectItem(mSelectItem);
					Toast.makeText(CyclicTimeActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
