/*
 * Stores a request's named parameters in insertion order and replays them to a
 * CommanderRequestVisitor. Each value is a String, a nested CommanderRequestFragment or a List.
 * setParameter replaces whatever a name held, while addParameter appends to a list, first wrapping
 * any single value already there. walk reports Strings as leaves, nested fragments between enter
 * and leave, and lists between enterCollection and leaveCollection, so the visitor sees the
 * nesting the parameters were built with.
 */
package com.ralvibex.commander.client.protocol;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class CommanderRequestFragment {
    /**
     * LinkedHashMap keeps first-insertion order, and a put on an existing name keeps that name's
     * position, so walk reports names in the order they were first given.
     */
    private final Map<String, Object> m_requestParams = new LinkedHashMap<String, Object>();

    public void addParameter(@NonNls String name, @NonNls String value) {
        doAddParameter(name, value);
    }

    public void addParameter(String name, boolean value) {
        addParameter(name, value ? "1" : "0");
    }

    public void addParameter(String name, long value) {
        addParameter(name, String.valueOf(value));
    }

    public void addParameter(@NonNls String name, CommanderRequestFragment value) {
        doAddParameter(name, value);
    }

    /**
     * Each entry goes through the String addParameter, so a name that is already present gains
     * another value instead of being replaced.
     */
    public void addParameters(Map<String, String> parameters) {
        for (Entry<String, String> entry : parameters.entrySet()) {
            addParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Map equality ignores order, so the same names and values added in another order compare
     * equal. A String and a one-element list holding that String do not compare equal.
     */
    @Override
    public boolean equals(Object other) {
        return (other instanceof CommanderRequestFragment &&
                Objects.equal(m_requestParams, ((CommanderRequestFragment)other).m_requestParams));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_requestParams);
    }

    public void removeParameter(@NonNls String name) {
        m_requestParams.remove(name);
    }

    @Override
    public String toString() {
        return m_requestParams.toString();
    }

    /**
     * Example: addParameter("a","x"), then addParameter("a","y"), then setParameter("b","z")
     * yields enterCollection("a"), visit("a","x"), visit("a","y"), leaveCollection(),
     * visit("b","z"). A value of any other type is skipped with no visitor call.
     */
    public void walk(CommanderRequestVisitor visitor) {

        for (Entry<String, Object> entry : m_requestParams.entrySet()) {
            String nodeName = entry.getKey();
            Object value = entry.getValue();

            // Just write the property
            if (value instanceof String || value instanceof CommanderRequestFragment) {
                serializeObjectProperty(visitor, nodeName, value);
            }
            // More complex structure - serialize a collection
            else if (value instanceof List) {
                List valueList = (List) value;
                visitor.enterCollection(nodeName);

                for (Object listEntry : valueList) {
                    serializeObjectProperty(visitor, nodeName, listEntry);
                }
                visitor.leaveCollection();
            }
        }
    }

    /**
     * The first add stores a one-element list, so even a single added value is walked as a
     * collection, unlike a value stored by setParameter. A name holding a single String or
     * fragment is rewrapped, so a set "z" becomes ["z", value]. A null stored value counts as
     * absent.
     */
    private void doAddParameter(String name, Object value) {
        Object curValue = m_requestParams.get(name);
        if (curValue == null) {
            Collection<Object> valueList = new ArrayList<Object>();
            valueList.add(value);
            m_requestParams.put(name, valueList);
        }
        else {
            if (!(curValue instanceof List)) {
                Collection<Object> newValue = new ArrayList<Object>();
                newValue.add(curValue);
                m_requestParams.put(name, newValue);
                curValue = newValue;
            }
            ((Collection<Object>)curValue).add(value);
        }
    }

    private void doSetParameter(String name, Object value) {
        m_requestParams.put(name, value);
    }

    /**
     * Hands back the stored list itself, so changing it changes this fragment. A single value
     * comes wrapped in a fixed-size list, and an unknown name gives null.
     */
    @Nullable
    public List<Object> getMultiValuedParameter(String name) {
        Object result = m_requestParams.get(name);
        if (result == null) {
            return null;
        }
        if (!(result instanceof List)) {
            return Arrays.asList(result);
        }
        return (List<Object>) result;
    }

    public Object getParameter(String name) {
        return m_requestParams.get(name);
    }

    /**
     * Returns the live map, as getRequestParams does.
     */
    public Map<String, Object> getParameters() {
        return m_requestParams;
    }

    public Map<String, Object> getRequestParams() {
        return m_requestParams;
    }

    /**
     * Also returns null for names whose value came from addParameter, since that value is a list.
     */
    @Nullable
    public String getStringParameter(String name) {
        Object result = m_requestParams.get(name);
        if (!(result instanceof String)) {
            return null;
        }

        return (String) result;
    }

    /**
     * A null value is stored as "", so the name stays present and walk visits it with an empty
     * string.
     */
    public void setParameter(@NonNls String name, @NonNls String value) {
        if (value == null) {
            doSetParameter(name, "");
        }
        else {
            doSetParameter(name, value);
        }
    }

    public void setParameter(@NonNls String name, CommanderRequestFragment value) {
        doSetParameter(name, value);
    }

    /**
     * Routes through the String setter: null becomes "", true becomes "1" and false becomes "0".
     * The Long and Integer setters use decimal text the same way.
     */
    public void setParameter(@NonNls String name, Boolean value) {
        if (value == null) {
            setParameter(name, "");
        }
        else {
            setParameter(name, value ? "1" : "0");
        }
    }

    public void setParameter(@NonNls String name, Long value) {
        if (value == null) {
            setParameter(name, "");
        }
        else {
            setParameter(name, String.valueOf(value));
        }
    }

    public void setParameter(String name, Integer value) {
        if (value == null) {
            setParameter(name, "");
        }
        else {
            setParameter(name, String.valueOf(value));
        }
    }

    /**
     * A nested fragment is handled by recursing through walk between enter and leave, so the
     * visitor's depth follows the fragment tree. Any other value, null included, raises
     * UnsupportedOperationException.
     */
    private static void serializeObjectProperty(CommanderRequestVisitor visitor,
                                                String key, Object value) {

        if (value instanceof String) {
            visitor.visit(key, (String) value);
        }
        else if (value instanceof CommanderRequestFragment) {
            visitor.enter(key);
            ((CommanderRequestFragment) value).walk(visitor);
            visitor.leave();
        }
        else {
            throw new UnsupportedOperationException(
                    "serializeObjectProperty: " + value + " is not a String or CommanderRequestFragment");
        }
    }

}
