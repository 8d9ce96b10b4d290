/*
 * Callback interface through which listeners receive LoadComponentEvent instances.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.event.shared.EventHandler;

public interface LoadComponentHandler extends EventHandler {
    public void onLoadComponent(LoadComponentEvent loadComponentEvent);
}
