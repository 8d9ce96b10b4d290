package com.ralvibex.commander.gwt.client;

/**
 * A single request method shared by the XML and Json request services.
 */
public interface CommanderRequestService {
  /**
   * Issues the given request.
   *
   * @param request
   */
  void issueRequest(IssuedXmlRequest request);
}
