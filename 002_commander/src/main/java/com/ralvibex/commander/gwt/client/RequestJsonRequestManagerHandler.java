/*
 * Callback that receives JSON request-manager request events from the event's dispatch method.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface RequestJsonRequestManagerHandler extends EventHandler
{
    void onJsonRequestManagerRequested(RequestJsonRequestManagerEvent event);
}
