/*
 * Holds a parsed response object as maps of single-valued intrinsics, multi-valued intrinsics,
 * named child objects and custom properties, filled lazily by a subclass's loadProperties on the
 * first accessor call. Lookups try the object's own data first, then fall back to a child named
 * propertySheet, then treat a slash in the name as a path and recurse into children. Repeated
 * values for one intrinsic name are moved from the single-value map into a list as they are
 * loaded. Loading accessors use a null m_childMap as the not-yet-loaded marker.
 */
package com.ralvibex.commander.client.protocol;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a Commander XML object containing key-value pairs and other objects.
 */
public abstract class AbstractCommanderXmlObject implements CommanderObject {

    /**
     * Filled by loading; it must be non-null afterwards, because the accessors read it without a
     * null check.
     */
    protected Map<String, String> m_intrinsicMap;

    protected Map<String, Property> m_customPropertyMap;

    protected Map<String, List<String>> m_multiValuedIntrinsicsMap;

    /**
     * Null means not loaded yet; loadProperties must set it, or each accessor call loads again.
     */
    protected Map<String, List<CommanderObject>> m_childMap;

    @Override
    @Nullable
    public String get(String nameOrPath) {
        if (m_childMap == null) {
            loadProperties();
        }

        // See if this is an intrinsic property, if so, return it
        String foundIntrinsic = m_intrinsicMap.get(nameOrPath);
        if (foundIntrinsic != null) {
            return foundIntrinsic;
        }

        // see if this is a custom property, if so, return it
        CommanderObject foundProperty = getFirstProperty(nameOrPath);
        if (foundProperty != null) {
            // A matching child is treated as a property object, whose own value entry is the
            // answer.
            return foundProperty.get("value");
        }
        // if we have a property sheet, check it for a custom property
        if (getChild("propertySheet") != null) {
            CommanderObject propertySheet = getChild("propertySheet");
            assert propertySheet != null;
            String value = propertySheet.get(nameOrPath);
            if (value != null) {
                return value;
            }

        }
        // check for nameOrPath having path separators
        int slashIndex = nameOrPath.indexOf('/');
        if (slashIndex != -1) {
            String subProperty = nameOrPath.substring(0, slashIndex);
            CommanderObject child = getChild(subProperty);
            return child != null ? child.get(nameOrPath.substring(slashIndex + 1)) : null;
        }

        return null;
    }

    /**
     * Must fill m_intrinsicMap and set m_childMap, since callers read both right after it returns.
     */
    protected abstract void loadProperties();

    /**
     * For a name loaded as "x", "y", "z", the first call stores x in m_intrinsicMap. The second
     * moves x and y into a list in m_multiValuedIntrinsicsMap and drops the name from
     * m_intrinsicMap, and the third appends z. From then on, get and getIntrinsic no longer see
     * the name; only getIntrinsicList does.
     */
    protected void loadStringProperty(String nodeName, String nodeValue) {
        if (m_multiValuedIntrinsicsMap != null) {
            List<String> mvMapValue = m_multiValuedIntrinsicsMap.get(nodeName);
            if (mvMapValue != null) {
                mvMapValue.add(nodeValue);
                return;
            }
        }
        String curValue = m_intrinsicMap.get(nodeName);
        if (curValue == null) {
            m_intrinsicMap.put(nodeName, nodeValue);
        }
        else {
            m_intrinsicMap.remove(nodeName);
            List<String> values = new ArrayList<String>();
            values.add(curValue);
            values.add(nodeValue);
            if (m_multiValuedIntrinsicsMap == null) {
                m_multiValuedIntrinsicsMap = new TreeMap<String, List<String>>();
            }
            m_multiValuedIntrinsicsMap.put(nodeName, values);
        }
    }

    @Override
    @Nullable
    public CommanderObject getChild(@NonNls String nameOrPath) {
        if (m_childMap == null) {
            loadProperties();
        }
        // See if we have a child node first, if so, return it
        CommanderObject foundProperty = getFirstProperty(nameOrPath);
        if (foundProperty != null) {
            return foundProperty;
        }
        // if we have a property sheet, check it for a child
        else if (!"propertySheet".equals(nameOrPath)) {
            CommanderObject sheet = getChild("propertySheet");
            // When a sheet exists, the path split below is not tried here; the sheet's own
            // getChild handles the name instead.
            if (sheet != null) {
                return sheet.getChild(nameOrPath);
            }
            // check for nameOrPath having path separators
            else {
                int slashIndex = nameOrPath.indexOf('/');
                if (slashIndex != -1) {
                    CommanderObject childProp = getChild(nameOrPath.substring(0, slashIndex));
                    if (childProp != null) {
                        return childProp.getChild(nameOrPath.substring(slashIndex + 1));
                    }
                }
            }
        }

        return null;
    }

    @Override
    @NotNull
    public <T> List<T> getChildList(@NonNls @NotNull String nameOrPath) {
        if (m_childMap == null) {
            loadProperties();
        }
        // See if we have a child node first, if so, return it
        List<CommanderObject> foundPropertyList = m_childMap.get(nameOrPath);
        if (foundPropertyList != null) {
            // Hands back the stored list itself through an unchecked cast, so element types are
            // not checked and changes to the list change this object's data.
            return (List<T>) foundPropertyList;
        }
        // a missing property sheet has no entries
        else if ("propertySheet".equals(nameOrPath)) {
            return Collections.<T> emptyList();
        }
        else {
            // if we have a property sheet, check it for a child
            CommanderObject sheet = getFirstProperty("propertySheet");
            if (sheet != null) {
                return sheet.getChildList(nameOrPath);
            }
            // check for nameOrPath having path separators
            else {
                int slashIndex = nameOrPath.indexOf('/');
                if (slashIndex != -1) {
                    // Collects matches from every child with the first segment's name; for
                    // example, "job/step" with two job children joins both of their step lists.
                    List<CommanderObject> childPropList = getChildList(nameOrPath.substring(0, slashIndex));
                    Collection<CommanderObject> finalResult = new ArrayList<CommanderObject>();
                    for (CommanderObject child : childPropList) {
                        List<CommanderObject> intermediateResult = child.getChildList(nameOrPath.substring(slashIndex + 1));
                        if (!intermediateResult.isEmpty()) {
                            finalResult.addAll(intermediateResult);
                        }
                    }
                    return (List<T>) finalResult;
                }
            }

            return Collections.<T> emptyList();
        }
    }

    /**
     * Returns the field without loading, so it can still be null before any loading accessor has
     * run.
     */
    public Map<String, List<CommanderObject>> getChildMap() {
        return m_childMap;
    }

    @Override
    @NotNull
    public Map<String, Property> getCustomProperties() {
        CommanderObject childSheet = getChild("propertySheet");
        if (childSheet != null) {
            return childSheet.getCustomProperties();
        }
        // This object's own map is used only when there is no property sheet child.
        return m_customPropertyMap;
    }

    public Map<String, Property> getCustomPropertyMap() {
        return m_customPropertyMap;
    }

    /**
     * Needs m_childMap loaded and expects each stored list to hold at least one child, since it
     * takes element 0.
     */
    @Nullable
    private CommanderObject getFirstProperty(@NonNls String key) {
        List<CommanderObject> valueList = m_childMap.get(key);
        CommanderObject object = null;
        if (valueList != null) {
            object = valueList.get(0);
        }
        return object;
    }

    @Override
    public String getIntrinsic(String name) {
        if (m_childMap == null) {
            loadProperties();
        }
        String result = m_intrinsicMap.get(name);
        // A missing name yields an empty string, never null. A name holding several values also
        // yields empty, because loading removed it from m_intrinsicMap.
        return result == null ? "" : result;
    }

    @Override
    @NotNull
    public List<String> getIntrinsicList(String name) {
        if (m_childMap == null) {
            loadProperties();
        }
        int slashIndex = name.indexOf('/');
        if (slashIndex == -1) {
            List<String> result = null;
            if (m_multiValuedIntrinsicsMap != null) {
                // The stored list itself is returned, while a single value is copied into a fresh
                // one-element list.
                result = m_multiValuedIntrinsicsMap.get(name);
            }
            if (result == null) {
                String value = m_intrinsicMap.get(name);
                if (value != null) {
                    result = new ArrayList<String>(1);
                    result.add(value);
                }
            }
            return result != null ? result : new ArrayList<String>();
        }
        else {
            // Uses the same path flattening as getChildList; for example, "step/name" returns the
            // names of every step child in order.
            List<CommanderObject> childPropList = getChildList(name.substring(0, slashIndex));
            List<String> finalResult = new ArrayList<String>();
            for (CommanderObject child : childPropList) {
                List<String> intermediateResult = child.getIntrinsicList(name.substring(slashIndex + 1, name.length()));
                if (!intermediateResult.isEmpty()) {
                    finalResult.addAll(intermediateResult);
                }
            }
            return finalResult;
        }
    }

    public Map<String, String> getIntrinsicMap() {
        return m_intrinsicMap;
    }

    public Map<String, List<String>> getMultiValuedIntrinsicsMap() {
        return m_multiValuedIntrinsicsMap;
    }
}
