/*
 * Turns a list of WifiItemInfo entries into list rows, each showing the SSID and a signal icon
 * chosen from the entry's level. The caller owns the list; the adapter keeps the reference and
 * reads its size and elements on every call.
 */
package com.teltelix.sportdv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.entity.WifiItemInfo;

import java.util.List;

public class WiFiInfoAdapter extends BaseAdapter{
	  LayoutInflater inflater;
	  List<WifiItemInfo> list;
	  
	    public WiFiInfoAdapter(Context context,List<WifiItemInfo> list) {
	        this.inflater = LayoutInflater.from(context);
	       this.list=list;
	    }
	 
	    @Override
	    public int getCount() {
	        return list.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=inflater.inflate(R.layout.item_wifi_list, null);
			// Each call inflates a fresh row and fetches the entry by position, so position must
			// be below list.size().
			WifiItemInfo scanResult=list.get(position);
			TextView wifiStr = (TextView)(view.findViewById(R.id.textView_wifiname));
			String msg=scanResult.getSSID();
			wifiStr.setText(msg);
			ImageView imag=(ImageView) (view.findViewById(R.id.imageView_wifi));
			// The icon is chosen from the absolute level, so weaker signals give larger numbers. A
			// level of -60 has magnitude 60: it fails >100 and >70, passes >50, and gets wifi3. A
			// level of -40 falls through to wifi4.
			if (Math.abs(scanResult.getLevel())>100) {  
				imag.setBackgroundResource(R.drawable.iconfont_wifi1);
	        }else if (Math.abs(scanResult.getLevel())>70) {  
	        	imag.setBackgroundResource(R.drawable.iconfont_wifi2);  
	        }else if (Math.abs(scanResult.getLevel())>50) {  
	        	imag.setBackgroundResource(R.drawable.iconfont_wifi3); 
	        }else {  
	        	imag.setBackgroundResource(R.drawable.iconfont_wifi4); 
	        } 
			return view;
		}
	}
