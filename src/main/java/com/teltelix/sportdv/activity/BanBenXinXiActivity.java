/*
 * Shows the software upgrade screen, where pressing btn_version sends Const.getVersion and shows
 * the XML reply as a toast. The reply is walked with a pull parser. Each Function element starts a
 * new buffer, the text of its Cmd, Status and String children is appended to it, and the closing
 * Function tag shows the buffer.
 */
package com.teltelix.sportdv.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.NetworkGet;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

public class BanBenXinXiActivity extends BaseActivity {

	private Button btn_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ruanjianshengji);
		init();
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.ruanjianshengji));
	}

	public void init(){
		btn_version = (Button) findViewById(R.id.btn_version);
		btn_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetworkGet.netword(BanBenXinXiActivity.this,Const.getVersion, 
						new Success() {
					@Override
					public void run(String responseResult) {
						ByteArrayInputStream tInputStringStream = null;
						if(responseResult!=null && !responseResult.trim().equals(""))
						{
							tInputStringStream = new ByteArrayInputStream(responseResult.getBytes());
						}
						StringBuffer stringBuffer =null;
						XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例  
						try {  

							parser.setInput(tInputStringStream, "UTF-8");               //设置输入流 并指明编码方式  

							int eventType = parser.getEventType();  

							while (eventType != XmlPullParser.END_DOCUMENT) {  
								switch (eventType) {  
								case XmlPullParser.START_DOCUMENT:  
									break;  
								case XmlPullParser.START_TAG:  
									String name = parser.getName();  

									if("Function".equals(name)) {  
										stringBuffer= new StringBuffer();
									} 
									else if("Cmd".equals(name)){
										// nextText reads the element's text and leaves the parser
										// on its end tag, so the following next() call moves past
										// that element.
										String text1= parser.nextText();
										stringBuffer.append(" "+text1+" ");
									}
									else if("Status".equals(name)){
										String text1= parser.nextText();
										stringBuffer.append(" "+text1+" ");	
									}
									else if("String".equals(name)){  
										String text = parser.nextText();  
										stringBuffer.append(" "+text+" ");
									} 
									break;  
								case XmlPullParser.END_TAG:  
									String endName = parser.getName();  
									if ("Function".equals(endName)) {  
										// Each value is padded with a space on both sides and "aa"
										// is appended; for example, Cmd 3012, Status 0 and String
										// x give " 3012  0  x aa".
										Toast.makeText(getApplicationContext(),stringBuffer.toString()+"aa",Toast.LENGTH_SHORT).show();
									}
									break;  
								}  

								eventType = parser.next();  
							}  


						} catch (Exception e) {  
							// A parse failure is only logged, and no toast is shown for the
							// Function element being read when it happened.
							e.printStackTrace();  
						}   
					}
				});
			}
		});
	}
}
