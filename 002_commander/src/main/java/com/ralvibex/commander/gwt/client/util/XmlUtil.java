package com.ralvibex.commander.gwt.client.util;

import com.ralvibex.commander.client.util.StringUtil;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.Text;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static helpers over the GWT XML DOM; every lookup by name reuses the namespace prefix of the
 * node it starts from, and only direct children are searched.
 */
public class XmlUtil {
    // -------------------------------------------------------------------------
    // C o n s t r u c t o r
    // -------------------------------------------------------------------------

    private XmlUtil() {

    }

    // -------------------------------------------------------------------------
    // P u b l i c   m e t h o d s
    // -------------------------------------------------------------------------

    // ------------ Creating XML ----------

    /**
     * Creates an XML document with the specified root node.
     *
     * @param rootNodeName name of the root node
     * @return root node
     */
    public static Element createDocument(@NonNls String rootNodeName) {
        // The name is pasted into the parsed text unescaped, so it must be a well-formed XML name;
        // "response" parses as "<response />".
        Document doc = XMLParser.parse("<" + rootNodeName + " />");
        return doc.getDocumentElement();
    }

    /**
     * Creates a text child of the specified name and sets its value.
     *
     * @param parentNode parent node
     * @param childNodeName child name
     * @param childNodeValue text child's value
     * @return new child
     */
    public static Element createSimpleChild(@NotNull Node parentNode, String childNodeName, final String childNodeValue) {
        // The child is created by the parent's own document so it can be appended under it.
        Document document = parentNode.getOwnerDocument();
        Element childNode = document.createElement(childNodeName);
        parentNode.appendChild(childNode);

        // The child always receives exactly one text node, even for an empty value.
        Text textNode = document.createTextNode(childNodeValue);
        childNode.appendChild(textNode);

        return childNode;
    }

    /**
     * Creates a child of the specified name.
     *
     * @param parentNode parent node
     * @param childNodeName child name
     * @return new child
     */
    public static Element createChildNode(@NotNull Node parentNode, final String childNodeName) {
        return createChildNodeWithProperties(parentNode, childNodeName, null);
    }

    /**
     * Creates a child of the specified name.
     *
     * @param parentNode parent node
     * @param childNodeName child name
     * @param childProperties child properties
     * @return new child
     */
    public static Element createChildNodeWithProperties(@NotNull Node parentNode,
                                                        @NonNls String childNodeName,
                                                        @Nullable Map<String, String> childProperties) {
        Document document = parentNode.getOwnerDocument();
        Element childNode = document.createElement(childNodeName);

        // A null map adds no nested elements; each entry with a non-empty value becomes a text
        // child named by its key, in the map's iteration order.
        if (childProperties != null) {
            for (Map.Entry<String, String> entry : childProperties.entrySet()) {
                if (!StringUtil.isEmpty(entry.getValue())) {
                    createSimpleChild(childNode, entry.getKey(), entry.getValue());
                }
            }
        }
        // Appended only after its nested elements are built.
        parentNode.appendChild(childNode);
        return childNode;
    }


    // ---------- Parsing and extracting data ---------

    /**
     * Parses the form element by returning the list of nodes with the "formElement"
     * tag.
     *
     * @param formDefinitionXml form definition XML
     * @return list of "formElement" nodes
     */
    public static List<Node> getFormElementsFromCustomFormXML(@NonNls String formDefinitionXml) {
        // Three layouts are accepted, tried in order: the root is itself a formElement;
        // formElements sit directly under the root; or they sit under the first editor child. The
        // result is an empty list when none match.
        Document doc = XMLParser.parse(formDefinitionXml);
        Node rootNode = doc.getDocumentElement();

        // With a root named "ec:form" this looks for "ec:formElement".
        String element = nameInNamespace(rootNode, "formElement");
        if (rootNode.getNodeName().equals(element)) {
            List<Node> nodeList = new ArrayList<Node>();
            nodeList.add(rootNode);
            return nodeList;
        }

        List<Node> nodeList = XmlUtil.getNodesByName(rootNode, "formElement");

        if (!nodeList.isEmpty()) {
            return nodeList;
        }

        NodeList children = rootNode.getChildNodes();
        String editor = nameInNamespace(rootNode, "editor");
        for (int counter = 0; counter < children.getLength(); counter++) {
            Node node = children.item(counter);
            // Only the first editor child is searched; any later ones are ignored.
            if (node.getNodeName().equals(editor)) {
                nodeList = XmlUtil.getNodesByName(node, "formElement");
                break;
            }
        }

        return nodeList;
    }

    /**
     * Gets child of the parent node, which has an attribute with the speicifed
     * name and the speicied value.
     *
     * @param parentNode parent node
     * @param attributeName attribute name which the child must have
     * @param attributeValue value to be checked
     * @return matching child node
     */
    @Nullable
    public static Node getNodeByAttribute(@NotNull Node parentNode,
                                          @NonNls String attributeName,
                                          @NonNls String attributeValue) {
        NodeList nodes = parentNode.getChildNodes();
        String attribute;

        // Returns the first direct child whose attribute equals the value exactly; text and other
        // nodes without attributes never match, nor does a null value.
        for (Integer counter = 0; counter < nodes.getLength(); counter++) {
            attribute = null;
            Node node = nodes.item(counter);
            NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                Node attributeNode = attributes.getNamedItem(attributeName);
                if (attributeNode != null) {
                    attribute = attributeNode.getNodeValue();
                }
            }

            if (attribute != null && attribute.equals(attributeValue)) {
                return node;
            }

        }
        return null;
    }

    /**
     * Extracts first child by the speficied name.
     *
     * @param parentNode parent node
     * @param childNodeName child name
     * @return extracted node
     */
    @Nullable
    public static Node getNodeByName(@NotNull Node parentNode,
                                     @NonNls String childNodeName) {
        NodeList nodes = parentNode.getChildNodes();
        // With a parent named "ec:job", asking for "jobId" matches "ec:jobId"; an unprefixed
        // "jobId" under that parent is not found.
        String prefixedChildNodeName = nameInNamespace(parentNode, childNodeName);

        for (Integer counter = 0; counter < nodes.getLength(); counter++) {
            Node node = nodes.item(counter);
            if (node.getNodeName().equals(prefixedChildNodeName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Extracts all children by the specified name.
     *
     * @param parentNode parent node
     * @param childNodeName child name
     * @return list of the children with the specified name
     */
    @NotNull
    public static List<Node> getNodesByName(@NotNull Node parentNode,
                                            @NonNls String childNodeName) {
        NodeList nodes = parentNode.getChildNodes();
        List<Node> result = new ArrayList<Node>();
        String prefixedChildNodeName = XmlUtil.nameInNamespace(parentNode, childNodeName);
        for (int counter = 0; counter < nodes.getLength(); counter++) {
            Node node = nodes.item(counter);
            if (node.getNodeName().equals(prefixedChildNodeName)) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Never returns null: a null node gives "". A node with its own value, such as a text or
     * attribute node, returns that value. Otherwise the values of direct children are joined, so
     * text "a" plus CDATA "b" gives "ab"; nested elements add nothing.
     */
    public static String getNodeValue(@Nullable Node node) {
        String value = "";
        if (node != null) {
            if (node.getNodeValue() == null) {
                NodeList x = node.getChildNodes();   //<input>
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < x.getLength(); i++) {
                    String nodeValue = x.item(i).getNodeValue();
                    if (nodeValue != null) {
                        sb.append(nodeValue); //<input><#text>hello world</#text> </input>
                    }
                }
                value = sb.toString();
            }
            else {
                value = node.getNodeValue();
            }
        }
        return value;
    }

    /**
     * Obtains the value of the first child with the specied name.
     *
     * @param parentNode parent node
     * @param childNodeName child name
     * @return value of the node
     */

    public static String getNodeValueByName(@NotNull Node parentNode,
                                            @NonNls String childNodeName) {
        // A missing child gives "", the same as an empty one.
        return getNodeValue(XmlUtil.getNodeByName(parentNode, childNodeName));
    }

    /**
     * Obtains the value of last child in the path. Each part of the path is a name of the
     * parent node.
     *
     * @param node node
     * @param names pathname
     * @return node value
     */
    public static String getPathValue(@NotNull Node node, @NonNls @NotNull String... names) {
        // Each name steps to the first matching child; any missing step yields "". With no names
        // the value of the starting node itself is returned.
        for (String name : names) {
            Node child = getNodeByName(node, name);
            if (child == null) {
                return "";
            }
            node = child;
        }
        return getNodeValue(node);
    }

    /**
     * Creates an element name, prefixed with the pefix, which is used by the
     * referenced node.
     *
     * @param node reference node
     * @param name element name
     * @return prefixed name
     */
    @NonNls
    public static String nameInNamespace(@NotNull Node node, String name) {
        // Only the reference node's prefix is used, not its namespace URI; a null or empty prefix
        // leaves the name unchanged.
        if (node.getPrefix() != null && !node.getPrefix().isEmpty()) {
            return node.getPrefix() + ":" + name;
        } else {
            return name;
        }
    }

    /**
     * Extracts the "property" child whose "propertyName" matches the specified name.
     *
     * @param propertySheet parent node
     * @param propertyName name of the property
     * @return matching property node
     */
    @Nullable
    public static Node getPropertyNodeByName(@NotNull Node propertySheet,
                                             @NonNls String propertyName) {
        List<Node> properties = getNodesByName(propertySheet, "property");
        for (Node node : properties) {
            // A property without a propertyName child reads as "", so asking for "" matches it.
            String name = getNodeValueByName(node, "propertyName");
            if (name.equals(propertyName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Obtains the value of the "value" child of the "property" node whose
     * "propertyName" child matches the specified name.
     *
     * @param propertySheet node
     * @param propertyName name of the property
     * @return property value, or an empty string if no such property exists
     */
    @NotNull
    public static String getPropertyValueByName(@NotNull final Node propertySheet,
                                                @NonNls String propertyName) {
        Node prop = getPropertyNodeByName(propertySheet, propertyName);
        // "" is returned alike for a missing property, a missing value child and an empty value.
        return prop == null ? "" : getNodeValueByName(prop, "value");
    }

}
