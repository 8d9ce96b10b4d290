/*
 * Counts the requests still outstanding in a batch and runs the completion callback when that
 * count drops to zero. For example, new RequestGroup(2, cb) runs cb on the second completeRequest
 * call. addRequest raises the count for a request added later.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.ChainedCallback;

public class RequestGroup {
 /*----------  fields ------------*/
   private int m_requestCount;
   private final ChainedCallback m_completionCallback;

 /*----------  object lifecycle ------------*/
   public RequestGroup(int requestCount, ChainedCallback completionCallback) {
      m_requestCount = requestCount;
      m_completionCallback = completionCallback;
   }

   public void addRequest() {
      ++m_requestCount;
   }

   public void completeRequest() {
      --m_requestCount;
      // The callback runs each time the count reaches exactly zero, and a null callback is
      // allowed.
      if (m_requestCount == 0 && m_completionCallback != null) {
         m_completionCallback.onComplete();
      }

   }
}
