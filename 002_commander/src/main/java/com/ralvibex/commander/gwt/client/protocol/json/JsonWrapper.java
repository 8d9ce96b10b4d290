/*
 * Builds JSON objects through chained puts: every put returns the same instance, so calls can be
 * strung together. String values are wrapped as JSON strings, and arrays are built from varargs.
 * The property sheet helpers append entries to the "property" array inside a "propertySheet"
 * object, creating both containers the first time they are needed.
 */
package com.ralvibex.commander.gwt.client.protocol.json;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Provides dsl in addition to its superclass
 */
public class JsonWrapper extends JSONObject {

   public JsonWrapper() {
   }

   public JsonWrapper(JavaScriptObject jsValue) {
      super(jsValue);
   }

 /*---------- put overrides  -----------*/

   // put string
   @NotNull
   public JsonWrapper put(@NonNls String key, @NonNls String value) {
      // Wraps the raw string and routes it through the overriding put, so both overloads share one
      // storage path.
      put(key, new JSONString(value));
      return this;
   }

   // put chain to superclass
   @Override
   @NotNull
   public JsonWrapper put(String key, JSONValue value) {
      // The override only narrows the return type so that calls can be chained; storage is left to
      // the superclass, and an existing key is replaced.
      super.put(key, value);
      return this;
   }

/*----------  put child object/array ------------*/

   // put an child object
   @NotNull
   public JsonWrapper putChild(String key, JSONValue value) {
      put(key, value);
      return this;
   }

   // put an child array
   @NotNull
   public JsonWrapper putChildArray(String key, @NotNull JSONValue... value) {
      // Builds a fresh array at indexes 0 to n-1, so any array already stored under the key is
      // replaced rather than extended.
      JSONArray childArray = new JSONArray();
      for (int i = 0; i < value.length; i++) {
         childArray.set(i, value[i]);
      }
      put(key, childArray);
      return this;
   }

   // put an child array with string
   @NotNull
   public JsonWrapper putChildArray(String key, @NotNull String... value) {
      // The same as the JSONValue overload, except that each string is wrapped as a JSON string
      // first.
      JSONArray childArray = new JSONArray();
      for (int i = 0; i < value.length; i++) {
         childArray.set(i, new JSONString(value[i]));
      }
      put(key, childArray);
      return this;
   }


    /*---------- "propertySheet" shortcuts ------------*/

   // put an "property" in "propertySheet"
   @NotNull
   public JsonWrapper putPropertySheetProperty(@NotNull JSONObject... property) {
      // Expects an existing "propertySheet" value to be a JSON object; one is created and stored
      // here only when the key is absent.
      JSONValue propertySheet = this.get("propertySheet");
      if (propertySheet == null) {
         propertySheet = new JSONObject();
         this.put("propertySheet", propertySheet);
      }

      // Expects an existing "property" value to be a JSON array, because isObject and isArray are
      // dereferenced without a null check.
      JSONValue propertiesArray = propertySheet.isObject().get("property");
      if (propertiesArray == null) {
         propertiesArray = new JSONArray();
         propertySheet.isObject().put("property", propertiesArray);
      }

      // add JSONObject to the end of JSONArray
      int initialSize = propertiesArray.isArray().size();
      // Appends after the current end: with 2 existing entries and 3 arguments, the new objects
      // land at indexes 2, 3 and 4.
      for (int i = 0; i < property.length; i++) {
         JSONObject jsonObject = property[i];
         propertiesArray.isArray().set(initialSize + i, jsonObject);
      }
      return this;
   }

   @NotNull
   public JsonWrapper putPropertySheetProperty(@NonNls String propertyName, @NonNls String value) {
      // Builds an entry of the form {"propertyName": name, "value": value} and appends it through
      // the varargs overload.
      JSONObject property = new JsonWrapper().put("propertyName", propertyName).put("value", value);
      this.putPropertySheetProperty(property);
      return this;
   }

   @NotNull
   public JsonWrapper putPropertySheetProperty(@NonNls String propertyName, @NotNull JSONObject propertySheetProperty) {
      // Mutates the caller's object, overwriting any propertyName it already holds before it is
      // appended.
      propertySheetProperty.put("propertyName", new JSONString(propertyName));
      this.putPropertySheetProperty(propertySheetProperty);
      return this;
   }

}
