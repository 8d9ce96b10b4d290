/*
 * Java-side parameter-panel request event carrying a div id and a parameter map. It can be built
 * from any implementation of the interface, dispatches to onParameterPanelRequested, and getJso
 * rebuilds a JavaScript object with the same div id and parameters.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RequestParameterPanelEventImpl extends GwtEvent<RequestParameterPanelHandler> implements RequestParameterPanelEvent, HasJso {
    private final String m_divId;

    private final Map<String, String> m_parameters;

    /**
     * When the source is the JavaScript-backed form, getParameters returns a newly filled HashMap,
     * so this event holds its own map.
     */
    RequestParameterPanelEventImpl(@NotNull final RequestParameterPanelEvent requestParameterPanelEvent) {
        this
                (
                        requestParameterPanelEvent.getDivId(),
                        requestParameterPanelEvent.getParameters()
                );
    }

    RequestParameterPanelEventImpl(final String divId, final Map<String, String> parameters) {
        m_divId = divId;
        // The map is stored as given, so a caller's later changes to it show through getParameters
        // and getObjectLocator.
        m_parameters = parameters;
    }

    @Override
    protected void dispatch(@NotNull final RequestParameterPanelHandler handler) {
        handler.onParameterPanelRequested(this);
    }

    @NotNull
    @Override
    public Type<RequestParameterPanelHandler> getAssociatedType() {
        return TYPE;
    }

    public String getDivId() {
        return m_divId;
    }

    @Override
    public JavaScriptObject getJso() {
        return RequestParameterPanelEventJsImpl.createRequestParameterPanelEvent(m_divId, m_parameters);
    }

    public String getObjectLocator() {
        // Null when the map has no objectLocator entry.
        return m_parameters.get(RequestParameterPanelEvent.OBJECT_LOCATOR);
    }

    public Map<String, String> getParameters() {
        return m_parameters;
    }

}
