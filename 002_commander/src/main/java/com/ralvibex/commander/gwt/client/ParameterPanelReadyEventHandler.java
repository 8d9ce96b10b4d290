/*
 * Listener interface that receives each dispatched ParameterPanelReadyEvent.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface ParameterPanelReadyEventHandler extends EventHandler {
    void onParameterPanelReady(ParameterPanelReadyEvent parameterPanelReadyEvent);
}
