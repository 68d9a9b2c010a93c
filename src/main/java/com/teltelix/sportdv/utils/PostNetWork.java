package com.teltelix.sportdv.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.myinterface.Success;

import java.util.Map;

/**
 * Requests to the company server. Unlike NetworkGet they do not wait in the camera's command
 * queue. The answer reaches success on the main thread, and any error as "".
 */
public class PostNetWork {

	private static RequestQueue requestQueue = Volley
			.newRequestQueue(CarDvApplication.instance);

	/**
	 * POSTs form as application/x-www-form-urlencoded to url.
	 */
	public static void netword(Context context, String url,
			final Map<String, String> form, final Success success) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						success.run(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						success.run("");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return form;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * GETs url. The request is already queued when it is returned, so a caller may still set
	 * its retry policy.
	 */
	public static Request<String> getNetWork(Context context, String url,
			final Success success) {
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						success.run(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						success.run("");
					}
				});
		return requestQueue.add(request);
	}
}
