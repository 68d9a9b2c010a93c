package com.teltelix.sportdv.dv.utils;

import android.text.TextUtils;
import android.util.Xml;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the Status and String elements of a camera reply.
 */
public class GetStatus {

    /**
     * Returned by getStatus for an empty reply or one with no numeric Status.
     */
    public static final int NO_STATUS = -1000;

    /**
     * The number in the reply's Status element (0 is success). NO_STATUS when the reply is
     * empty, is not XML, or has no numeric Status.
     */
    public static int getStatus(String xml) {
        String status = readElement(xml, "Status");
        if (status == null) {
            return NO_STATUS;
        }
        try {
            return Integer.parseInt(status.trim());
        } catch (NumberFormatException e) {
            return NO_STATUS;
        }
    }

    /**
     * The text of the reply's String element (3012 sends the firmware version there), or null
     * when there is none.
     */
    public static String getString(String xml) {
        return readElement(xml, "String");
    }

    /**
     * The text of the first element named name, or null.
     */
    private static String readElement(String xml, String name) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                    .next()) {
                if (eventType == XmlPullParser.START_TAG && name.equals(parser.getName())) {
                    return parser.nextText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
