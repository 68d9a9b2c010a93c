/*
 * Binds a list of parsed XML menu nodes to popup list rows and tracks one highlighted row. Each
 * row shows the node's localized title plus any extra text. Rows are inflated once and reused
 * through a ViewHolder. On every call, getView reads the language index from stored preferences to
 * pick the title_en or title_cn attribute. Clicks arrive in onItemClick, which moves the
 * highlight, requests a redraw and then forwards the event to the registered ListPopuItemListener.
 * setOldNew switches how labels containing 2880 are shown and then redraws.
 */
package com.teltelix.sportdv.dv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.entity.SettingKey;
import com.teltelix.sportdv.dv.utils.SPUtil;
import com.teltelix.sportdv.dv.utils.XmlNode;
import com.teltelix.sportdv.dv.widget.ListPopuWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListPopuWindoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater inflater;

    /**
     * Position of the highlighted row. The value -1 matches no position, so nothing is highlighted
     * until setSeclction or a click sets it.
     */
    private int currentIndex = -1;

    private ListPopuWindow secondPopuWindow;

    private ListPopuWindoAdapter secondPopAdapter;
    private List<XmlNode> date = new ArrayList<>();
    private Context mContext;

    //TODO 设置为旧的分辨率格式
    private boolean isOld = true;
    /**
     * Single listener slot, so a second addListPopuItemListener call replaces the first instead of
     * adding to it.
     */
    private ListPopuItemListener listener;

    public void addListPopuItemListener(ListPopuItemListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so rows refresh only on the
     * caller's next redraw.
     */
    public void setDate(List<XmlNode> date) {
        this.date = date;
    }

    /**
     * A null list keeps the empty default, so getCount returns 0.
     */
    public ListPopuWindoAdapter(List<XmlNode> date, Context mContext) {
        if (date != null) {
            this.date = date;
        }
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return date.size();
    }

    @Override
    public Object getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOldNew(boolean isOld) {
        this.isOld = isOld;
        notifyDataSetChanged();
    }

    /**
     * Only records the index and does not redraw, unlike onItemClick, so the highlight appears on
     * the next getView pass.
     */
    public void setSeclction(int position) {
        currentIndex = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_pp_item, null);
            holder = new ViewHolder();
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled views keep their old background, so both cases are set: semi-transparent black
        // for the selected row, fully transparent for every other row.
        if (position == currentIndex) {
            holder.item_ll.setBackgroundColor(Color.parseColor("#55000000"));
        } else {
            holder.item_ll.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // The row layout is made non-clickable and non-focusable so taps reach the ListView's item
        // click handling instead of being consumed by the row.
        holder.item_ll.setClickable(false);
        holder.item_ll.setFocusable(false);
        XmlNode node = date.get(position);
        // Index 0, which is also the default when nothing is stored, picks title_en, and 1 picks
        // title_cn. Any other index leaves the title as the empty string.
        Integer languge = (Integer) SPUtil.get(mContext, SettingKey.device_luaguage, 0);
        HashMap<String, String> map = node.nodeAttributesDict;
        String value = "";
        if (languge == 0) {
            value = map.get("title_en");
        } else if (languge == 1) {
            value = map.get("title_cn");
        }

        String extra = node.getExtra();
        // With an empty extra only the title is shown; otherwise the text is title(extra). When
        // isOld is false, text containing 2880 gets fixed replacement text. For example, an extra
        // containing 2880 yields title(4K 3840*2160).
        if (TextUtils.isEmpty(extra)) {
            if (isOld) {
                holder.value.setText(value);
            } else {
                if (value.indexOf("2880") >= 0) {
                    if (isOld) {
                        holder.value.setText(value);
                    } else {
                        holder.value.setText("4K-HI 3840*2160");
                    }
                } else {
                    holder.value.setText(value);
                }
            }
        } else {
            if (isOld) {
                holder.value.setText(value + "(" + node.getExtra() + ")");
            } else {
                if (node.getExtra().indexOf("2880") >= 0) {
                    if (isOld) {
                        holder.value.setText(value + "(" + node.getExtra() + ")");
                    } else {
                        holder.value.setText(value + "(4K 3840*2160)");
                    }
                } else {
                    holder.value.setText(value + "(" + node.getExtra() + ")");
                }

            }

        }

        return convertView;
    }

    String wifiNameString = "";

    private String getConnectWifiSsid() {
        final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            try {
                wifiNameString = wifiInfo.getSSID().replaceAll("\"", "");
            } catch (Exception e) {

            }
        }
        return wifiNameString;
    }

    /**
     * Keeps the row's views in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView value;
        LinearLayout item_ll;
    }

    /**
     * The highlight index is updated and a redraw requested before the listener is called.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        currentIndex = position;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }

    }

}
