/*
 * Exposes an XML response node as a CommanderObject whose contents are parsed lazily into the
 * inherited maps. Attributes and text-only children become intrinsic string values. Element
 * children become nested CommanderObjectImpl lists keyed by node name. A child that holds a
 * propertyName element is keyed by that name and also recorded as a custom property. equals
 * compares node names, property names for property nodes, and then the loaded maps, loading either
 * side first if needed.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.domain.impl.PropertyImpl;
import com.ralvibex.commander.client.protocol.AbstractCommanderXmlObject;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.gwt.client.util.NodeCollection;
import com.ralvibex.commander.gwt.client.util.XmlUtil;
import com.google.common.base.Objects;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This has all sorts of hacks for node name replacement that should probably be dealt
 * with in the XML.
 */
public class CommanderObjectImpl extends AbstractCommanderXmlObject {
   private final Node m_responseNode;

   public CommanderObjectImpl(Node responseNode) {
      // A null node is accepted and stored.
      m_responseNode = responseNode;
      if (m_responseNode != null) {
         // Whitespace-only text nodes are removed from the node in place, so the caller's DOM is
         // changed too.
         XMLParser.removeWhitespace(m_responseNode);
      }
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof CommanderObjectImpl)) {
         return false;
      }
      CommanderObjectImpl that = (CommanderObjectImpl) obj;
      String responseNodeName = m_responseNode != null
                                ? m_responseNode.getNodeName()
                                : null;
      String otherResponseNodeName = that.m_responseNode != null
                                     ? that.m_responseNode.getNodeName()
                                     : null;
      if (!Objects.equal(responseNodeName, otherResponseNodeName)) {
         return false;
      }
      // Property nodes with different propertyName values are unequal before any map is loaded or
      // compared.
      if ("property".equals(responseNodeName)) {
         // both are property nodes, so let's compare by property name.
         String propName = XmlUtil.getNodeValueByName(m_responseNode, "propertyName");
         String otherPropName = XmlUtil.getNodeValueByName(that.m_responseNode, "propertyName");
         if (!Objects.equal(propName, otherPropName)) {
            return false;
         }
      }
      // Both objects are loaded first, so the maps compared hold their content.
      if (m_childMap == null && m_responseNode != null) {
         loadProperties();
      }
      if (that.m_childMap == null && that.m_responseNode != null) {
         that.loadProperties();
      }
      return Objects.equal(m_intrinsicMap, that.m_intrinsicMap)
             && Objects.equal(m_multiValuedIntrinsicsMap, that.m_multiValuedIntrinsicsMap)
             && Objects.equal(m_childMap, that.m_childMap);
   }

   @Override
   public int hashCode() {
      // The hash is taken from the node name alone: equals compares it too, and unlike the parsed
      // maps it does not change when the properties load.
      return Objects.hashCode(
           m_responseNode != null ? m_responseNode.getNodeName() : null
      );
   }

   @Override
   public String toString() {
      return m_responseNode.toString();
   }

   /**
    * Creates fresh insertion-ordered maps each time it runs, so calling it again rebuilds them
    * from the node.
    */
   protected void loadProperties() {
      m_childMap = new LinkedHashMap<String, java.util.List<CommanderObject>>();
      m_intrinsicMap = new LinkedHashMap<String, String>();
      m_customPropertyMap = new LinkedHashMap<>();

      if (m_responseNode.hasAttributes()) {
         NamedNodeMap attributes = m_responseNode.getAttributes();
         for (int idx = 0; idx < attributes.getLength(); ++idx) {
            Node attrib = attributes.item(idx);
            String attribValue = attrib.getNodeValue();
            // Attributes whose value is null are left out of the intrinsic map.
            if (attribValue != null) {
               m_intrinsicMap.put(attrib.getNodeName(), attribValue);
            }
         }
      }

      for (Node node : new NodeCollection(m_responseNode.getChildNodes())) {
         String nodeName = node.getNodeName();
         StringBuilder nodeValue = new StringBuilder();
         Node firstChild = node.getFirstChild();
         boolean isTextNode = true;
         boolean isCustomProperty = false;

         // A childless element takes its value from XmlUtil.getNodeValue and is stored as a
         // string.
         if (firstChild == null) {
            nodeValue.append(XmlUtil.getNodeValue(node));
         }
         else {
            for (Node childNode = firstChild; childNode != null; childNode = childNode.getNextSibling()) {
               String childNodeName = childNode.getNodeName();

               // Text and CDATA pieces are concatenated, so mixed text pieces join into one
               // string.
               if ("#text".equals(childNodeName) || "#cdata-section".equals(childNodeName)) {
                  // Append text nodes
                  nodeValue.append(childNode.getNodeValue());
               }
               else {
                  // The node NEEDS to be expanded to a CommanderObject.
                  isTextNode = false;
                  // For <property><propertyName>foo</propertyName><value>1</value></property>, the
                  // entry is stored under "foo" rather than "property". Sibling elements that come
                  // after propertyName are not examined.
                  if ("propertyName".equals(childNodeName)) {
                     // Special logic to make it so we can refer to properties by name directly
                     isCustomProperty = true;
                     nodeName = XmlUtil.getNodeValue(childNode);
                     break; // stop worrying about the other children.
                  }
               }
            }
         }
         if (isTextNode) {
            loadStringProperty(nodeName, nodeValue.toString());
         }
         else {
            // Any element child turns the node into a nested object, and the text gathered so far
            // is dropped.
            CommanderObject newObject = new CommanderObjectImpl(node);
            java.util.List<CommanderObject> propValues = nullSafeChildMapGet(nodeName);
            propValues.add(newObject);
            if (isCustomProperty) {
               m_customPropertyMap.put(nodeName, new PropertyImpl(newObject));
               // Custom properties are also listed under "property", so they can be found by their
               // name and by iterating the property list.
               nullSafeChildMapGet("property").add(newObject);
            }
         }
      }
   }

   /**
    * Creates and stores an empty list on first access, so callers can append to it without a null
    * check.
    */
   @NotNull
   private java.util.List<CommanderObject> nullSafeChildMapGet(@NotNull String nodeName) {
      java.util.List<CommanderObject> result = m_childMap.get(nodeName);
      if (result == null) {
         result = new ArrayList<CommanderObject>();
         m_childMap.put(nodeName, result);
      }
      return result;
   }

   Node getResponseNode() {
      return m_responseNode;
   }

}
