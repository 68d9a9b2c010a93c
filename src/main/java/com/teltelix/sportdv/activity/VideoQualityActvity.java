/*
 * Lets the user pick one of three video resolutions and applies it on the device. The adapter
 * starts on the size stored in DeviceSingleton. Picking an entry calls updateVideoSize, which
 * sends a stop-recording request and then the new size index. The choice is kept only when the
 * reply's Status is a success and the device is not recording; an empty reply, a failed status or
 * a parse error puts the adapter back on mSelectItem and shows a toast.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.ListView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.adapter.SingleChoicAdapter;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class VideoQualityActvity extends BaseActivity {

	private List<String> list;
	private ListView listView;
	private SingleChoicAdapter<String> adapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Last confirmed index, set from DeviceSingleton.movie_size in onCreate and restored into the
	 * adapter whenever a change fails.
	 */
	private int mSelectItem = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectItem = DeviceSingleton.getSingleton().movie_size;
		setContentView(R.layout.activity_video_size);
        init();
        setTitleBarBack();
        setTitleBarTitle(getResources().getString(R.string.video_quality));
		
	}
	
	public void init(){
		listView = (ListView) findViewById(R.id.listView);		
        list = new ArrayList<String>();    
        // The list index is what gets sent to the device, so 1080p is 0, 720p is 1 and 480p is 2.
        list.add(getResources().getString(R.string.videosize_1080p));
        list.add(getResources().getString(R.string.videosize_720p));
        list.add(getResources().getString(R.string.videosize_480p));
        adapter = new SingleChoicAdapter<String>(this,list,R.drawable.selector_checkbox,mSelectItem);
        mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCancelable(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		adapter.addSelectItemCallBack(new SingleChoicAdapter.UpdateSelectItemCallBack() {

			//点击更新
			@Override
			public void updateSelectItem(int selectItem) {
				updateVideoSize(selectItem);	
				
			}
		});
	}
	
	/**
	 * Returns the adapter's current selection, which may be an index the device has not confirmed
	 * yet.
	 */
	public int getSelectItem(){
		return adapter.getSelectItem();
	}
	
	public void updateVideoSize(final int value){
		//改变视频质量失败时,恢复原来选中的分辨率
		
		mProgressDialog.show();
		/** 停止录像 */
		NetworkGet.stopRecording(new Success() {
			
			@Override
			public void run(String result) {
							
			}
		});
	
		
		// Sent right after the stop request, without waiting for its reply; the index is appended
		// to the command, so choosing 720p appends 1.
		NetworkGet.netword(this, Const.setVideoSize + value, new Success() {
			
			@Override
			public void run(String result) {
				mProgressDialog.hide();
				// No reply counts as failure, and the last confirmed choice is restored.
				if(TextUtils.isEmpty(result)){
					adapter.setmSelectItem(mSelectItem);
					Toast.makeText(VideoQualityActvity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
				}else{
					ByteArrayInputStream tInputStringStream = new ByteArrayInputStream( result.getBytes());
					XmlPullParser parser = Xml.newPullParser(); 
			        try { 
			            parser.setInput(tInputStringStream, "UTF-8"); 
			            int eventType = parser.getEventType();  

			            while (eventType != XmlPullParser.END_DOCUMENT) { 
			                switch (eventType) { 
			                case XmlPullParser.START_DOCUMENT:
			                	
			                    break; 

			                case XmlPullParser.START_TAG: 

			                    String tagName = parser.getName(); 
			                    // Only the Status tag decides the outcome; a reply without one
			                    // just hides the dialog and changes nothing else.
			                    if ("Status".equals(tagName)) {              	 
			              		 String status = parser.nextText();
			              		 // Success also needs the device to be idle when the reply
			              		 // arrives; movie_size is then updated, so the next opening of
			              		 // this screen starts on the new size.
			              		 if(!DeviceSingleton.getSingleton().isRecording && status.equals(Const.Success)){
			              			 mSelectItem = value;
				              		 //不在录像状态且设置成功时才更新选中的分辨率
				                     adapter.notifyDataSetChanged();
				                     DeviceSingleton.getSingleton().movie_size = value;
			              			 //修改视频分辨率成功后重新开启自动录像功能
				                     CarDvApplication.getInstance().autoStartRecording.startAutoRecord();
				              	}else{
				              		adapter.setmSelectItem(mSelectItem);
				              		Toast.makeText(VideoQualityActvity.this, 
				              				getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
				              	}
			              	 }

			                    break; 

			                case XmlPullParser.END_TAG: 

			                    break; 

			                default: 

			                    break; 

			                } 

			                eventType = parser.next();  
			            } 


			        } 

			        catch (Exception e) { 

			            e.printStackTrace();  
			            // A parse error also reverts the selection and shows the failure toast.
			            adapter.setmSelectItem(mSelectItem);
			            Toast.makeText(VideoQualityActvity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
			        }
				}
			}
		});
	}
	
}
