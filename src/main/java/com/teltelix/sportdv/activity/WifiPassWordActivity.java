/*
 * Lets the user set a new Wi-Fi passphrase on the connected device. The save button in the title
 * bar checks the entry, sends the set-passphrase command through NetworkGet and, on a successful
 * reply, sends a reconnect command. After that second success the application is told to ignore
 * the socket dropping, and the user is sent to pick the Wi-Fi again. The network name comes in as
 * an intent extra and is passed on to that next screen.
 */
package com.teltelix.sportdv.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.DeviceSingleton;
import com.teltelix.sportdv.utils.NetworkGet;
import com.teltelix.sportdv.utils.XmlParserModel;

public class WifiPassWordActivity extends BaseActivity implements View.OnClickListener{
	
	private ProgressDialog mProgressDialog;
    private TextView rightTextView;
    private TextView wifiTextView;
    private EditText wifiPassEditText;
    private EditText wifiPassEditText2;
    /**
     * Name read from the launching intent, kept so reconnectWifi can hand it to
     * WifiSelectActivity.
     */
    private String wifiNameString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifipassword);
        setTitleBarBack();
        setTitleBarTitle(getResources().getString(R.string.wifi_change_password));
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.wait_along));
        // Not cancelable, so the user cannot dismiss it while a request is pending; only the
        // callbacks hide it.
        mProgressDialog.setCancelable(false);
        rightTextView = setRightText(getResources().getString(R.string.store_password));
        if (rightTextView != null) {
            rightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	String wifiPassword = wifiPassEditText.getText().toString();
                	// Both bounds are inclusive: 8 or 16 characters pass, while 7 or 17 show the
                	// wifi_too_long toast.
                	if (wifiPassword.length()>=8&&wifiPassword.length()<=16) {
                		// The match against the second field is checked only once the length is
                		// valid.
                		if (wifiPassword.equals(wifiPassEditText2.getText().toString())) {
                			updatePassword(wifiPassword);
						}else {
							Toast.makeText(WifiPassWordActivity.this, R.string.wifi_password_inconsistent, Toast.LENGTH_SHORT).show();
						}
 					} else {
						Toast.makeText(WifiPassWordActivity.this, R.string.wifi_too_long, Toast.LENGTH_SHORT).show();
					}
                }
            });
        }
        wifiTextView = (TextView)findViewById(R.id.wifi_name_modify);
        wifiPassEditText = (EditText)findViewById(R.id.modify_wifi_password);
        wifiPassEditText2 = (EditText)findViewById(R.id.wifi_password_again);
        // Same "wifiNameKey" extra key that reconnectWifi uses when it starts WifiSelectActivity.
        String wifiName = getIntent().getExtras().getString("wifiNameKey");
        Log.i("wifiName", wifiName);
        wifiNameString = wifiName;
        wifiTextView.setText(wifiName);
    }

	private void updatePassword(final String password) {
		mProgressDialog.show();
		// The password is appended as-is to the Const.setPassphrase command string.
		NetworkGet.netword(this, Const.setPassphrase+password , new Success() {
			
			@Override
			public void run(String returnString) {
				mProgressDialog.hide();
				// While the device singleton reports recording, the reply is not parsed and no
				// reconnect is sent.
				if (DeviceSingleton.getSingleton().isRecording) {
                    Toast.makeText(WifiPassWordActivity.this, getResources().getString(R.string.operation_sep), Toast.LENGTH_SHORT).show();
                } else {
                    XmlParserModel xmlParserModel = new XmlParserModel(returnString);
                    // A reply that does not parse as success only hides the dialog, with no
                    // message shown.
                    if (xmlParserModel.isResult()) {
						reconnectWifi();
                    }
                }
					
			}
		});
	}

	private void reconnectWifi() {
        // Second request, started only from updatePassword's success path.
        NetworkGet.netword(this, Const.reconnectWifi, new Success() {

            @Override
            public void run(String returnString) {
                mProgressDialog.hide();
                XmlParserModel xmlModel = new XmlParserModel(returnString);
                if (xmlModel.isResult()) {
	                    // Flag is set before leaving, as the device has just been told to
	                    // reconnect its Wi-Fi.
	                    CarDvApplication.getInstance().setIgnoreDisconnectSocket(true);
	                    wifiPassEditText.setText("");
	                    wifiPassEditText2.setText("");
	                    
                		Toast.makeText(WifiPassWordActivity.this, "请重新连接wifi", Toast.LENGTH_SHORT).show();
						// If the app can connect to Wi-Fi itself, the selection screen opens with
						// the same name; otherwise the application picks the screen.
						if (CarDvApplication.getInstance().canConnectWifiByApk()) {
							Intent intent = new Intent(WifiPassWordActivity.this, WifiSelectActivity.class);
							intent.putExtra("wifiNameKey", wifiNameString);
							startActivity(intent);	
						} else {
							CarDvApplication.getInstance().selectWifiActivity();
						}     
						
	            }
            }
         });
    }

	/**
	 * Left empty; the save button uses its own listener set in onCreate.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
