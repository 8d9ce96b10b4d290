package com.ralvibex.commander.gwt.client;

/**
 * An event that is fired when the request manager bound to a factory is ready
 */
public interface JsonRequestManagerReadyEvent
{
    JsonCommanderRequestService asCommanderRequestService();

    /**
     * The JavaScript-backed form returns an empty string when uniqueId is null.
     */
    String getUniqueId();
}
