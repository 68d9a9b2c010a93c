/*
 * Holds the parsed device configuration as an XmlNode tree and answers lookups on it.
 * setInputStream builds a pull parser, and setParser resets the tree and runs begainParser, which
 * reads the whole document synchronously. Commands are cmd elements under a cmds node, matched by
 * their key attribute. The value attribute of a cmd, and the name and value attributes of its
 * children, give the command and parameter strings. Menu groups sit under a groups node, and
 * current settings are read from menueList and written into statusMap.
 */
package com.teltelix.sportdv.dv.utils;

import com.teltelix.sportdv.dv.entity.MenuStatus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xml配置读取类
 */
public class RequestConfigManager {


    public static final String NODECMDS = "cmds";
    public static final String NODECMD = "cmd";
    public static final String ATTRIKEY = "key";
    public static final String ATTRIVALUE = "value";
    public static final String ATTRINAME = "name";
    public static final String NODEDATA = "data";
    public static final String NODEVIDEO = "video";
    public static final String NODEGROUPS = "groups";

    /**
     * Created eagerly when the class loads, so every getSingleton call returns this one instance
     * and its tree.
     */
    private static final RequestConfigManager manager = new RequestConfigManager();

    /**
     * Read by currentValueByCmd. Nothing in this class assigns it; it is empty until the first
     * 3014 reply is parsed.
     */
    public HashMap<String, MenuStatus> menueList = new HashMap<String, MenuStatus>();

    private XmlPullParser parser;

    private XmlNode rootNode;

    /**
     * Parse cursor pointing at the element whose children are being read. It moves down on a start
     * tag and up on an end tag.
     */
    private XmlNode currentNode;

    private HashMap<String, String> statusMap = new HashMap<String, String>();

    private RequestConfigManager() {
    }

    public static RequestConfigManager getSingleton() {
        return manager;
    }

    public XmlPullParser getParser() {
        return parser;
    }

    public HashMap<String, String> getStatusMap() {
        return statusMap;
    }

    public void setParser(XmlPullParser parser) {
        this.parser = parser;
        // Clearing rootNode is needed because begainParser makes a new root only when rootNode is
        // null; otherwise the new document would be attached under the old tree. A null parser
        // leaves the previous tree in place.
        if (parser != null) {
            rootNode = null;
            currentNode = null;
            begainParser();
        }
    }

    private InputStream inputStream;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
        if (inputStream != null) {
            XmlPullParserFactory pullParserFactory;
            try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                // Namespace handling and validation are off, so tags are matched by their plain
                // names.
                pullParserFactory.setNamespaceAware(false);
                pullParserFactory.setValidating(false);
                XmlPullParser parser = pullParserFactory.newPullParser();
                parser.setInput(inputStream, "UTF-8");
                setParser(parser);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the tree in one pass. Each start tag creates a node with its own attribute map,
     * appends it to currentNode and descends into it, and each end tag climbs back to the parent.
     * Elements without attributes leave nodeAttributesDict unset. An exception stops the loop and
     * leaves the tree as far as it was built.
     */
    private void begainParser() {
        try {
            int type;
            type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        String nodeContent = parser.getText();
                        int attris = parser.getAttributeCount();
                        HashMap<String, String> attributeHashMap = null;
                        if (attris > 0) {
                            attributeHashMap = new HashMap<String, String>();
                            for (int i = 0; i < attris; i++) {
                                String key = parser.getAttributeName(i);
                                String value = parser.getAttributeValue(i);
                                attributeHashMap.put(key, value);
                            }
                        }
                        if (rootNode == null) {
                            rootNode = new XmlNode();
                            rootNode.nodeName = nodeName;
                            if (attributeHashMap != null) {
                                rootNode.nodeAttributesDict = attributeHashMap;
                            }
                            if (nodeContent != null) {
                                rootNode.nodeValue = nodeContent;
                            }
                            rootNode.nodeParent = null;
                            currentNode = rootNode;
                        } else {
                            //non-root node
                            XmlNode childNode = new XmlNode();
                            childNode.nodeName = nodeName;
                            if (attributeHashMap != null) {
                                childNode.nodeAttributesDict = attributeHashMap;
                            }
                            if (nodeContent != null) {
                                rootNode.nodeValue = nodeContent;
                            }
                            childNode.nodeParent = currentNode;
                            currentNode.addChildNode(childNode);
                            currentNode = childNode;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        currentNode = currentNode.nodeParent;
                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches breadth first through the subtree of the root's first cmds child and returns the
     * first cmd whose key attribute equals commendKey, or null. This needs a parsed document that
     * has a cmds node.
     */
    public XmlNode findCmdNodeByKey(String commendKey) {
        XmlNode cmdNode = null;
        XmlNode cmdsNode = this.rootNode.findNodeByNodeName(NODECMDS);
        ArrayList<XmlNode> cmds = cmdsNode.findNodesWithNodeName(NODECMD);
        for (XmlNode cmd : cmds) {
            String keyString = cmd.nodeAttributesDict.get(ATTRIKEY);
            if (keyString != null && keyString.equals(commendKey)) {
                cmdNode = cmd;
                break;
            }
        }
        return cmdNode;
    }

    /**
     * Looks only at the direct children of cmdNode and returns the first one whose name attribute
     * matches, or null.
     */
    public XmlNode findParamNode(XmlNode cmdNode, String attriName) {
        XmlNode paraNode = null;
        if (cmdNode != null) {
            for (XmlNode node : cmdNode.getChildren()) {
                String valueString = node.nodeAttributesDict.get(ATTRINAME);
                if (valueString != null && valueString.equals(attriName)) {
                    paraNode = node;
                    break;
                }
            }
        }
        return paraNode;
    }

    /**
     * Returns a copy of the children of the named group under groups; a group with no children
     * gives null.
     */
    public ArrayList<XmlNode> getMenuFromGroup(String groupName) {
        XmlNode groupsNode = this.rootNode.findNodeByNodeName(NODEGROUPS);
        XmlNode groupNode = groupsNode.findNodeByNodeName(groupName);
        return groupNode.getChildren();
    }

    /**
     * Example: for a cmd with key K and value V that has a child with name N and value P, exeCmd
     * K,N returns cmd=V and par=P, and exeCmd K,null returns only cmd=V. An unknown key or name
     * gives an empty map.
     */
    public HashMap<String, String> exeCmd(String commandKey, String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        XmlNode cmdNode = this.findCmdNodeByKey(commandKey);
        if (cmdNode != null) {
            if (name != null) {
                XmlNode paraNode = this.findParamNode(cmdNode, name);
                if (paraNode != null) {
                    map.put("cmd", cmdNode.nodeAttributesDict.get(ATTRIVALUE));
                    map.put("par", paraNode.nodeAttributesDict.get(ATTRIVALUE));
                }
            } else {
                map.put("cmd", cmdNode.nodeAttributesDict.get(ATTRIVALUE));
            }
        }
        return map;
    }


    /**
     * getSingleton() is this same instance, so this looks up this object's menueList by the
     * command's value string.
     */
    public String currentValueByCmd(String cmdString) {
        MenuStatus menuStatus = getSingleton().menueList.get(cmdString);
        return menuStatus.getStatus();
    }

    /**
     * Resolves the key to the cmd's value attribute, then to its stored status. A key with no cmd
     * node returns the default "0".
     */
    public String currentValueByKey(String keyString) {
        String value = "0";
        XmlNode node = this.findCmdNodeByKey(keyString);
        if (node != null) {
            String cmdString = node.nodeAttributesDict.get(ATTRIVALUE);
            value = currentValueByCmd(cmdString);
        }
        return value;
    }

    /**
     * Updates only a command already present in statusMap and returns the new value. For an
     * unknown cmd nothing is stored and null is returned.
     */
    public String setCurrentValueByCmd(String value, String cmd) {
        String resultString = null;
        Set<String> keys = statusMap.keySet();

        for (String key : keys) {
            if (cmd.equals(key)) {
                statusMap.put(key, value);
                resultString = value;
                break;
            }
        }
        return resultString;
    }

    // 设置;
    public String setCurrentValueByKey(String value, String key) {
        // Expects key to name an existing cmd node, because its value attribute is read directly.
        XmlNode node = this.findCmdNodeByKey(key);
        String cmdString = node.nodeAttributesDict.get(ATTRIVALUE);
        return setCurrentValueByCmd(value, cmdString);
    }

}
