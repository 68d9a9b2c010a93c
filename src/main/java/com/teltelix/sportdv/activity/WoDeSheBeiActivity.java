/*
 * Empty activity: onCreate only defers to BaseActivity and sets no layout.
 */
package com.teltelix.sportdv.activity;

import android.os.Bundle;

public class WoDeSheBeiActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
