/*
 * Preference key names; device_luaguage holds the language index that the popup adapter reads.
 */
package com.teltelix.sportdv.dv.entity;

/**
 * 设置关键字
 */

public class SettingKey {
    public static String luaguage = "luaguage";
    public static String updateLuaguage = "UpdateLuage";
    public static String device_luaguage = "lan";
}
