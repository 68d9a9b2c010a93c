/*
 * Holds request parameters and fixed values as static fields, so every caller in the process reads
 * and writes the same copies through the static getters and setters. app_platform and app_version
 * are final. The other fields can be replaced at any time, and those without an initializer stay
 * null until set. Since all state is static, serializing an instance writes none of these values.
 */
package com.teltelix.sportdv.cont;

import java.io.Serializable;

public class Connect implements Serializable{
	  public final static String app_platform ="0";  //  安卓固定值
	  public final static String app_version ="1";   //  App 固定版本号
	  /**
	   * Set only through setApp_sign; nothing here computes it.
	   */
	  public static String app_sign;
	  public static String app_action;
	  public static String u_cd_activation_code;
	  public static String u_cd_name;
	  public static String CARDV_REGISTER_OK="OK";
	  /**
	   * The action codes are kept as strings. app_action is a separate field that holds whatever
	   * the caller last passed to setApp_action.
	   */
	  public static String app_action_cardv_register="1001";
	  public static String app_action_home_page="3001";
	  public static String app_action_version_update="3002";
	  public static String app_action_home_advertise="3003";/*获取广告*/
	  
	  /**
	   * These six user fields start as empty strings rather than null, unlike u_cd_activation_code
	   * and u_cd_name.
	   */
	  public static String u_cd_mobile="";
	  public static String u_cd_car_type="";
	  public static String u_cd_car_num="";
	  public static String u_cd_shop_name="";
	  public static String u_cd_shop_seller="";
	  public static String u_cd_shop_seller_phone="";
	  
	  /**
	   * Charset name read back through getCode; setCode replaces it for every later caller.
	   */
	  public static String code="UTF-8";
	  public static String key="YOUR_SIGN_KEY";
	  public static String getApp_sign() {
		return app_sign;
	}
	public static void setApp_sign(String app_sign) {
		Connect.app_sign = app_sign;
	}
	public static String getApp_action() {
		return app_action;
	}
	public static void setApp_action(String app_action) {
		Connect.app_action = app_action;
	}
	public static String getU_cd_activation_code() {
		return u_cd_activation_code;
	}
	public static void setU_cd_activation_code(String u_cd_activation_code) {
		Connect.u_cd_activation_code = u_cd_activation_code;
	}
	public static String getU_cd_name() {
		return u_cd_name;
	}
	public static void setU_cd_name(String u_cd_name) {
		Connect.u_cd_name = u_cd_name;
	}

	public static String getU_cd_mobile() {
		return u_cd_mobile;
	}
	public static void setU_cd_mobile(String u_cd_mobile) {
		Connect.u_cd_mobile = u_cd_mobile;
	}
	public static String getU_cd_car_type() {
		return u_cd_car_type;
	}
	/**
	 * Writes u_cd_car_type; the matching getter is getU_cd_car_type.
	 */
	public static void setU_cd_car_typel(String car_type) {
		Connect.u_cd_car_type = car_type;
	}
	public static String getU_cd_car_num() {
		return u_cd_car_num;
	}
	public static void setU_cd_car_num(String car_num) {
		Connect.u_cd_car_num = car_num;
	}
	public static String getU_cd_shop_name() {
		return u_cd_shop_name;
	}
	public static void setU_cd_shop_name(String shop_name) {
		Connect.u_cd_shop_name = shop_name;
	}
	public static String getU_cd_shop_seller() {
		return u_cd_shop_seller;
	}
	public static void setU_cd_shop_seller(String u_cd_shop_seller) {
		Connect.u_cd_shop_seller = u_cd_shop_seller;
	}
	public static String getU_cd_shop_seller_phone() {
		return u_cd_shop_seller_phone;
	}
	public static void setU_cd_shop_seller_phone(String u_cd_shop_seller_phone) {
		Connect.u_cd_shop_seller_phone = u_cd_shop_seller_phone;
	}

	public static String getCode() {
		return code;
	}
	public static void setCode(String code) {
		Connect.code = code;
	}
	public static String getKey() {
		return key;
	}
	public static void setKey(String key) {
		Connect.key = key;
	}

	/**
	 * Only getters exist for the two final constants.
	 */
	public static String getAppVersion() {
		return app_version;
	}
	public static String getAppPlatform() {
		return app_platform;
	}
	
	
	  
}
