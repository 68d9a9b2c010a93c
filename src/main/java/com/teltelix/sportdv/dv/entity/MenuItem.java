/*
 * Loads the bundled allconfig.xml asset into the shared RequestConfigManager and keeps the photo,
 * video and G-Sensor menu groups as node lists. init must run before those lists are read or
 * getCmdNodeByKey is used; until then the lists are null and lookups return null.
 */
package com.teltelix.sportdv.dv.entity;

import android.content.Context;

import com.teltelix.sportdv.dv.utils.RequestConfigManager;
import com.teltelix.sportdv.dv.utils.XmlNode;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 拍照 录像 延时摄像
 */

public class MenuItem {
    public List<XmlNode> photo_first;
    public List<XmlNode> lx_first;
    public List<XmlNode> ydzc_first;
    private RequestConfigManager manager;

    public static MenuItem instatnce;

    public static MenuItem newInstance() {
        if (null == instatnce) {
            instatnce = new MenuItem();
        }
        return instatnce;
    }

    public MenuItem() {

    }

    /**
     * The manager parses the whole stream inside setInputStream, so the stream can be closed right
     * after. If opening the asset throws, manager stays null and the three lists are left
     * unfilled.
     */
    public void init(Context context) {
        InputStream is;
        try {
            is = context.getAssets().open("allconfig.xml");
            manager = RequestConfigManager.getSingleton();
            manager.setInputStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (manager != null) {
            photo_first = manager.getMenuFromGroup("photo");
            lx_first = manager.getMenuFromGroup("video");
            ydzc_first = manager.getMenuFromGroup("G-Sensor");
        }

    }


    public XmlNode getCmdNodeByKey(String key) {
        if (manager != null) {
            return manager.findCmdNodeByKey(key);
        } else
            return null;
    }

}
