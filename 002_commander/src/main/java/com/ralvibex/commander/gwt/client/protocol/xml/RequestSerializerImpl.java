/*
 * Serializes one request to an XML string by letting it walk a fresh Collector, so no state
 * carries over between calls.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.protocol.CommanderRequestVisitor;
import com.ralvibex.commander.client.protocol.RequestSerializer;
import com.ralvibex.commander.client.requests.CommanderRequest;

import org.jetbrains.annotations.NotNull;

/**
 * XML Request serializer impl
 */
public class RequestSerializerImpl implements RequestSerializer {

   @Override
   public String serialize(@NotNull CommanderRequest<?> request) {
      CommanderRequestVisitor serializer = new Collector(request);
      request.walk(serializer);
      return serializer.toString();
   }
}
