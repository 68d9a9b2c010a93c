/*
 * Callback contract that the popup adapter calls on a row click, after it moves its highlight.
 */
package com.teltelix.sportdv.dv.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * 二级窗口条目点击回调
 *
 */
public interface ListPopuItemListener {
    public void onItemClick(AdapterView<?> parent, View view, int position,
                             long id);
}
