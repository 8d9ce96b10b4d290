/*
 * Turns one request into an XML fragment by walking it with a visitor that builds a dom4j tree.
 * The root request element carries the requestId and a child named after the request; enter and
 * leave push and pop nested elements, and visit adds key elements with text under the current top.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.protocol.CommanderRequestVisitor;
import com.ralvibex.commander.client.protocol.RequestSerializer;
import com.ralvibex.commander.client.requests.CommanderRequest;

import java.util.Stack;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class XmlSerializer implements RequestSerializer {

    public String serialize(CommanderRequest<?> request) {
        final Collector serializer = new Collector(request);
        request.walk(serializer);
        return serializer.toString();
    }

    static class Collector implements CommanderRequestVisitor {

        private Element m_rootNode;
        /**
         * The top of the stack is the element that visit and enter write into; the request element
         * stays at the bottom.
         */
        private Stack<Element> m_nodeStack;

        public Collector(CommanderRequest<?> request){
            m_nodeStack = new Stack<Element>();
            m_rootNode = DocumentFactory.getInstance().createElement("request");
            m_rootNode.addAttribute("requestId", request.getRequestId());
            final Element requestNode = m_rootNode.addElement(request.getName());
            m_nodeStack.push(requestNode);
        }

        public void enter(String level) {
            // Each enter must be paired with a leave, or later values land under the wrong parent.
            m_nodeStack.push(m_nodeStack.peek().addElement(level));
        }

        /**
         * Collections add no element of their own; their items nest under the current element.
         */
        public void enterCollection(String collectionName) {
        }

        public void leave() {
            m_nodeStack.pop();
        }

        public void leaveCollection() {
        }

        public String toString(){
            return m_rootNode.asXML();
        }

        public void visit(String key, String value) {
            // Example: request "getJob" visiting ("jobId","5") gives <request
            // requestId="..."><getJob><jobId>5</jobId></getJob></request>.
            m_nodeStack.peek().addElement(key).addText(value);
        }
    }
}
