/*
 * Shows the camera's SD card usage and offers to format the card. When the device is not
 * recording, init sends three device requests. The free-space reply adds to totalSpace and
 * refreshes the available label, total label and usage bars. The photo-capacity reply fills
 * tv_desAll. The max-record-time reply fills tv_despAll, hides the progress dialog and makes the
 * format button clickable. Photo and video counts arrive as intent extras, and loadResSize can
 * raise them from the file list. Formatting goes through a confirmation dialog into formatRequest,
 * which checks recording again before sending the command and finishes the screen on success.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.ToastUtils;
import com.teltelix.sportdv.utils.XmlParserModel;
import com.teltelix.sportdv.view.CustomerDialog;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;

import org.xmlpull.v1.XmlPullParser;

/**
 * The fields below are written by network callbacks and read by showSDCardTotalSize, so what the
 * screen shows depends on which replies have already arrived.
 */
public class StorageCapacityActivity extends BaseActivity {
	
	private TextView tv_size;
	private TextView tv_des;
	private TextView tv_desp;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Sum of every parsed free-space value plus, in loadResSize, the listed file sizes; it is the
	 * denominator for both usage bars.
	 */
	private double totalSpace;
	private TextView tv_desAll;
	private TextView tv_despAll;
	private ImageView pictureBiliView;
	private ImageView videoBiliView;
	/**
	 * Summed only from SIZE entries in loadResSize; otherwise it stays 0, which keeps the video
	 * bar at zero width.
	 */
	private double videoTotalSize;
	private double pictureTotalSize;
	private Button formatButton;
	/**
	 * Start from the intent extras and are only ever increased, by loadResSize; the photo count
	 * also decides the one-pixel minimum picture bar.
	 */
	private int mVideoNum;
	private int mPhototNum;
	private TextView tv_sizeAll;

	/**
	 * 0 selects the hard-coded English texts; any other stored value uses the string resources.
	 */
	private Integer languge = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_capacity);
        // Both extras are expected in the launching intent; if there are no extras at all,
        // getExtras returns null and this line throws, while a missing key just reads as 0.
        mPhototNum = getIntent().getExtras().getInt("photo_num");
        mVideoNum = getIntent().getExtras().getInt("video_num");
        init();
        setTitleBarBack();
        setTitleBarTitle(getResources().getString(R.string.storage_title));
    }
    
    public void init(){
        // Read before any label is filled, since every text below branches on it; the default 0
        // gives English.
        languge = (Integer) SPUtil.get(this, SettingKey.device_luaguage, 0);
    	tv_size = (TextView) findViewById(R.id.tv_size);
    	tv_desAll = (TextView) findViewById(R.id.tv_desAll);
    	tv_despAll = (TextView) findViewById(R.id.tv_despAll);
    	tv_des = (TextView) findViewById(R.id.tv_des);
    	tv_desp = (TextView) findViewById(R.id.tv_desp);
    	tv_sizeAll = (TextView) findViewById(R.id.tv_sizeAll);
    	pictureBiliView = (ImageView) findViewById(R.id.ig_chucunkongjian);
    	videoBiliView = (ImageView) findViewById(R.id.ig_shipingkongjian);
    	mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
		mProgressDialog.setCancelable(false);
		formatButton = (Button) findViewById(R.id.formatt_button);
		// Starts unclickable; in the recording branch setOnClickListener makes it clickable again,
		// so a tap there only repeats the stop-recording toast.
		formatButton.setClickable(false);
		// While the device records, no requests are sent and the progress dialog is never shown,
		// so none of the size labels are filled.
		if(DeviceSingleton.getSingleton().isRecording()){
			ToastUtils.show(StorageCapacityActivity.this, "请先停止录像");
			formatButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtils.show(StorageCapacityActivity.this, "请先停止录像");					
				}
			});
		}else{
			formatButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					formatBtnClick();
				}
			});
			// setOnClickListener made the button clickable again; it waits for the replies.
			formatButton.setClickable(false);
			// The dialog is not cancelable and only the max-record-time callback hides it, not the
			// other two replies.
			mProgressDialog.show();
			if (languge == 0){
				// Counts come straight from the intent extras, e.g. 3 photos gives "Current 3
				// pictures".
				tv_des.setText("Current " +mPhototNum +" pictures");
				tv_desp.setText("Current "+mVideoNum+" videos");
			} else {
				tv_des.setText(getResources().getString(R.string.current_photo) +mPhototNum 
						+ getResources().getString(R.string.photo_unit));
				tv_desp.setText(getResources().getString(R.string.current_video) + mVideoNum 
						+ getResources().getString(R.string.video_unit));
			}
			// Free-space reply: each Function element yields one number, which is added to
			// totalSpace, shown as the available size, and then drawn into the total label and
			// bars.
			NetworkGet.netword(this, Const.get_fdisk_free_space, new Success() {
				
				@Override
				public void run(String result) {
					ByteArrayInputStream tInputStringStream = null;
					
					// For an empty or blank reply the stream stays null and is still passed to
					// setInput; any exception while parsing is only printed and the labels stay as
					// they were.
					if (result != null && !result.trim().equals("")) {
					 tInputStringStream = new ByteArrayInputStream(result.getBytes());
					}
					XmlPullParser parser = Xml.newPullParser(); 
			        try 
			        { 
			            parser.setInput(tInputStringStream, "UTF-8");
			            int eventType = parser.getEventType();  
				 		StringBuffer stringBuffer = null;
				 		// Declared outside the loop, so a Value read in one Function element is
				 		// reused by a later Function that has none.
				 		String value = null;
			            while (eventType != XmlPullParser.END_DOCUMENT) {
			                switch (eventType) {
			                case XmlPullParser.START_DOCUMENT:


			                    break;
			                case XmlPullParser.START_TAG:
			                    String tagName = parser.getName();
			                    if ("Function".equals(tagName)) {
			                   	 stringBuffer = new StringBuffer();
			                   	
			                   	}
			                   	 
			                   	else if ("Cmd".equals(tagName)) {
			                   		 parser.nextText();
			                   		 
			                   	}else if ("Status".equals(tagName)) {
			              		 parser.nextText();}
			                   	 
			                   	else if ("Value".equals(tagName)) {
			              		  value = parser.nextText();

			                   	 }

			                    break;
			                case XmlPullParser.END_TAG:
			                    tagName = parser.getName();
			                    if ("Function".equals(tagName)) {
			               		 // A Function with no Value counts as 0 bytes; a non-numeric Value
			               		 // makes parseDouble throw, which ends parsing in the catch.
			               		 if(value == null){
			               		 value = "0";
			               		 }
			            		double freeSpace = Double.parseDouble(value);
			            		// Adds instead of assigning, so several Function elements, or this
			            		// reply plus loadResSize, accumulate.
			            		totalSpace +=freeSpace;
			            		
			            		// E.g. 2147483648 gives "2.0G", shown as "Available2.0G" in
			            		// English.
			            		String freeStr = formatSpace(freeSpace);
			            		if (languge == 0){
									tv_size.setText("Available" + freeStr);
								} else {
									tv_size.setText(getResources().getString(R.string.available) + freeStr);
								}
			            		// Runs after each Function closes, so the total label and bars
			            		// reflect totalSpace as it stands at that moment.
			            		showSDCardTotalSize();
			               	 }
			                    break;
			                default:
			                    break;
			                }
			                eventType = parser.next();
			            }
			        } 
			        catch (Exception e) { 
			            e.printStackTrace();  
			        }	
				}
			});
			
			// Photo-capacity reply: every Value inside a Function is appended with a space on each
			// side, so Value 120 gives "Can store up to 120 pictures".
			NetworkGet.netword(this, Const.captureNumber, new Success() {
				
				@Override
				public void run(String result) {
					ByteArrayInputStream tInputStringStream = null;
					if (result != null && !result.trim().equals("")) {
					 tInputStringStream = new ByteArrayInputStream(result.getBytes());
					}
					XmlPullParser parser = Xml.newPullParser(); 
			        try 
			        { 
			            parser.setInput(tInputStringStream, "UTF-8");
			            int eventType = parser.getEventType();  
				 		StringBuffer stringBuffer = null;
			            while (eventType != XmlPullParser.END_DOCUMENT) {
			                switch (eventType) {
			                case XmlPullParser.START_DOCUMENT:

			                    break;
			                case XmlPullParser.START_TAG:
			                    String tagName = parser.getName();
			                    if ("Function".equals(tagName)) {
			                   	 // A fresh buffer for each Function; a Value outside any Function
			                   	 // finds it null, and parsing stops in the catch.
			                   	 stringBuffer = new StringBuffer();
			                   	 
			                   	}
			                   	 
			                   	else if ("Cmd".equals(tagName)) {
			                   		 parser.nextText();
			                   		 
			                   	}else if ("Status".equals(tagName)) {
			              		 parser.nextText();}
			                   	 
			                   	else if ("Value".equals(tagName)) {
			              		 String Value = parser.nextText();
			              		 // Several Value elements in one Function are all joined, e.g. 10
			              		 // and 20 give " 10  20 ".
			              		 stringBuffer.append(" "+Value+" ");
			               		 
			                   	}
			                    break;
			                case XmlPullParser.END_TAG:
			                    tagName = parser.getName();
			                    if ("Function".equals(tagName)) {
			                    	if (languge == 0){
										tv_desAll.setText("Can store up to" +stringBuffer.toString() + "pictures");
									} else {
										tv_desAll.setText(getResources().getString(R.string.most_storage) +stringBuffer.toString() +
												getResources().getString(R.string.photo_unit));
									}
			               	 }
			                
			                    break;
			                default:
			                    break;
			                }
			                eventType = parser.next();
			            }
			        } 
			        catch (Exception e) { 
			            e.printStackTrace();  
			        }						
				}
			});	
			
			// Max-record-time reply, labelled in minutes; this is the only callback that hides the
			// progress dialog, and it does so before parsing, even for an empty reply.
			NetworkGet.netword(this, Const.Movie_max_record_time, new Success() {
				
				@Override
				public void run(String result) {
					mProgressDialog.hide();
					ByteArrayInputStream tInputStringStream = null;
					if (result != null && !result.trim().equals("")) {
					 tInputStringStream = new ByteArrayInputStream(result.getBytes());
					}
					XmlPullParser parser = Xml.newPullParser(); 
			        try 
			        { 
			            parser.setInput(tInputStringStream, "UTF-8");
			            int eventType = parser.getEventType();  
				 		StringBuffer stringBuffer = null;
			            while (eventType != XmlPullParser.END_DOCUMENT) {
			                switch (eventType) {
			                case XmlPullParser.START_DOCUMENT:

			                    break;
			                case XmlPullParser.START_TAG:
			                    String tagName = parser.getName();
			                    if ("Function".equals(tagName)) {
			                   	 stringBuffer = new StringBuffer();
			                   	 
			                   	}
			                   	 
			                   	else if ("Cmd".equals(tagName)) {
			                   		 parser.nextText();
			                   		 
			                   	}else if ("Status".equals(tagName)) {
			              		 parser.nextText();}
			                   	 
			                   	else if ("Value".equals(tagName)) {
			              		 String Value = parser.nextText();
			              		 stringBuffer.append(" "+Value+" ");
			               		 
			                   	}
			                    break;
			                case XmlPullParser.END_TAG:
			                    tagName = parser.getName();
			                    if ("Function".equals(tagName)) {
			                    	if (languge == 0){
										tv_despAll.setText("Can store up to"+stringBuffer.toString() + "minutes");
									} else {
										tv_despAll.setText(getResources().getString(R.string.most_storage) + stringBuffer.toString() + 
												getResources().getString(R.string.minite));
									}
				               	 // The format button becomes usable only once a Function element
				               	 // of this reply closes; if the reply never parses that far, the
				               	 // button stays unclickable.
				               	 formatButton.setClickable(true);
			               	 }
			                
			                    break;
			                default:
			                    break;
			                }
			                eventType = parser.next();
			            }
			        } 
			        
			        catch (Exception e) { 
			            e.printStackTrace();  
			        }										
				}
			});
		}		
	}
    /*取得 以获得SD卡存储图片和 视频的大小*/
	private void loadResSize()
	{
		
		// Lists the card's files. The callback first restarts auto-recording and hides the dialog.
		// If the device is then recording, it shows a toast and finishes instead of parsing.
		NetworkGet.netword(this, Const.chakanSD_file_url, new Success() {

			@Override
			public void run(String result)
			{		
				CarDvApplication.getInstance().autoStartRecording.startAutoRecord();
				mProgressDialog.hide();
				if(DeviceSingleton.getSingleton().isRecording){
					Toast.makeText(StorageCapacityActivity.this,
							getResources().getString(R.string.operation_sep),
							Toast.LENGTH_SHORT).show();
					finish();
				}else{
					if (result != null && !result.trim().equals("")) {
						ByteArrayInputStream tInputStringStream = new ByteArrayInputStream( result.getBytes());
						XmlPullParser parser = Xml.newPullParser(); 
				        try 
				        { 
				            parser.setInput(tInputStringStream, "UTF-8"); 
				            int eventType = parser.getEventType();  
				            boolean isVideo = true;
				            while (eventType != XmlPullParser.END_DOCUMENT) { 
				                switch (eventType) { 
				                case XmlPullParser.START_DOCUMENT:
				                	
				                    break; 
				                case XmlPullParser.START_TAG: 
				                    String tagName = parser.getName(); 
				                    if ("NAME".equals(tagName)) 
				                    { 
				                    	String names = parser.nextText();
				                    	if(names != null){
					                    	if(names.contains(".MOV")){
					                    		// Takes the name up to its first dot and checks the
					                    		// last character: "A001.MOV" counts as a video,
					                    		// "A001V.MOV" does not.
					                    		String split = names.split("\\.")[0];
					                    		String substring = split.substring(split.length() - 1);
					                            if(!substring.equals("V")){
					                            	mVideoNum ++;								
												}
					                    	}else if(names.contains(".JPG")){
					                    		// Any name containing .JPG counts as a photo; both
					                    		// counts add to the values that came from the
					                    		// intent.
					                    		mPhototNum++;
					                    	}	
				                    	}			    				                     
				                    }
				                    else if ("SIZE".equals(tagName)) 
				                    { 
				                    	String value = parser.nextText();
				                    	// SIZE must be numeric; otherwise parseDouble throws and
				                    	// the labels below are not updated.
				                    	double size = Double.parseDouble(value);
				                    	if(isVideo){
				                    		videoTotalSize += size;
				                    	}else{
				                    		pictureTotalSize += size;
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
				            
				            // Always uses the string resources, unlike init, which picks the
				            // English texts when languge is 0.
				            tv_des.setText(getResources().getString(R.string.current_photo) + mPhototNum +
									 getResources().getString(R.string.photo_unit));
							tv_desp.setText(getResources().getString(R.string.current_video) + mVideoNum +
									getResources().getString(R.string.video_unit));
				            // File sizes join totalSpace, so each bar shows that type's share of
				            // free space plus the listed files.
				            totalSpace += videoTotalSize + pictureTotalSize; 
				            
				            showSDCardTotalSize();
				        } 
				        catch (Exception e) { 
				            e.printStackTrace();  
				        }
					}	
				}
			}
		});
	}

	/**
	 * Rewrites the total label and resizes both usage bars from totalSpace, pictureTotalSize and
	 * videoTotalSize; it is called after every parsed free-space Function and at the end of
	 * loadResSize.
	 */
	private void showSDCardTotalSize() {
		
		String totalStr = formatSpace(totalSpace);
		if (languge == 0){
			tv_sizeAll.setText("(All"+ totalStr + ")");
		} else {
			tv_sizeAll.setText("(共"+ totalStr + ")");
		}
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		//图片占用空间比例条宽度，无图片时不显示
		RelativeLayout.LayoutParams pictureBillParams = (RelativeLayout.LayoutParams) pictureBiliView.getLayoutParams();
		// Bar width is the screen width times the picture share, e.g. 1080 px with 2 GB of 8 GB
		// gives 270; with totalSpace 0 the ratio is NaN and the int cast gives 0.
		int pWidth = (int) (screenWidth *(pictureTotalSize/totalSpace));
		//0时，如果有图片，则显示最小宽度像素
		if (pWidth == 0 && mPhototNum > 0){
			pWidth = 1;
		}
		pictureBillParams.width = pWidth;
		
		//视频占用空间比例条宽度
		RelativeLayout.LayoutParams videoBillParams = (RelativeLayout.LayoutParams) videoBiliView.getLayoutParams();
		int vWidth = (int) (screenWidth *(videoTotalSize/totalSpace));
		if (vWidth == 0 && mVideoNum > 0){
		}
		// Same ratio for videos, e.g. 1080 px with half the total gives 540.
		videoBillParams.width = (int) (screenWidth *(videoTotalSize/totalSpace));
		
		// setLayoutParams requests a new layout, so the changed widths only take effect through
		// these calls.
		pictureBiliView.setLayoutParams(pictureBillParams);
		videoBiliView.setLayoutParams(videoBillParams);
	}
	
	/**
	 * Treats space as bytes and picks a unit by dividing by 1024. Above 1024 MB it shows GB with
	 * one decimal, e.g. 3221225472 gives "3.0G". Above 1024 KB it shows whole MB, e.g. 314572800
	 * gives "300M". Otherwise it shows raw KB, so 500 gives "0.48828125kb". Zero or negative
	 * returns null.
	 */
	private String formatSpace(double space){
		String resultString = null;
		
		if(space > 0){
			double kb = space/1024;
			if(kb >1024){
				double mb = space/1048576;
				if(mb>1024){
					double gb = space/1073741824;
					resultString = new DecimalFormat("#.0").format(gb) + "G";// 容量最终是一个小数GB
				}else{
					// The cast truncates, so 10.9 MB shows as "10M".
					resultString = (int)mb + "M";
				}			
			}else{
				resultString = (kb) + "kb";
			}
		}
	
		
		return resultString;
	}
	
	/**
	 * Only the positive button leads on to formatRequest; the negative handler adds nothing of its
	 * own.
	 */
	private void formatBtnClick(){
		new CustomerDialog(this).builder().setTitle(getResources().getString(R.string.tip))
				.setMsg(getResources().getString(R.string.confrim_format))
				.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}).setPositiveButton(getResources().getString(R.string.conform), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						formatRequest();
					}
				}).show();
	}
	
	private void formatRequest(){		
		// Recording state is checked again at confirm time; while it is on, no format command is
		// sent.
		if(DeviceSingleton.getSingleton().isRecording()){
			ToastUtils.show(StorageCapacityActivity.this, "请先停止录像");
		}else{
			mProgressDialog.show();
			// If the reply does not parse as a success, the dialog is only hidden and the screen
			// stays open. On success it shows a toast, restarts auto-recording, sets isAfterFormat
			// and finishes.
			NetworkGet.netword(this, Const.format, new Success() {
				
				@Override
				public void run(String result) {
					mProgressDialog.hide();
					// If the device reports recording when the reply arrives, the reply is not
					// parsed at all.
					if(DeviceSingleton.getSingleton().isRecording){
						Toast.makeText(StorageCapacityActivity.this,
								getResources().getString(R.string.operation_sep),
								Toast.LENGTH_SHORT).show();
					}else{
						XmlParserModel model = new XmlParserModel(result);
						if (model.isResult()) {
							Toast.makeText(StorageCapacityActivity.this, 
									getResources().getString(R.string.format_success), 
									Toast.LENGTH_SHORT).show();
							CarDvApplication.getInstance().autoStartRecording.startAutoRecord();
							/** 格式化后告诉需要SD卡信息需要更新**/
							DeviceSingleton.getSingleton().isAfterFormat = true;
							finish();
						}
					}
				}
				
			});
		}
	}
}
