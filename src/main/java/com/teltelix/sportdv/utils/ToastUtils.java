/*
 * Shows a short Android toast with the given text in the given context.
 */
package com.teltelix.sportdv.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
   

    /** 显示short toast */
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
