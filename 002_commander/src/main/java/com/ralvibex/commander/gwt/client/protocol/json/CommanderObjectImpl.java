/*
 * Reads values out of a commander response that has been parsed into a GWT JSONObject. Each lookup
 * tries, in a fixed order, a direct (intrinsic) field of the object, then a named entry from its
 * property list, then the nested property sheet. Failing those, it splits a slash path and
 * recurses one segment at a time. The property list is indexed lazily into m_propertyMap on first
 * use, and getCustomProperties caches its own map built from that index.
 */
package com.ralvibex.commander.gwt.client.protocol.json;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.impl.PropertyImpl;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.google.common.base.Objects;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommanderObjectImpl implements CommanderObject {

    protected final JSONObject m_responseObject;

    /**
     * Wrapper for the propertySheet member, built once in the constructor.
     * getChild("propertySheet") returns this same instance, and it stays null when the response
     * has no sheet.
     */
    protected CommanderObject m_propertySheet;

    /**
     * Index of the property list by propertyName, in list order. It is null until loadProperties
     * runs, so every reader checks for null first. A later entry with the same name replaces an
     * earlier one.
     */
    protected Map<String, JSONObject> m_propertyMap;

    /**
     * Built on the first getCustomProperties call and returned as is on every later call.
     */
    protected Map<String, Property> m_customPropertyMap;

    public CommanderObjectImpl(JSONObject responseObject) {
        m_responseObject = responseObject;
        // The sheet is wrapped eagerly, and the nested constructor recurses into a sheet's own
        // sheet. The member must be a JSON object: isObject() gives null otherwise, and the nested
        // constructor cannot work on null.
        if (m_responseObject.get("propertySheet") != null) {
            m_propertySheet = new CommanderObjectImpl(m_responseObject.get("propertySheet").isObject());
        }
    }

    public CommanderObjectImpl(String responseObjectString) {
        // Strict parsing; the text must be a JSON object, since the result is cast to JSONObject.
        this((JSONObject) JSONParser.parseStrict(responseObjectString));
    }

    public JavaScriptObject asJso() {
        return m_responseObject.getJavaScriptObject();
    }

    @Override
    public boolean equals(Object otherObj) {
        if (this == otherObj) return true;
        if (!(otherObj instanceof CommanderObjectImpl)) return false;
        CommanderObjectImpl that = (CommanderObjectImpl) otherObj;
        return Objects.equal(m_responseObject, that.m_responseObject);
    }

    /**
     * Lookup order is: a string field, then the value field of a property with that exact name,
     * then the property sheet's answer, then a slash path. Non-string fields are skipped at the
     * first step. A matched property with no string value gives "" rather than null. Example: for
     * {"property":[{"propertyName":"x","value":"5"}]}, get("x") finds no field x and returns "5"
     * from the property.
     */
    @Override
    @Nullable
    public String get(@NotNull String nameOrPath) {
        JSONValue foundIntrinsic = m_responseObject.get(nameOrPath);

        if (foundIntrinsic != null && foundIntrinsic.isString() != null) {
            return foundIntrinsic.isString().stringValue();
        }

        if (m_propertyMap == null) {
            loadProperties();
        }

        CommanderObject foundProperty = getFirstProperty(nameOrPath);
        if (foundProperty != null) {
            return foundProperty.getIntrinsic("value");
        }

        CommanderObject propertySheet = getChild("propertySheet");

        if (propertySheet != null) {
            String value = propertySheet.get(nameOrPath);
            if (value != null) {
                return value;
            }
        }

        // Only the first slash splits. So "a/b/c" resolves a and then asks it for "b/c", going one
        // segment at a time.
        int slashIndex = nameOrPath.indexOf("/");

        if (slashIndex != -1) {
            String subProperty = nameOrPath.substring(0, slashIndex);
            CommanderObject child = getChild(subProperty);
            if (child == null) {
                return null;
            }
            return child.get(nameOrPath.substring(slashIndex + 1));
        }

        return null;

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getClass(), m_responseObject);
    }

    public void put(String key, String value) {
        m_responseObject.put(key, new JSONString(value));
    }

    @Override
    public String toString() {
        return m_responseObject.toString();
    }

    /**
     * Reads the property array from propertySheet.property when a sheet is present, otherwise from
     * a top-level property member. That member must be an array, and each element must be an
     * object with a string propertyName, or the isArray/isObject/isString chain yields null.
     */
    void loadProperties() {
        m_propertyMap = new LinkedHashMap<String, JSONObject>();

        JSONValue propertySheetValue = m_responseObject.get("propertySheet");

        JSONValue propertySheet;
        if (propertySheetValue == null) {
            propertySheet = m_responseObject.get("property");
        } else {
            propertySheet = propertySheetValue.isObject().get("property");
        }

        if (propertySheet != null) {
            JSONArray sheetContents = propertySheet.isArray();
            for (int x = 0; x < sheetContents.size(); x++) {
                JSONObject prop = sheetContents.get(x).isObject();
                m_propertyMap.put(prop.get("propertyName").isString().stringValue(), prop);
            }

        }
    }

    /**
     * Same search order as get, but returning objects: an object-valued field, then a property
     * entry wrapped whole, then the property sheet. Each hit is a new wrapper. Once a sheet exists
     * its answer is returned as is, null included, so the slash split below is only reached for
     * objects without a sheet.
     */
    @Override
    @Nullable
    public CommanderObject getChild(@NonNls @NotNull String nameOrPath) {

        // Answering from the cached field here also keeps the sheet lookup further down from
        // recursing into itself.
        if ("propertySheet".equals(nameOrPath)) {
            return m_propertySheet;
        }

        JSONValue foundIntrinsic = m_responseObject.get(nameOrPath);

        if (foundIntrinsic != null && foundIntrinsic.isObject() != null) {
            return new CommanderObjectImpl(foundIntrinsic.isObject());
        }

        if (m_propertyMap == null) {
            loadProperties();
        }

        CommanderObject foundProperty = getFirstProperty(nameOrPath);
        if (foundProperty != null) {
            return foundProperty;
        }

        CommanderObject sheet = getChild("propertySheet");

        if (sheet != null) {
            return sheet.getChild(nameOrPath);
        }

        int slashIndex = nameOrPath.indexOf("/");


        if (slashIndex != -1) {
            CommanderObject childProp = getChild(nameOrPath.substring(0, slashIndex));
            if (childProp != null) {
                return childProp.getChild(nameOrPath.substring(slashIndex + 1));
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Finds a list under a field or property name and wraps each element. Accepted shapes are a
     * JSON array of objects, or an object keyed "0", "1", and so on, read until the first missing
     * index: {"0":{},"2":{}} yields one element. Failing those, it tries a property named
     * propertySheet or a slash path. Every element is a CommanderObject, so T must be
     * CommanderObject or a supertype.
     */
    @Override
    @NotNull
    public <T> List<T> getChildList(@NonNls @NotNull String nameOrPath) {

        // Loaded first because a missing field falls back to m_propertyMap immediately below.
        if (m_propertyMap == null) {
            loadProperties();
        }

        JSONValue foundListObj = m_responseObject.get(nameOrPath);
        if (foundListObj == null) {
            foundListObj = m_propertyMap.get(nameOrPath);
        }
        JSONArray foundList = null;

        if (foundListObj != null) {
            foundList = foundListObj.isArray();
            if (foundList == null && foundListObj.isObject() != null) {
                JSONObject o = foundListObj.isObject();
                if (o.get("0") != null) {
                    int i = 0;
                    Collection<CommanderObject> foundPropertyList = new ArrayList<CommanderObject>();
                    while (o.get(Integer.toString(i)) != null) {
                        foundPropertyList.add(new CommanderObjectImpl(o.get(Integer.toString(i)).isObject()));
                        i++;
                    }
                    return (List<T>) foundPropertyList;
                }
            }
        }

        if (foundList != null) {
            Collection<CommanderObject> foundPropertyList = new ArrayList<CommanderObject>();
            for (int x = 0; x < foundList.size(); x++) {
                foundPropertyList.add(new CommanderObjectImpl((JSONObject) foundList.get(x)));
            }
            return (List<T>) foundPropertyList;
        }

        // A name of propertySheet that did not resolve to a list stops here with an empty list
        // instead of entering the fallbacks.
        if ("propertySheet".equals(nameOrPath)) {
            return Collections.emptyList();
        }

        // Unlike get and getChild, this fallback consults a property entry named propertySheet,
        // not the m_propertySheet field.
        CommanderObject sheet = getFirstProperty("propertySheet");
        if (sheet != null) {
            return sheet.getChildList(nameOrPath);
        }

        int slashIndex = nameOrPath.indexOf("/");

        if (slashIndex != -1) {
            // For "jobs/step": if jobs resolves to a single child, the rest of the path is asked
            // of it. Otherwise jobs is read as a list, and each element adds its step list, or its
            // single step child when that list is empty. Elements with neither add nothing.
            CommanderObject childProp = getChild(nameOrPath.substring(0, slashIndex));
            if (childProp != null) {
                return childProp.getChildList(nameOrPath.substring(slashIndex + 1));
            } else {
                List<CommanderObject> childPropList = getChildList(nameOrPath.substring(0, slashIndex));
                Collection<CommanderObject> childList = new ArrayList<CommanderObject>();
                if (!childPropList.isEmpty()) {
                    for (CommanderObject commanderObject : childPropList) {
                        List<CommanderObject> subChildList = commanderObject.getChildList(nameOrPath.substring(slashIndex + 1));
                        if (subChildList.isEmpty()) {
                            CommanderObject subChild = commanderObject.getChild(nameOrPath.substring(slashIndex + 1));
                            if (subChild != null) {
                                childList.add(subChild);

                            }
                        } else {
                            childList.addAll(subChildList);
                        }

                    }
                    if (childList.isEmpty()) {
                        return Collections.emptyList();
                    }
                    return (List<T>) childList;
                }
            }
        }

        return Collections.emptyList();
    }

    /**
     * Maps each propertyName to a PropertyImpl over a fresh wrapper of that property's JSON, in
     * property-list order.
     */
    @NotNull
    public Map<String, Property> getCustomProperties() {
        if (m_propertyMap == null) {
            loadProperties();
        }
        if (m_customPropertyMap == null) {
            m_customPropertyMap = new LinkedHashMap<String, Property>(m_propertyMap.size());
            for (Map.Entry<String, JSONObject> entry : m_propertyMap.entrySet()) {
                m_customPropertyMap.put(entry.getKey(), new PropertyImpl(new CommanderObjectImpl(entry.getValue())));
            }
            return m_customPropertyMap;
        }
        return m_customPropertyMap;

    }

    /**
     * Gives a new wrapper on each hit. It returns null both when nothing is indexed yet and when
     * the name is absent, so callers load properties first.
     */
    @Nullable
    private CommanderObject  getFirstProperty(@NonNls String key) {
        if (m_propertyMap != null && m_propertyMap.get(key) != null) {
            JSONValue property = m_propertyMap.get(key);
            return new CommanderObjectImpl(property.isObject());
        }

        return null;
    }

    /**
     * Reads only the direct field and never falls back to properties. An absent or non-string
     * field gives the empty string, never null.
     */
    @Override
    @NotNull
    public String getIntrinsic(String name) {
        JSONValue foundIntrinsic = m_responseObject.get(name);
        String result = null;
        if (foundIntrinsic != null && foundIntrinsic.isString() != null) {
            result = foundIntrinsic.isString().stringValue();
        }
        return result == null ? "" : result;
    }

        /**
         * Collects strings from a direct field. An array must hold only strings, and a single
         * string becomes a one-element list. An object keyed "0", "1", and so on is read until the
         * first missing index. A slash path such as "steps/name" gathers the name lists from the
         * steps object, or from each object in a steps array. Anything else gives an empty list.
         */
        @NotNull
        public List<String> getIntrinsicList(@NotNull String name) {

            JSONValue foundValue = m_responseObject.get(name);

            if (foundValue != null && foundValue.isArray() != null) {
                JSONArray foundList = foundValue.isArray();
                List<String> foundPropertyList = new ArrayList<String>();
                for (int x = 0; x < foundList.size(); x++) {
                    foundPropertyList.add(foundList.get(x).isString().stringValue());
                }
                return foundPropertyList;
            }

            if (name.contains("/")) {
                int slashIndex = name.indexOf("/");

                if (slashIndex != -1) {
                    String substring = name.substring(0, slashIndex);
                    JSONValue jsonValue = m_responseObject.get(substring);
                    JSONArray jsonValueArray = jsonValue == null ? null : jsonValue.isArray();
                    // The loop body first runs on jsonValue itself. When steps is an object, that
                    // pass collects its list and the while condition ends the loop. When steps is
                    // an array, the first pass skips it, and on the pass where i is k the body
                    // handles element k-1. The loop stops once get returns null past the end, and
                    // non-object elements are skipped.
                    int i = -1;

                    List<String> foundPropertyList = new ArrayList<String>();
                    do{
                        i++;
                        if (jsonValue != null && jsonValue.isObject() !=null){
                            String childPropName = name.substring(slashIndex + 1);
                            List<String> jsonArray = new CommanderObjectImpl(jsonValue.isObject()).getIntrinsicList(childPropName);
                            for (int x = 0; x < jsonArray.size(); x++) {
                                foundPropertyList.add(jsonArray.get(x));
                            }
                        }

                    }while (jsonValueArray != null && (jsonValue = jsonValueArray.get(i))!= null);
                    return foundPropertyList;
                }

            } else {
                if (foundValue != null && foundValue.isString() != null) {
                List<String> foundPropertyList = new ArrayList<String>();
                    foundPropertyList.add(foundValue.isString().stringValue());
                    return foundPropertyList;
                }
                if (foundValue != null && foundValue.isObject() != null) {
                    int i = 0;
                    List<String> foundPropertyList = new ArrayList<String>();
                    while (foundValue.isObject().get(Integer.toString(i)) != null) {
                        foundPropertyList.add(foundValue.isObject().get(Integer.toString(i)).isString().stringValue());
                        i++;
                    }
                    return foundPropertyList;
                }
            }


            return new ArrayList<String>();
        }

    }
