/*
 * A mutable tree node for parsed XML holding a name, an attribute map, text, a parent link and a
 * private child list. Children are added only through addChildNode and read through getChildren,
 * which hands out a copy. The two find methods search by element name, one across direct children
 * only and one across the whole subtree.
 */
package com.teltelix.sportdv.dv.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlNode {


    public String nodeName;
    public XmlNode nodeParent;
    public String nodeValue;
    public HashMap<String, String> nodeAttributesDict;
    public int nodeDepth;
    public ArrayList<XmlNode> children;
    private ArrayList<XmlNode> marrChild;
    /**
     * Defaults to the empty string, so the popup adapter shows no suffix unless setExtra is
     * called.
     */
    public String extra = "";

    public XmlNode getNodeParent() {
        return nodeParent;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Also points each child's parent back at this node, if it has any.
     */
    public void setNodeParent(XmlNode nodeParent) {
        this.nodeParent = nodeParent;
        if (marrChild != null) {
            for (XmlNode nodeChild : marrChild) {
                nodeChild.nodeParent = this;
            }
        }
    }

    /**
     * Returns a new list on each call, so callers cannot change the tree through it. It returns
     * null rather than an empty list when there are no children, so callers must check for null.
     */
    public ArrayList<XmlNode> getChildren() {
        if (marrChild != null && marrChild.size() > 0) {
            return new ArrayList<XmlNode>(marrChild);
        } else {
            return null;
        }
    }

    /**
     * Stores into the public children field, which getChildren and addChildNode do not read.
     */
    public void setChildren(ArrayList<XmlNode> children) {
        this.children = children;
    }

    public void addChildNode(XmlNode xmlNode) {
        if (marrChild == null) {
            marrChild = new ArrayList<XmlNode>();
        }
        this.marrChild.add(xmlNode);
    }

    /**
     * Checks direct children only and returns the first one with an equal name, or null.
     */
    public XmlNode findNodeByNodeName(String nodeName) {
        XmlNode node = null;
        if (this.getChildren() != null && this.getChildren().size() > 0) {
            for (XmlNode single : this.getChildren()) {
                if (single.nodeName.equals(nodeName)) {
                    node = single;
                    break;
                }
            }
        }
        return node;
    }

    /**
     * Breadth-first walk that uses marrNodes as a queue and starts with this node itself, so
     * matches come back in level order. For example, searching c from a root whose children are b
     * and c, where b also has a child c, returns the root's c before b's. An exception returns the
     * matches found so far.
     */
    public ArrayList<XmlNode> findNodesWithNodeName(String nodeName) {
        ArrayList<XmlNode> marrNodes = new ArrayList<XmlNode>();
        ArrayList<XmlNode> marray = new ArrayList<XmlNode>();
        marrNodes.add(this);
        try {
            while (marrNodes.size() > 0) {
                XmlNode firstNode = marrNodes.get(0);
                marrNodes.remove(0);
                if (firstNode != null) {
                    if (firstNode.nodeName.equals(nodeName)) {
                        marray.add(firstNode);
                    }
                    if (firstNode.getChildren() != null) {
                        for (XmlNode xmlNode : firstNode.getChildren()) {
                            marrNodes.add(xmlNode);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return marray;
    }

    private boolean valid(ArrayList<XmlNode> arrayList) {
        boolean result = false;
        if (arrayList != null) {
            if (arrayList.size() > 0) {
                result = true;
            }
        }
        return result;
    }
}
