/*
 * Describes a parameter panel that has become available for a request identified by getUniqueId,
 * and exposes the panel through asParameterPanel. TYPE binds the global event name
 * "parameterPanelReadyEvent" to a factory that wraps an incoming JavaScript object in a
 * ParameterPanelReadyEventImpl.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

import org.jetbrains.annotations.NotNull;

public interface ParameterPanelReadyEvent  {
    public GlobalEventType<ParameterPanelReadyEventHandler> TYPE = new GlobalEventType<>(
            "parameterPanelReadyEvent",
            new GlobalEventFactory() {
                @Override
                public @NotNull Event<?> toLocalEvent(@NotNull JavaScriptObject jso) {
                    return new ParameterPanelReadyEventImpl((ParameterPanelReadyEvent) jso.cast());
                }
            });

    @NotNull RenderableParameterPanel asParameterPanel();

    String getUniqueId();
}
