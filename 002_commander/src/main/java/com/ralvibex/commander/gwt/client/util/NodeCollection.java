/*
 * Presents a GWT XML NodeList as a read-only java.util.List of Nodes, so it works in for-each
 * loops. get and size delegate directly to the NodeList.
 */
package com.ralvibex.commander.gwt.client.util;

import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.util.AbstractList;

public class NodeCollection extends AbstractList<Node> {
    private final NodeList m_nodeList;

    public NodeCollection(NodeList nodeList) {
        m_nodeList = nodeList;
    }

    @Override
    public Node get(int i) {
        return m_nodeList.item(i);
    }

    @Override
    public int size() {
        return m_nodeList.getLength();
    }
}
