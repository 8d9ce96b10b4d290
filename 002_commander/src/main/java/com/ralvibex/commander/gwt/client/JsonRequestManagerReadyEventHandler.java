/*
 * Callback the bus calls for each dispatched request-manager-ready event.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface JsonRequestManagerReadyEventHandler extends EventHandler
{
    void onRequestManagerReady(JsonRequestManagerReadyEvent event);
}
