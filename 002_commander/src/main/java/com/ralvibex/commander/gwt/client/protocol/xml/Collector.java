/*
 * Serializes a request to XML as a visitor that the request walks. It builds a request element
 * carrying a requestId attribute, with a child named after the operation. enter pushes a new child
 * element and leave pops it, and visit adds a key element holding a text value under the current
 * element. Collection markers add no element, so collection items nest directly under the current
 * element.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.protocol.CommanderRequestVisitor;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.gwt.client.util.XmlUtil;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;

import java.util.Stack;

import org.jetbrains.annotations.NotNull;

class Collector implements CommanderRequestVisitor {
   private final Element m_rootNode;
   /**
    * The top entry is the element that receives new children; the operation element sits at the
    * bottom and is never popped by a balanced walk.
    */
   private final Stack<Node> m_nodeStack = new Stack<Node>();

   Collector(@NotNull CommanderRequest<?> request) {
      m_rootNode = XmlUtil.createDocument("request");
      m_rootNode.setAttribute("requestId", request.getRequestId());
      Node requestNode = XmlUtil.createChildNode(m_rootNode, request.getName());
      m_nodeStack.push(requestNode);
   }

   @Override
   public void enter(String level) {
      Node childNode = XmlUtil.createChildNode(m_nodeStack.peek(), level);
      m_nodeStack.push(childNode);
   }

   @Override
   public void enterCollection(String collectionName) {
   }

   @Override
   public void leave() {
      m_nodeStack.pop();
   }

   @Override
   public void leaveCollection() {
   }

   @Override
   public String toString() {
      // Returns the serialized XML of the root request element.
      return m_rootNode.toString();
   }

   @Override
   public void visit(String key, String value) {
      XmlUtil.createSimpleChild(m_nodeStack.peek(), key, value);
   }
}
