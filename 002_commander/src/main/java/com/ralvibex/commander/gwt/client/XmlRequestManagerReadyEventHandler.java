/*
 * Callback invoked when an XML request manager announces that it is ready.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface XmlRequestManagerReadyEventHandler extends EventHandler {
    void onRequestManagerReady(XmlRequestManagerReadyEvent event);
}
