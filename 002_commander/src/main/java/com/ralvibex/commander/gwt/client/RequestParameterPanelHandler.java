/*
 * Callback that receives parameter-panel request events from the Java event's dispatch method.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface RequestParameterPanelHandler extends EventHandler {
    void onParameterPanelRequested(RequestParameterPanelEvent event);
}
