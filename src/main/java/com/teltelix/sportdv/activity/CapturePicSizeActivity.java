/*
 * Lets the user pick the camera's photo size from six options and sends the choice to the device.
 * The current index comes from DeviceSingleton.capture_size and drives the SingleChoicAdapter. A
 * tap reaches updateCaptureSize through the adapter's callback. The new index is committed locally
 * and in the singleton only after a successful reply while the device is not recording, and then
 * auto recording is restarted.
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

public class CapturePicSizeActivity extends BaseActivity {
	private  List<String> list;
	private  ListView listView;
	private  SingleChoicAdapter<String> adapter;
	private ProgressDialog mProgressDialog;
	private int mSelectItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectItem = DeviceSingleton.getSingleton().capture_size;
		setContentView(R.layout.activity_capture_size);
		init();
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.take_picture_size));
	}

	public void init(){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCancelable(false);
		listView = (ListView) findViewById(R.id.listView);
		// The list order defines the index sent to the device, from 0 for photo_size_12m down to 5
		// for photo_size_2m.
		list=new ArrayList<String>();
		list.add(getResources().getString(R.string.photo_size_12m));
		list.add(getResources().getString(R.string.photo_size_10m));
		list.add(getResources().getString(R.string.photo_size_8m));
		list.add(getResources().getString(R.string.photo_size_5m));
		list.add(getResources().getString(R.string.photo_size_3m));
		list.add(getResources().getString(R.string.photo_size_2m));


		adapter=new SingleChoicAdapter<String>(this, list,R.drawable.selector_checkbox, mSelectItem);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {
			@Override
			public void updateSelectItem(int position) {
				updateCaptureSize(position);
			}
		});


	}

	public int getSelectItem()
	{
		return adapter.getSelectItem();
	}

	/**
	 * The index is appended to Const.captrueSize, so tapping the third row sends captrueSize
	 * followed by "2". A running recording is asked to stop first, but the size request goes out
	 * without waiting for that reply.
	 */
	public void updateCaptureSize(final int  size) {
		mProgressDialog.show();
		if (DeviceSingleton.getSingleton().isRecording()) {
			NetworkGet
			.stopRecording(new Success() {
				@Override
				public void run(String responseResult) {

				}
			});
		}
		NetworkGet.netword(this,Const.captrueSize+size,new Success() {
			@Override
			public void run(String responseResult) {
				mProgressDialog.dismiss();

				XmlParserModel xmlModel= new XmlParserModel(responseResult);
				if(xmlModel.isResult()&&!DeviceSingleton.getSingleton().isRecording){
					mSelectItem = size;
					adapter.notifyDataSetChanged();
					DeviceSingleton.getSingleton().capture_size = size;
					CarDvApplication.getInstance().autoStartRecording.startAutoRecord();
				}else{
					// On failure the adapter is reset to the last committed index, for example
					// back to 0 if the 12m size was active, so the list does not keep showing the
					// rejected choice.
					adapter.setmSelectItem(mSelectItem);
					Toast.makeText(CapturePicSizeActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();

				}

			}


		});

	}
}
