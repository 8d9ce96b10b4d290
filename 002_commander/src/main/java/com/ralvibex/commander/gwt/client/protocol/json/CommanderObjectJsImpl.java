/*
 * Reads the same commander responses as CommanderObjectImpl, but as a GWT overlay type sitting
 * directly on the JavaScript reply object, so lookups are native property reads. Lists are encoded
 * as objects flagged with "#hasChildren" whose elements sit in "#children". The list helpers
 * unwrap that shape and treat any other value as a one-element list. Named properties from
 * property or propertySheet.property are indexed into a _customProperties member stored on the
 * reply object itself. Its presence marks the index as built, and asJso removes it before the raw
 * object is handed out.
 */
package com.ralvibex.commander.gwt.client.protocol.json;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.impl.PropertyImpl;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommanderObjectJsImpl extends JavaScriptObject implements CommanderObject {

    /**
     * Overlay instances are only obtained by casting a JavaScript object, as handleResponse does;
     * GWT requires this protected empty constructor.
     */
    protected CommanderObjectJsImpl() {
    }

    /**
     * Only own properties match, so inherited members never do; a missing name gives null.
     */
    public native String _getIntrinsic(String name)/*-{

      if (this.@com.ralvibex.commander.gwt.client.protocol.json.CommanderObjectJsImpl::hasIntrinsic(Ljava/lang/String;)(name)) {
        return this[name];
      };
      return null;
    }-*/;


    /**
     * Deleting the index means the raw object no longer carries the _customProperties member added
     * by loadProperties. Later lookups rebuild it on demand.
     */
    public JavaScriptObject asJso() {
        deletePropertyCache();
        return this;
    }

    /**
     * Tries an own property, then an indexed custom property's value, then a first-slash split
     * into child and rest. An own property wins whatever its value type. There is no separate
     * property-sheet step, because the index already comes from propertySheet.property when a
     * sheet is present.
     */
    @Override
    @Nullable
    public String get( @NotNull String nameOrPath) {
        if (hasIntrinsic( nameOrPath)) {
            return getIntrinsic(nameOrPath);
        }

        // hasCustomProperty reads _customProperties directly, so the index must exist before it is
        // called.
        if (!hasIntrinsic("_customProperties")) {
            loadProperties();

        }

        if (hasCustomProperty(nameOrPath)) {
            return getCustomProperty(nameOrPath).getIntrinsic("value");
        }

        int slashIndex = nameOrPath.indexOf("/");

        if (slashIndex != -1) {
            String subProperty = nameOrPath.substring(0, slashIndex);
            CommanderObjectJsImpl child = getChild(subProperty);
            if (child == null) {
                return null;
            }
            return child.get(nameOrPath.substring(slashIndex + 1));
        }


        return null;
    }

    public native void put( String key, String value) /*-{
      this[key] = value;
    }-*/;


    native void deletePropertyCache()/*-{
      delete this._customProperties;
    }-*/;

    /**
     * Rebuilds the index from scratch each time it runs. A later entry with the same propertyName
     * replaces an earlier one. When a propertySheet exists, any top-level property array is
     * ignored.
     */
    native void loadProperties()/*-{
      this._customProperties = {};
      var propertySheet = this.propertySheet != undefined ? this.propertySheet.property : this.property;

      if (propertySheet != undefined) {
        for (var i = 0; i < propertySheet.length; i++) {
          var prop = propertySheet[i];
          this._customProperties[prop["propertyName"]] = prop;
        }
      }

    }-*/;

    /**
     * Own property first, then custom property, then a first-slash path. The first step returns
     * any member under that name, not only objects.
     */
    @Override
    @Nullable
    public CommanderObjectJsImpl getChild( @NonNls @NotNull String nameOrPath) {
        CommanderObjectJsImpl child = getIntrinsicChild( nameOrPath);

        if (child == null) {
            if (!hasIntrinsic("_customProperties")) {
                loadProperties();
            }
            child = getCustomProperty(nameOrPath);
        }

        if (child == null) {
            int slashIndex = nameOrPath.indexOf("/");
            if (slashIndex != -1) {
                String subProperty = nameOrPath.substring(0, slashIndex);
                CommanderObjectJsImpl subchild = getChild(subProperty);
                if (subchild == null) {
                    return null;
                }
                return subchild.getChild(nameOrPath.substring(slashIndex + 1));
            }
        }

        return child;
    }

    /**
     * An own property is always returned as a list: a #hasChildren member yields its #children,
     * and any other value a one-element list. For "a/b" where a is a flagged array, each element
     * adds its b list, or its single b child when that list is empty. A flagged but empty a falls
     * through to the final empty list.
     */
    @Override
    @NotNull
    public <T> List<T> getChildList( @NonNls @NotNull String nameOrPath) {
        if (hasIntrinsic(nameOrPath)) {
            JsArray<CommanderObjectJsImpl> intrinsicObjectArray = getIntrinsicObjectArray(nameOrPath);
            List<CommanderObjectJsImpl> list = new ArrayList<CommanderObjectJsImpl>();
            for (int i = 0; i < intrinsicObjectArray.length(); i++) {
                CommanderObjectJsImpl o = intrinsicObjectArray.get(i).cast();
                list.add(o);
            }
            return (List<T>) list;
        }
        int slashIndex = nameOrPath.indexOf("/");
        if (slashIndex != -1) {
            String substring = nameOrPath.substring(0, slashIndex);
            String substring1 = nameOrPath.substring(slashIndex + 1);
            if (hasIntrinsicArray(substring)) {
                List<CommanderObjectJsImpl> childPropList = getChildList(substring);
                Collection<CommanderObjectJsImpl> childList = new ArrayList<CommanderObjectJsImpl>();
                if (!childPropList.isEmpty()) {
                    for (CommanderObjectJsImpl commanderObject : childPropList) {
                        List<CommanderObjectJsImpl> subChildList = commanderObject.getChildList(substring1);
                        if (subChildList.isEmpty()) {
                            CommanderObjectJsImpl subChild = commanderObject.getChild(substring1);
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
            } else {
                if (hasIntrinsicArray(substring)) {
                    List<CommanderObjectJsImpl> childPropList = getChildList(substring);
                    List<Object> childList = new ArrayList<Object>();
                    for (CommanderObjectJsImpl child : childPropList) {
                        childList.addAll(child.getChildList(substring));
                    }
                    return (List<T>) childList;
                } else {
                    // When a is not a flagged array, a is resolved as a single child (own
                    // property, custom property or nested path) and the rest of the path is asked
                    // of it.
                    CommanderObjectJsImpl childProp = getChild(substring);
                    if (childProp != null) {
                        return childProp.getChildList(substring1);
                    } else {
                        return Collections.emptyList();
                    }
                }

            }

        }

        return Collections.emptyList();
    }

    /**
     * Builds a new map on every call, in the for-in order of the index keys. Each value is wrapped
     * in a PropertyImpl over the stored property object.
     */
    @NotNull
    public Map<String, Property> getCustomProperties() {
        if (!hasIntrinsic("_customProperties")) {
            loadProperties();
        }

        Map<String, Property> map = new LinkedHashMap<String, Property>();
        JsArrayString customPropertyNames = getCustomPropertyNames();
        for (int i = 0; i < customPropertyNames.length(); i++) {
            String key = customPropertyNames.get(i);
            map.put(key, new PropertyImpl(getCustomProperty(key)));
        }
        return map;

    }

    /**
     * Reads the index without loading it. Callers must run loadProperties first, or
     * _customProperties is undefined and the read throws in JavaScript.
     */
    public native CommanderObjectJsImpl getCustomProperty(String key)  /*-{
      return  this._customProperties[key];
    }-*/;


    /**
     * hasOwnProperty filters out inherited keys, so only indexed propertyName values are returned.
     */
    private native JsArrayString getCustomPropertyNames() /*-{
      var retval = [];
      var propertyMap = this._customProperties;
      for (var key in propertyMap) {
        if (propertyMap.hasOwnProperty(key)) {
          retval.push(key);
        }
      }

      return retval;
    }-*/;

    @Override
    public String getIntrinsic(String name) {
        return _getIntrinsic(name);
    }

    /**
     * Returns the member whatever its type, but only when it is an own property.
     */
    @Nullable
    native CommanderObjectJsImpl getIntrinsicChild(@NonNls @NotNull String nameOrPath) /*-{
        if (this.hasOwnProperty(nameOrPath)) {
            return this[nameOrPath];
        };
        return null;
    }-*/;

    /**
     * An own flagged array yields its #children strings, and any other own value a one-element
     * list. For "steps/name" with no own member of that exact name, the name lists are gathered
     * and concatenated. They come from each element of a flagged steps array, or from the single
     * steps child; a missing child adds nothing. Example: steps =
     * {"#hasChildren":true,"#children":[{"name":"a"},{"name":"b"}]} gives ["a","b"].
     */
    @NotNull
    public List<String> getIntrinsicList(@NotNull String name) {
        List<String> list = new ArrayList<String>();

        if (hasIntrinsic(name)) {
            if (hasIntrinsicArray(name)) {
                JsArrayString intrinsicStringArray = getIntrinsicStringArray(name);
                for (int i = 0; i < intrinsicStringArray.length(); i++) {
                    String o = intrinsicStringArray.get(i);
                    list.add(o);
                }
            } else {
                list.add(getIntrinsic(name));
            }
        } else {
            if (name.contains("/")) {
                int slashIndex = name.indexOf("/");
                if (slashIndex != -1) {
                     String substring = name.substring(0, slashIndex);
                    String childPropName = name.substring(slashIndex + 1);
                    List<CommanderObjectJsImpl> children = new ArrayList<CommanderObjectJsImpl>();
                    if (hasIntrinsicArray(substring)) {
                        JsArray<CommanderObjectJsImpl> intrinsicObjectArray = getIntrinsicObjectArray(substring);
                        for (int i = 0; i < intrinsicObjectArray.length(); i++) {
                            CommanderObjectJsImpl child = intrinsicObjectArray.get(i);
                            children.add(child);
                        }
                    } else {
                        children.add(getChild(substring));
                    }
                    for (CommanderObjectJsImpl value : children) {
                         if (value != null) {
                            List<String> childList = null;
                             childList = value.getIntrinsicList(childPropName);
                            list.addAll(childList);
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns the #children array itself when the member is flagged; otherwise a new one-element
     * array holding the member.
     */
    private native JsArray<CommanderObjectJsImpl> getIntrinsicObjectArray(String name) /*-{

      var o = this[name];
      if (@com.ralvibex.commander.gwt.client.protocol.json.CommanderObjectJsImpl::isJsArary(Lcom/google/gwt/core/client/JavaScriptObject;)(o)) {
        var array = o["#children"];
        return array;
      };
      return [this[name]];
    }-*/;

    /**
     * Copies #children into a new array. A set flag with no #children gives an empty array, and an
     * unflagged member becomes a one-element array.
     */
    private native JsArrayString getIntrinsicStringArray(String name) /*-{
      var retList = [];

      var o = this[name];
      if (this.@com.ralvibex.commander.gwt.client.protocol.json.CommanderObjectJsImpl::hasIntrinsicArray(Ljava/lang/String;)(name)) {
        var array = o["#children"];
        if (array != undefined) {
          for (var i = 0; i < array.length; i++) {
            retList.push(array[i]);
          }
        }
        return retList;
      };
      retList.push(this[name]);
      return retList;

    }-*/;

    /**
     * Checks own properties only. Once loaded, the _customProperties index counts too, which is
     * how callers test whether it exists.
     */
    native boolean hasIntrinsic( String name) /*-{
      return this.hasOwnProperty(name);
    }-*/;

    native boolean hasCustomProperty( String name) /*-{
      return this._customProperties.hasOwnProperty(name);
    }-*/;

    /**
     * Uses loose == true, so a flag of 1 or "1" also counts; a missing or null member is never
     * treated as an array.
     */
    native boolean hasIntrinsicArray( String name) /*-{
      var object = this[name];
      return object != null && object["#hasChildren"] == true;

    }-*/;

    /**
     * Same flag test as hasIntrinsicArray, applied to an object passed in rather than a named
     * member.
     */
    public native static boolean isJsArary( JavaScriptObject object)/*-{
      return object["#hasChildren"] == true;
    }-*/;

}
