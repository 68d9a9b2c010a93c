/*
 * A form screen with five text fields and a confirm button. The back button and the title both
 * close it. Confirm reads all five fields, shows a long toast and opens RecResourcesActivity.
 */
package com.teltelix.sportdv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelix.sportdv.R;

public class CheLiangXinXiActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton ibtn_return;
	private TextView tv_title;
	private EditText chexing,gm4S,phos,jihao,tele;
	private Button bnt_xz;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cheliangxinxi);
		init();
	};
	/**
	 * Binds the views from the layout and sets this activity as their click listener, so it must
	 * run after setContentView in onCreate.
	 */
	public void init(){
		ibtn_return=(ImageButton) findViewById(R.id.ibtn_return);
		tv_title=(TextView) findViewById(R.id.tv_title);
		chexing=(EditText) findViewById(R.id.chexing);
		gm4S=(EditText) findViewById(R.id.gm4S);
		phos=(EditText) findViewById(R.id.phos);
		jihao=(EditText) findViewById(R.id.jihao);
		tele=(EditText) findViewById(R.id.tele);
		
		bnt_xz=(Button) findViewById(R.id.bnt_xz);
		
		ibtn_return.setOnClickListener(this);
		tv_title.setOnClickListener(this);
		bnt_xz.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// The three checks are not chained with else, but each compares against a different view,
		// so at most one branch runs per click.
		if(v == ibtn_return){
			finish();
		}if(v == tv_title){
			finish();
		}if(v ==bnt_xz){
			// The field texts are read into locals here. Nothing is validated before the next
			// screen opens, so empty fields still lead on.
			String chexingText=chexing.getText().toString();
			String gm4SText=gm4S.getText().toString();
			String phosText=phos.getText().toString();
			String jihaoText=jihao.getText().toString();
			String teleText=tele.getText().toString();
				Toast.makeText(this, "跳转到添加记录仪连接", Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, RecResourcesActivity.class));
		}
	}

}
