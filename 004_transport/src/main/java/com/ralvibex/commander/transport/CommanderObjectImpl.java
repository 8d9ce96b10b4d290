package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.domain.impl.PropertyImpl;
import com.ralvibex.commander.client.protocol.AbstractCommanderXmlObject;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.util.CollectionUtil;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.jetbrains.annotations.NotNull;

/**
 * Wraps one XML element from a server response. Attributes become intrinsics, and child elements
 * become string properties or nested objects once loadProperties runs.
 */
public class CommanderObjectImpl extends AbstractCommanderXmlObject {

    @NotNull private final Element m_responseElement;

    public CommanderObjectImpl(@NotNull Element responseEltArg) {
        m_responseElement = responseEltArg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof CommanderObjectImpl)) return false;

        CommanderObjectImpl that = (CommanderObjectImpl) o;

        // TODO: THis is a bit too eager - it would consider items in different positions to be different

        // compare name of element
        String responseNodeName = m_responseElement.getName();
        if (!responseNodeName.equals(that.m_responseElement.getName()))
            return false;

        // Property objects need their property name compared
        if ("property".equals(responseNodeName)) {
            // Both elements must have a propertyName child here, since getText is called on the
            // result of element() directly.
            String propName = m_responseElement.element("propertyName").getText();
            String otherPropName = that.m_responseElement.element("propertyName").getText();
            if (!propName.equals(otherPropName))
                return false;
        }

        // Both objects are loaded first, so the maps compared hold their content.
        if (m_childMap == null)
            loadProperties();
        if (that.m_childMap == null)
            that.loadProperties();

        // compare intrinsics
        if (!CollectionUtil.nullToEmpty(m_intrinsicMap).equals(CollectionUtil.nullToEmpty(that.m_intrinsicMap)))
            return false;
        if (!CollectionUtil.nullToEmpty(m_multiValuedIntrinsicsMap).equals(CollectionUtil.nullToEmpty(that.m_multiValuedIntrinsicsMap)))
            return false;
        // compare children
        return CollectionUtil.nullToEmpty(m_childMap).equals(CollectionUtil.nullToEmpty(that.m_childMap));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_responseElement.getName());
    }

    @Override
    public String toString() {
        // This serializes the whole element subtree, so a large response gives a large string.
        return m_responseElement.asXML();
    }

    /**
     * {@inheritDoc}
     */
    protected void loadProperties() {
        // All three maps are rebuilt from scratch, so a repeat call discards earlier contents.
        // LinkedHashMap keeps document order.
        m_childMap = new LinkedHashMap<String, List<CommanderObject>>();
        m_intrinsicMap = new LinkedHashMap<String, String>();
        m_customPropertyMap = new LinkedHashMap<>();

        // add intrinsics to the map
        for (Object attrObj : m_responseElement.attributes()) {
            Attribute attribute = (Attribute) attrObj;
            m_intrinsicMap.put(attribute.getName(), attribute.getValue());
        }

        // add children and primitive props to map
        for (Object childObj : m_responseElement.elements()) {
            Element child = (Element) childObj;

            String nodeName = child.getName();
            // determine if this is simply a primitive property or complex node
            // this check is done by checking if this node has no children
            List<Element> grandChildren = child.elements();
            // An element with no child elements is a primitive even if it has attributes. Only its
            // text is kept, e.g. <x a="1">v</x> stores "v".
            if (grandChildren.isEmpty()) {
                // if no children then it's a primitive property
                loadStringProperty(nodeName, child.getText());
            } else {
                // the target server could have also sent us a node with nested
                // xml element i.e. attachedParameters. We need to handle this special
                // case so we don't crash.
                boolean isCustomProperty = false;
                for (Object grandChildObj : grandChildren) {
                    Node grandChild = (Node) grandChildObj;
                    String grandChildName = grandChild.getName();

                    // The first propertyName child wins, and the child is keyed by its text rather
                    // than its element name, e.g.
                    // <property><propertyName>foo</propertyName>...</property> is stored under
                    // "foo".
                    if ("propertyName".equals(grandChildName)) {
                        isCustomProperty = true;
                        // if we stumble across the propertyName, then the child node is definitely a
                        // custom property and the propertyName gives us the name of it.
                        nodeName = grandChild.getText();
                        break;
                    }

                }
                final CommanderObject newObject = new CommanderObjectImpl(child);
                // append the object into the childmap
                List<CommanderObject> propValues = m_childMap.get(nodeName);
                // Repeated names collect in one list in document order.
                if (propValues == null) {
                    propValues = new ArrayList<CommanderObject>();
                    m_childMap.put(nodeName, propValues);
                }
                propValues.add(newObject);

                // A later custom property with the same name replaces the earlier one in this map,
                // though both stay in m_childMap.
                if (isCustomProperty) {
                    // custom properties need special treatment that keeps track
                    // of them in a map
                    m_customPropertyMap.put(nodeName, new PropertyImpl(newObject));
                }
            }
        }
    }

    /**
     * Returns the element representing this response
     * @return
     */
    Element getResponseNode() {
        return m_responseElement;
    }
}
