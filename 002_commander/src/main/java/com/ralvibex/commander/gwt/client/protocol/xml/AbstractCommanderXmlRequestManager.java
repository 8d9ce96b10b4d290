/*
 * Sends batches of requests as a single XML document and routes each XML response back to the
 * request that produced it. doRequest serializes every request inside one requests element and
 * registers each one by requestId in the inherited pending map. When a completion callback is
 * given, it also ties the requests to a group, then hands the string to the subclass's
 * reallyDoRequest. nodeHandleResponse is the return path: it reads the requestId attribute,
 * removes the pending request, and calls its success or error handler. It then updates the group.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.protocol.AbstractCommanderRequestManager;
import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.protocol.RequestSerializer;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.requests.impl.CommanderRequestFactoryImpl;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommanderXmlRequestManager extends AbstractCommanderRequestManager {
   @NotNull
   private final CommanderRequestFactory m_requestFactory;
   @NotNull
   private final RequestSerializer m_requestSerializer;

 /*----------  object lifecycle ------------*/

   protected AbstractCommanderXmlRequestManager() {
      m_requestFactory = new CommanderRequestFactoryImpl();
      m_requestSerializer = new RequestSerializerImpl();
   }

 /*----------  methods  ------------*/

   @Override
   public void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchMode, @Nullable ChainedCallback completionCallback, @Nullable CommanderRequest<?>... requests) {
      // With a completion callback but no requests, the callback still runs, deferred, and nothing
      // is sent.
      if (completionCallback != null && (requests == null || requests.length == 0)) {
         invokeChainedCallback(completionCallback);
         return;  // Nothing to do
      }

      // This check runs before anything is registered or serialized, so a single request without a
      // callback stops the whole batch from being sent.
      for (CommanderRequest<?> request : requests) {
         if (!request.hasCallback()) {
            handleRequestWithoutCallback(request);
            return;
         }
      }
      StringBuilder requestBuffer = new StringBuilder();
      requestBuffer.append("<requests>");

      AbstractCommanderRequestManager.RequestGroup reqGroup = null;
      if (completionCallback != null) {
         // The group is sized to the batch, so the completion callback waits for a response to
         // every request.
         reqGroup = new AbstractCommanderRequestManager.RequestGroup(requests.length, completionCallback);
      }
      for (CommanderRequest<?> request : requests) {
         String requestId = request.getRequestId();
         // Registration happens before sending, so the response handler can find the request by
         // its id.
         m_pendingRequests.put(requestId, request);
         requestBuffer.append(m_requestSerializer.serialize(request));
         if (reqGroup != null) {
            addRequestToRequestGroup(requestId, reqGroup);
         }
      }
      requestBuffer.append("</requests>");
      reallyDoRequest(requestBuffer.toString());
   }

   protected void handleRequestWithoutCallback(CommanderRequest<?> request) {
      Window.alert("request " + request + " has not been defined with a callback!");
   }

   protected void invokeChainedCallback(@NotNull final ChainedCallback completionCallback) {
      // Deferring the callback makes it run after the current event finishes, the same way it
      // would after a real round trip.
      Scheduler.get().scheduleDeferred(new Command() {
         public void execute() {
            completionCallback.onComplete();
         }
      });
   }


   /**
    * Receives the full requests document; subclasses decide how it is transported.
    */
   protected abstract void reallyDoRequest(@NonNls String requestString);

   void nodeHandleResponse(@NotNull Node responseNode) {
      // A response node with no requestId attribute is skipped entirely, and no group is updated
      // for it.
      String requestId = null;
      NamedNodeMap attributes = responseNode.getAttributes();
      if (attributes != null) {
         Node requestIdNode = attributes.getNamedItem("requestId");
         if (requestIdNode != null) {
            requestId = requestIdNode.getNodeValue();
         }
      }
      if (requestId != null) {
         // Removing the entry means each requestId is dispatched once. The cast relies on the
         // pending request also implementing CommanderRequestCallback.
         CommanderRequestCallback callback = (CommanderRequestCallback) m_pendingRequests.remove(requestId);

         try {
            String nodeName = responseNode.getNodeName();
            // Only a node named "response" counts as success; any other node name is passed to
            // handleError.
            if ("response".equals(nodeName)) {
               callback.handleResponse(new CommanderObjectImpl(responseNode));
            }
            else {
               callback.handleError(new CommanderObjectImpl(responseNode));
            }
         }
         catch (Exception e) {
            // TODO: Figure out how to handle this in a useful way.
            GWT.log("Exception:", e);
            Window.alert(e.getClass() + ": " + e.getMessage());
         }
         // Runs after the try block, so the group counts the request as finished even when its
         // handler threw.
         handleRequestGroup(requestId);
      }

   }

 /*----------  properties ------------*/

   @Override
   @NotNull
   public CommanderRequestFactory getRequestFactory() {
      return m_requestFactory;
   }
}
