/*
 * Serializes a request into a JSON tree of the shape {requestId, operation, parameters} by acting
 * as a visitor that the request walks. Three stacks track the walk: the open objects, the open
 * arrays, and whether the innermost open scope is an array. enter and enterCollection must be
 * balanced by leave and leaveCollection. For example, enterCollection("items"), enter("x"),
 * visit("a","1"), leave(), leaveCollection() produces parameters {"items":[{"a":"1"}]}.
 */
package com.ralvibex.commander.gwt.client.protocol.json;

import com.ralvibex.commander.client.protocol.CommanderRequestVisitor;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import java.util.Stack;

import org.jetbrains.annotations.NotNull;

public class RequestSerializer implements CommanderRequestVisitor {
   @NotNull
   private final JsonWrapper m_rootNode;
   private final Stack<JsonWrapper> m_nodeStack = new Stack<JsonWrapper>();
   private final Stack<JSONArray> m_collectionStack = new Stack<JSONArray>();
   /**
    * Each entry is true when its scope was opened by enterCollection and false when it was opened
    * by enter; the bottom false entry belongs to the parameters object.
    */
   private final Stack<Boolean> m_stackTracker = new Stack<Boolean>();

   public RequestSerializer(@NotNull CommanderRequest<?> request) {
      m_rootNode = new JsonWrapper();
      m_rootNode.put("requestId", request.getRequestId());
      m_rootNode.put("operation", request.getName());
      JsonWrapper parameters = new JsonWrapper();
      m_rootNode.put("parameters", parameters);
      m_nodeStack.push(parameters);
      m_stackTracker.push(false);
   }

   @Override
   public void enter(String level) {
      JsonWrapper child = new JsonWrapper();
      // Inside a collection the child is appended to the open array and the level name is ignored;
      // otherwise the child is stored under that name in the current object.
      if (m_stackTracker.peek()) {
         m_collectionStack.peek().set(m_collectionStack.peek().size(), child);
      }
      else {
         m_nodeStack.peek().put(level, child);
      }
      m_stackTracker.push(false);
      m_nodeStack.push(child);
   }

   @Override
   public void enterCollection(String collectionName) {
      m_stackTracker.push(true);
      JSONArray jsonArray = new JSONArray();
      m_collectionStack.push(jsonArray);
      // The array is attached to the current object under its name, even when that object is
      // itself an element of an enclosing collection.
      m_nodeStack.peek().put(collectionName, jsonArray);
   }

   @Override
   public void leave() {
      m_stackTracker.pop();
      m_nodeStack.pop();
   }

   @Override
   public void leaveCollection() {
      m_stackTracker.pop();
      m_collectionStack.pop();
   }

   @Override
   public String toString() {
      return m_rootNode.toString();
   }

   @Override
   public void visit(String key, String value) {
      JsonWrapper peek = m_nodeStack.peek();
      // A key that already holds an array gets the value appended; any other existing value under
      // the key is replaced.
      if (peek.containsKey(key) && peek.get(key).isArray() != null) {
         JSONArray array = peek.get(key).isArray();
         array.set(array.size(), new JSONString(value));
      }
      else {
         peek.put(key, value);
      }
   }

   @NotNull
   JSONValue asJson() {
      return m_rootNode;
   }

   @NotNull
   public static JSONValue serialize(@NotNull CommanderRequest<?> request) {
      RequestSerializer serializer = new RequestSerializer(request);
      // The walk drives the visitor callbacks that fill in parameters; the root already holds
      // requestId and operation from the constructor.
      request.walk(serializer);
      return serializer.asJson();
   }
}
