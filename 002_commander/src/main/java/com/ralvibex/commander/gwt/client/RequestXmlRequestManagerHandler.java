/*
 * Callback that receives XML request-manager request events from the event's dispatch method.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface RequestXmlRequestManagerHandler extends EventHandler {
    void onXmlRequestManagerRequested(RequestXmlRequestManagerEvent event);
}
