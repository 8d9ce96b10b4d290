/*
 * Listener interface that receives each dispatched LoadFactoryEvent.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface LoadFactoryHandler extends EventHandler {
    void onLoadFactory(LoadFactoryEvent event);
}
