/*
 * Activity that takes an activation code and registers it with the server as soon as the typed
 * length reaches the required count: 4 characters, or 8 when VersionInfo reports that particular
 * version. registCarDv builds a signed request and posts it through PostNetWork. On result_code
 * "1" it stores the returned hdid and a registered flag in the default SharedPreferences, locks
 * the input and loads advertisements behind a progress dialog. Any other code shows the server
 * message with an error image. An empty or unparsable response clears the field. The bnt_xz button
 * hands control to the application's Wi-Fi selection and finishes this screen.
 */
package com.teltelix.sportdv.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.cont.Connect;
import com.teltelix.sportdv.myinterface.Success;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.PostNetWork;
import com.teltelix.sportdv.utils.Tools;
import com.teltelix.sportdv.utils.VersionInfo;
import com.teltelix.sportdv.view.DisappearProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCarDvActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText et_num;
	private Button bnt_xz;
	private ImageView iv_duiorcuo;
	private ProgressDialog dialog;
	/**
	 * Set true only after a successful response; registCarDv checks it, so further edits never
	 * send a second request.
	 */
	private boolean mRejestSucess = false;
	/**
	 * Callback handed to ObtainAdvertise in loadAdvertise.
	 */
	private AdvCallBack mAdvCallBack = null;
	
	/**
	 * Preference keys written on success: hdid holds the server's returned id, and cardv_register
	 * holds Connect.CARDV_REGISTER_OK.
	 */
	public final static String CARDV_HDID = "hdid";
    public final static String CARDV_REGISTER = "cardv_register";

    /**
     * Required code length; onCreate sets it to 4 before init, which may raise it to 8, and both
     * the length filter and the auto-submit check read it.
     */
    int numLength = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		numLength = 4;
		setContentView(R.layout.activity_register_cardv);
		init();
	}
	
	public void init(){
		et_num = (EditText) findViewById(R.id.register_num);
        if (VersionInfo.singleVersion().getCurrentVersion() == VersionInfo.LenovoVerion){
            et_num.setHint(R.string.lenovo_activation_tip);
            numLength = 8;
        }
        // The filter caps input at numLength, so the equality check in afterTextChanged fires
        // exactly when the full code is present.
        et_num.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(numLength) });
		bnt_xz = (Button) findViewById(R.id.bnt_xyb);
		iv_duiorcuo = (ImageView) findViewById(R.id.iv_duiorcuo);
		et_num.setOnClickListener(this);
		bnt_xz.setOnClickListener(this);
		
		et_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			@SuppressLint("ResourceAsColor")
			public void afterTextChanged(Editable s) {
				// 没输入前
				if (s.length() == 0) {
					et_num.setTextColor(getResources().getColor(R.color.gray4));
				} else {
					// 开始输入输入后就为黑色
					et_num.setTextColor(getResources().getColor(R.color.black));
					// 输入长度达到激活码位数时进行注册
                    if (s.length() == numLength) {
                        // Fires every time the length reaches numLength; for example, deleting one
                        // character and retyping it calls again, but the call is ignored once
                        // mRejestSucess is true.
                        registCarDv();
                    }
				}

			}
		});


	}
	
	
	@Override
	public void onClick(View v) {

		// 选择行车宝按钮点击立即
		if (v == bnt_xz) {
		    CarDvApplication.instance.selectWifiActivity();
			finish();
		}
		
	}
	
	private void registCarDv(){
	    if (!mRejestSucess) {
            // hm is used only to compute the signature; body below repeats every field with the
            // same values and adds app_sign. Unused fields are sent as a single space.
            Map<String, String> hm = new HashMap<String, String>();
            hm.put("app_action", Connect.app_action_cardv_register);
            hm.put("app_version", Connect.getAppVersion());
            hm.put("app_platform", Connect.getAppPlatform());
            hm.put("u_cd_activation_code", et_num.getText().toString() + "");
            hm.put("u_cd_mobile", " ");
            hm.put("u_cd_car_type", " ");
            hm.put("u_cd_car_num", " ");
            hm.put("u_cd_shop_name", " ");
            hm.put("u_cd_shop_seller", " ");
            hm.put("u_cd_shop_seller_phone", " ");
            hm.put("u_cd_name", " ");

            // Signature over hm using Connect.key and Connect.code.
            String app_sign = Tools.makeApiSign(Connect.key, hm, Connect.code);

            Map<String, String> body = new HashMap<String, String>();
            body.put("app_sign", app_sign);
            body.put("app_action", Connect.app_action_cardv_register);
            body.put("app_platform", Connect.getAppPlatform());
            body.put("app_version", Connect.getAppVersion());
            body.put("u_cd_activation_code", et_num.getText().toString() + "");
            body.put("u_cd_mobile", " ");
            body.put("u_cd_car_type", " ");
            body.put("u_cd_car_num", " ");
            body.put("u_cd_shop_name", " ");
            body.put("u_cd_shop_seller", " ");
            body.put("u_cd_shop_seller_phone", " ");
            body.put("u_cd_name", " ");
            PostNetWork.netword(this, Const.url, body, new Success() {
                @Override
                public void run(String response) {
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when a key is absent, which lands in
                            // registerNetworkError.
                            String result_code = jsonObject.getString("result_code");
                            String msg = jsonObject.getString("msg");
                            // Only "1" counts as success; any other code leaves the typed text in
                            // place so the user can correct it.
                            if ("1".equals(result_code)) {
                                // Read before any state changes, so a response missing hdid fails
                                // before anything is marked registered.
                                String hdid = jsonObject.getString("hdid");
                                Toast.makeText(RegisterCarDvActivity.this.getApplicationContext(), msg, 0).show();
                                iv_duiorcuo.setVisibility(View.VISIBLE);
                                iv_duiorcuo.setBackgroundResource(R.drawable.right);
                                mRejestSucess = true;
                                bnt_xz.setEnabled(true);
                                // Input is locked and the soft keyboard hidden once the code is
                                // accepted.
                                et_num.setFocusable(false);
                                et_num.clearFocus();
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(et_num.getWindowToken(), 0);
                                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RegisterCarDvActivity.this);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(CARDV_HDID, hdid);
                                editor.putString(CARDV_REGISTER, Connect.CARDV_REGISTER_OK);
                                // commit writes synchronously before the advertisement load
                                // starts.
                                editor.commit();
                                loadAdvertise();
                            } else {
                                Toast.makeText(RegisterCarDvActivity.this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                iv_duiorcuo.setVisibility(View.VISIBLE);
                                iv_duiorcuo.setBackgroundResource(R.drawable.error);
                            }
                        } else {
                            registerNetworkError();
                        }
                    } catch (JSONException e) {
                        registerNetworkError();
                        e.printStackTrace();
                    }
                }
            });
        }
	}
	
    private void loadAdvertise(){
        // When the advertisements arrive, the callback calls ObtainAdvertise(null), sends an
        // ordered broadcast with the update action, then dismisses and nulls the dialog if it is
        // still showing.
        mAdvCallBack = new AdvCallBack(){
            @Override
            public void addAdv(boolean sucess){
                CarDvApplication.getInstance().ObtainAdvertise(null);
                Intent intent = new Intent();
                intent.setAction("com.teltelix.cardv.update.adv");
                context.sendOrderedBroadcast(intent, null);
                if (dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
            }
        };
        CarDvApplication.getInstance().ObtainAdvertise(mAdvCallBack);
        // Dialog with a 20*1000L = 20000 ms timeout; the callback above normally dismisses it
        // sooner.
        dialog = DisappearProgressDialog.show(context, 20*1000L, context.getString(R.string.loading) + "\u2026", 
                context.getString(R.string.please_wait), true, false, new DisappearProgressDialog.OnTimeOutListener(){
            @Override
            public void onTimeOut(ProgressDialog dialog) {
                
            }
        });
    }
    
    /**
     * Clearing the text triggers afterTextChanged with length 0, which turns the text gray4
     * without registering.
     */
    private void registerNetworkError() {
        Toast.makeText(getApplicationContext(), R.string.register_network_error, Toast.LENGTH_LONG).show();
        et_num.setText("");
        iv_duiorcuo.setVisibility(View.INVISIBLE);
    }
    
    public interface AdvCallBack{
        public void addAdv(boolean sucess);
    }
}
