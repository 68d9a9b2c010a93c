/*
 * Fetches one network-based fix and saves it. init() obtains the LocationManagerProxy and asks the
 * lbs provider for updates every 60 000 ms or 15 m. The AMapLocation callback passes address,
 * city, latitude and longitude to fasongdanxin, which writes them into the preferences opened in
 * the constructor and then destroys the proxy, so no further updates arrive. init() must run
 * before any callback, since it is what sets mLocationManagerProxy.
 */
package com.teltelix.sportdv.AMapLocation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/** 
 * Requests a network location and stores the address, city and coordinates in the "map" preferences.
 */  
public class AMapLocationa implements AMapLocationListener {  
          
        private Activity activity;  
        private LocationManagerProxy mLocationManagerProxy;  
        private SharedPreferences spp;  
        public AMapLocationa(Activity context){  
            activity = context;   
            spp = activity.getSharedPreferences("map", Context.MODE_PRIVATE); 
        }  
          
        public void init()  
        {  
        	Log.e("定位信息:", "开始定位");
            mLocationManagerProxy = LocationManagerProxy.getInstance(activity);  
            mLocationManagerProxy.requestLocationData("lbs",60*1000,15,AMapLocationa.this);  
        } 
		@Override
		public void onLocationChanged(Location location) {
			
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {	
		}  
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {  
			Log.e("定位信息:", "定位成功");  
		        fasongdanxin(spp.getString("aaaaaa", ""),amapLocation.getAddress(),amapLocation.getCity(),amapLocation.getLatitude(),amapLocation.getLongitude());  
			}
		/**
		 * Coordinates are stored as strings built by concatenation, with jd receiving the latitude
		 * and wd the longitude, so 31.2 is saved as "31.2"; commit() writes synchronously before
		 * the proxy is destroyed.
		 */
		public void fasongdanxin(String dd,String mymap,String City,double jd,double wd){ 
			   Log.e("定位信息:",mymap+"______________"+City); 
				SharedPreferences.Editor editor = spp.edit();
				editor.putString("mymap", mymap);
				editor.putString("City", City);
				editor.putString("jd", jd+""); 
				editor.putString("wd", wd+""); 
				editor.commit();
				mLocationManagerProxy.destroy(); 
	  }
      
}
