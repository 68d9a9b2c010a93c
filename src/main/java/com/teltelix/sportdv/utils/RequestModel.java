/*
 * A queued device request for NetworkGet: the URL to fetch and the callback to run when it ends.
 */
package com.teltelix.sportdv.utils;

import com.teltelix.sportdv.myinterface.Success;

public class RequestModel {

	/**
	 * 请求的实体
	 */
	public String urlString;
	
	/**
	 * 请求结束后的回调
	 */
	public Success response;

}
