/*
 * Announces a ready XML request manager: its unique id and a service for issuing requests to it.
 */
package com.ralvibex.commander.gwt.client;

public interface XmlRequestManagerReadyEvent {
    XmlCommanderRequestService asCommanderRequestService();

    String getUniqueId();
}
