/*
 * Parses a status reply XML string into a map from each Cmd element's text to a MenuStatus, which
 * also holds the text of the element that follows it. saveXMLString stores the string and parses
 * it at once, so getMenuStatusList reflects the most recently saved string. The type field is
 * shared between the main loop and getStatus: getStatus moves the parser on and leaves the current
 * event in type, and the loop dispatches from it.
 */
package com.teltelix.sportdv.dv.utils;

import com.teltelix.sportdv.dv.entity.MenuStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class QueryCurrentStates {

    public static QueryCurrentStates queryCurrentStates;
    private int type;
    private HashMap<String, MenuStatus> menuStatusList;

    private QueryCurrentStates() {
    }

    /**
     * Lazily created single instance shared by every caller of newInstance.
     */
    public static QueryCurrentStates newInstance() {
        if (null == queryCurrentStates) {
            queryCurrentStates = new QueryCurrentStates();
        }
        return queryCurrentStates;
    }

    private String XMlString;

    public void saveXMLString(String str) {
        this.XMlString = str;
        statXMLpaser();
    }

    private void statXMLpaser() {
        InputStream inputStream = new ByteArrayInputStream(XMlString.getBytes());
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            type = parser.getEventType();
            if (type == XmlPullParser.START_DOCUMENT) {
                // A fresh map is made per parse, so entries from an earlier reply do not survive.
                // A later Cmd with the same text overwrites an earlier entry.
                menuStatusList = new HashMap<String, MenuStatus>();
                type = parser.next();
            }
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ("Function".equals(tagName)) {
                            type = parser.next();
                        } else if ("Cmd".equals(tagName)) {
                            // getStatus advances the parser past the Cmd/Status pair
                            MenuStatus status = getStatus(parser);
                            menuStatusList.put(status.getCMD(), status);
                        } else {
                            type = parser.next();
                        }
                        break;

                    default:
                        type = parser.next();
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            // On a parse or read error the loop ends, and the map keeps the entries read so far.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public HashMap<String, MenuStatus> getMenuStatusList() {
        return menuStatusList;
    }

    /**
     * nextText reads the Cmd text and leaves the parser on its end tag. The two next calls must
     * then land on the status element's start tag, because nextText accepts only START_TAG. That
     * requires exactly one event, such as whitespace text, between them. The last next steps past
     * the status end tag.
     */
    private MenuStatus getStatus(XmlPullParser parser) throws IOException, XmlPullParserException {
        MenuStatus status = new MenuStatus();
        String tagName = parser.getName();
        if ("Cmd".equals(tagName)) {
                String cmd = parser.nextText();
                status.setCMD(cmd);
                type = parser.next();
                type = parser.next();
                String stateString = parser.nextText();
                status.setStatus(stateString);
                type = parser.next();
        }

        return status;
    }
}
