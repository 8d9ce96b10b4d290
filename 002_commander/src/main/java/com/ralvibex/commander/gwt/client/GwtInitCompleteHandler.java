/*
 * Callback the bus calls for each dispatched init-complete event.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface GwtInitCompleteHandler extends EventHandler
{
    void onGwtInitComplete(GwtInitCompleteEvent event);
}
