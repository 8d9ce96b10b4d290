/*
 * Single-method service that accepts an issued XML request.
 */
package com.ralvibex.commander.gwt.client;

public interface XmlCommanderRequestService {

    public void issueRequest(final IssuedXmlRequest request);
}
