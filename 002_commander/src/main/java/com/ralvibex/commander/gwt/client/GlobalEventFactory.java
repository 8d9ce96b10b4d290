/*
 * Rebuilds a local bus event from the JavaScript form received from the shared emitter.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

public interface GlobalEventFactory
{
    Event<?> toLocalEvent(JavaScriptObject jso);
}
