/*
 * Declares the parameter-panel request event: a target div id, a string-to-string parameter map,
 * and an object locator read from that map. The constants name the keys the parameters use and the
 * string used as a true value.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface RequestParameterPanelEvent {
    ServiceIdentifier SERVICE_IDENTIFIER = new ServiceIdentifier("", "requestParameterPanelServiceManager");
    GlobalEventType<RequestParameterPanelHandler> TYPE = new GlobalEventType<RequestParameterPanelHandler>(RequestParameterPanelEvent.SERVICE_IDENTIFIER, new GlobalEventFactory() {
        @Override
        @NotNull
        public Event<?> toLocalEvent(@NotNull final JavaScriptObject jso) {
            return new RequestParameterPanelEventImpl((RequestParameterPanelEvent) jso.cast());
        }
    });
    /**
     * Both implementations use this key to look up the object locator in the parameter map.
     */
    @NonNls String OBJECT_LOCATOR = "objectLocator";
    @NonNls String DEFERRABLE = "deferrable";
    @NonNls String TRUE = "true";
    
    String getDivId();

    Map<String, String> getParameters();

    String getObjectLocator();
}
