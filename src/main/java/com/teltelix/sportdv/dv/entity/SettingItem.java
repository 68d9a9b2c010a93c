/*
 * Supplies the option labels for each device setting as string lists, read from Android
 * string-array resources through the stored Context. Each getter reads the resources again on
 * every call, so the labels follow the current locale.
 */
package com.teltelix.sportdv.dv.entity;

import android.content.Context;

import com.teltelix.sportdv.R;

import java.util.Arrays;
import java.util.List;

/**
 * 设置
 */

public class SettingItem {
    public static List<String> setting_language;
    public static List<String> setting_Auto_power_off;
    public static List<String> setting_Artificial_Light_Frequency;
    public static List<String> setting_Date_Format;
    public static List<String> setting_Sharpness;

    /**
     * Context used for every resource lookup, so it must stay non-null for the getters to work.
     */
    private Context mContext;

    public SettingItem(Context context) {
        this.mContext = context;
    }

    private void init() {


    }

    public List<String> getLangage() {
        return getList(R.array.language_item);
    }

    public List<String> getSetting_Auto_power_off() {
        return getList(R.array.language_auto_power_item);
    }

    public List<String> getSetting_Artificial_Light_Frequency() {
        return getList(R.array.Artificial_Light_Frequency_item);
    }

    public List<String> getSetting_VIDEO_OUT() {
        return getList(R.array.video_out);
    }

    public List<String> getSetting_Date_Format() {
        return getList(R.array.date_Format);
    }

    public List<String> getSetting_Sharpness() {
        return getList(R.array.Sharpness_item);
    }

    public List<String> getSetting_Fov() {
        return getList(R.array.Fov_item);
    }

    public List<String> getSetting_Exposure() {
        return getList(R.array.Exposure_item);
    }

    public List<String> getColor_Options() {
        return getList(R.array.Color_Options_item);
    }

    public List<String> getWhite_Balance() {
        return getList(R.array.White_Balance_item);
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the resource array, so callers can replace
     * items but cannot add or remove them.
     */
    private List<String> getList(int arraysid) {
        return Arrays.asList(mContext.getResources().getStringArray(arraysid));
    }
}
