/*
 * Connects an XML request manager to the host page through JSNI. Only server time mode with
 * parallel or unspecified batching is accepted. Requests are sent through the page's doRequest
 * function with the context's unique id. setComponentContext must run first: it records the
 * context, registers this manager in a static map by div id, and installs a page-level
 * nodeHandleResponse function. That function parses the response string and passes each child of
 * the document element to the registered manager's response handling.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.gwt.client.ComponentContext;
import com.ralvibex.commander.gwt.client.GlobalEventType;
import com.ralvibex.commander.gwt.client.HasComponentContext;
import com.ralvibex.commander.gwt.client.util.XmlUtil;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This RM handles XML requests.
 */
public class CommanderRequestManagerImpl extends AbstractCommanderXmlRequestManager implements HasComponentContext {
 /*----------  fields ------------*/
   @NotNull
   private static Map<String, CommanderRequestManagerImpl> s_requestsCallbacks = new HashMap<String, CommanderRequestManagerImpl>();
   /**
    * Set only once, by setComponentContext, and read by reallyDoRequest, so it must be set before
    * any request is sent.
    */
   private ComponentContext m_context;

 /*----------  methods  ------------*/

   @Override
   public void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchMode, @Nullable ChainedCallback completionCallback, CommanderRequest<?>... requests) {
      // Any other time mode, or a batch mode other than parallel, throws before anything is
      // registered or sent.
      if (timeMode.equals(TimeMode.server) &&
          (batchMode == null || batchMode == BatchMode.parallel)) {
         super.doRequest(timeMode, batchMode, completionCallback, requests);
      }
      else
      {
         throw new UnsupportedOperationException(
            "Error: Misrouted requestManager or unsupported BatchMode. " +
            "Only support BatchMode.PARALLEL right now.  value of timeMode:"
            + timeMode + " value of batchMode: " + batchMode);
      }
   }

   @Override
   protected void reallyDoRequest(@NotNull String requestString) {
      // The display operand elements require local time conversion, so requests that contain them
      // are rejected here.
      if (requestString.contains("<displayOperand1>") ||
          requestString.contains("<displayOperand2>"))
      {
         throw new UnsupportedOperationException(
            "This request relies on time conversions not supported by this " +
            "request manager; specify TimeMode.LOCAL to enable time conversions.");
      }

      String uniqueId = m_context.getUniqueId();
      _doRequest(uniqueId, requestString);
   }

   private native void _doRequest(String uniqueId, String requestString) /*-{
      $wnd.doRequest(uniqueId, requestString);
   }-*/;

   @NotNull
   private native String _getResponse(JavaScriptObject jsObject) /*-{
   return $wnd.getResponse();
   }-*/;

   /**
    * After component_init runs, this installs the page-wide nodeHandleResponse function. It
    * forwards its two arguments to the static String overload, and it does nothing when nodes is
    * falsy.
    */
   private native void _publishFunctionsToController(JavaScriptObject jsObject) /*-{
   $wnd.component_init(jsObject); // gwt component

   $wnd.nodeHandleResponse = function(uniqueId,nodes) {
   if (nodes){
   return @com.ralvibex.commander.gwt.client.protocol.xml.CommanderRequestManagerImpl::nodeHandleResponse(Ljava/lang/String;Ljava/lang/String;)(uniqueId,nodes);
   }
   };
   }-*/;

   private void publishFunctionsToController(ComponentContext componentInstance) {
      _publishFunctionsToController(GlobalEventType.castToJso(componentInstance));
   }

   @Override
   @NotNull
   public String[] getAdvisories() {
      String advisories = _getAdvisories();
      java.util.List<String> results = new ArrayList<String>();
      // Parses the advisories XML from the page and collects the text value of each advisory node,
      // in document order.
      java.util.List<Node> l = XmlUtil.getNodesByName(XMLParser.parse(advisories).getDocumentElement(), "advisory");
      for (Node n : l) {
         results.add(XmlUtil.getNodeValue(n));
      }
      return results.toArray(new String[results.size()]);
   }

   @Override
   public ComponentContext getComponentContext() {
      return m_context;
   }

   @Override
   public void setComponentContext(ComponentContext componentContext) {
      // Only the first context is kept; later calls change nothing and publish nothing.
      if (m_context == null) {
         m_context = componentContext;
         s_requestsCallbacks.put(m_context.getDivId(), this);
         publishFunctionsToController(m_context);
      }
   }

 /*----------  internal methods ------------*/

   @NotNull
   private static native String _getAdvisories() /*-{
   return $wnd.getAdvisories();
   }-*/;

   /**
    * Looks up the manager by the key passed from JavaScript, then hands it every child of the
    * responses root.
    */
   private static void nodeHandleResponse(String divId, @NotNull Node responses) {
      NodeList responsesNodes = responses.getChildNodes();

      CommanderRequestManagerImpl reqMgr = s_requestsCallbacks.get(divId);
//    need to add check if responses are actually XML?
      for (Integer counter = 0; counter < responsesNodes.getLength(); counter++) {
         Node responseNode = responsesNodes.item(counter);
         reqMgr.nodeHandleResponse(responseNode);
      }
   }

   private static void nodeHandleResponse(String divId, String responsesString) {
      // Parses the string and uses its document element as the responses root.
      Node responses = XMLParser.parse(responsesString).getDocumentElement();
      nodeHandleResponse(divId, responses);
   }

}
