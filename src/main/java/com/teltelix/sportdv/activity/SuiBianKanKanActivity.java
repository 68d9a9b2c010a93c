/*
 * Shows the activity_suibiankankan layout, with no logic of its own beyond BaseActivity.
 */
package com.teltelix.sportdv.activity;

import android.os.Bundle;

import com.teltelix.sportdv.R;

public class SuiBianKanKanActivity extends BaseActivity
{
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suibiankankan);
    }
  
   
    
}
