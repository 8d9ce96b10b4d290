/*
 * Java-side parameter panel ready event that is dispatched to ParameterPanelReadyEventHandler
 * listeners and is also the panel itself, forwarding every RenderableParameterPanel method to the
 * panel it wraps. getJso turns it into the JavaScript form built by
 * ParameterPanelReadyEventJsImpl. The static fireEvent helpers build the event and fire it on an
 * event bus. One of them first adapts a ParameterPanel plus separate presenter handlers into a
 * single RenderableParameterPanel.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.gwt.client.ui.ParameterPanel;
import com.ralvibex.commander.gwt.client.ui.RenderableParameterPanel;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.EventBus;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ParameterPanelReadyEventImpl
        extends GwtEvent<ParameterPanelReadyEventHandler>
        implements HasJso, ParameterPanelReadyEvent, RenderableParameterPanel {
    /**
     * The wrapped panel that receives all forwarded calls. When the event is built from another
     * event, this is that event's asParameterPanel result.
     */
    private final RenderableParameterPanel m_callback;
    private final String m_uniqueId;

    /**
     * Copies the id and panel from any ParameterPanelReadyEvent, including the JavaScript form, so
     * listeners receive this Java class.
     */
    protected ParameterPanelReadyEventImpl(@NotNull ParameterPanelReadyEvent param) {
        this(param.getUniqueId(), param.asParameterPanel());
    }

    protected ParameterPanelReadyEventImpl(String uniqueId, RenderableParameterPanel callback) {
        this.m_uniqueId = uniqueId;
        this.m_callback = callback;
    }

    /**
     * Returns the event itself rather than m_callback. Callers get the same behavior either way,
     * because every panel method forwards to m_callback.
     */
    @Override
    public @NotNull RenderableParameterPanel asParameterPanel() {
        return this;
    }

    /**
     * Lifecycle calls go straight to the wrapped panel; this class keeps no state of its own about
     * them.
     */
    @Override
    public void onBind() {
        m_callback.onBind();
    }

    @Override
    public void onHide() {
        m_callback.onHide();
    }

    @Override
    public void onReset() {
        m_callback.onReset();
    }

    @Override
    public void onReveal() {
        m_callback.onReveal();
    }

    @Override
    public void onUnbind() {
        m_callback.onUnbind();
    }

    @Override
    public void render() {
        m_callback.render();
    }

    @Override
    public boolean validate() {
        return m_callback.validate();
    }

    @Override
    protected void dispatch(@NotNull ParameterPanelReadyEventHandler handler) {
        handler.onParameterPanelReady(this);
    }

    @Override
    public @NotNull GwtEvent.Type<ParameterPanelReadyEventHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * Passes m_callback, not this event, so JavaScript calls skip this forwarding layer. A new
     * object is built on each call.
     */
    @Override
    public JavaScriptObject getJso() {
        return ParameterPanelReadyEventJsImpl.createParameterPanelReadyEvent(m_uniqueId, m_callback);
    }

    @Override
    public String getUniqueId() {
        return m_uniqueId;
    }

    @Override
    public Map<String, String> getValues() {
        return m_callback.getValues();
    }

    @Override
    public void setActualParameters(Collection<ActualParameter> actualParameters) {
        m_callback.setActualParameters(actualParameters);
    }

    @Override
    public void setFormalParameters(Collection<FormalParameter> formalParameters) {
        m_callback.setFormalParameters(formalParameters);
    }

    /**
     * The id is stored as the event's unique id, which ParameterPanelService compares with the div
     * id it requested.
     */
    public static void fireEvent(@NotNull EventBus eventBus, String associatedRequestEventId, RenderableParameterPanel callback) {
        eventBus.fireEvent(new ParameterPanelReadyEventImpl(associatedRequestEventId, callback));
    }

    /**
     * Value and parameter calls go to the panel, and the five lifecycle calls go to
     * presenterHandlers.
     */
    public static void fireEvent(@NotNull EventBus eventBus, String associatedRequestEventId,
                                 final @NotNull ParameterPanel callback, final @NotNull HasPresenterHandlers presenterHandlers) {
        eventBus.fireEvent(new ParameterPanelReadyEventImpl(associatedRequestEventId, new RenderableParameterPanel() {
            @Override
            public boolean validate() {
                return callback.validate();
            }

            @Override
            public Map<String, String> getValues() {
                return callback.getValues();
            }

            @Override
            public void setActualParameters(Collection<ActualParameter> actualParameters) {
                callback.setActualParameters(actualParameters);
            }

            @Override
            public void setFormalParameters(Collection<FormalParameter> formalParameters) {
                callback.setFormalParameters(formalParameters);
            }

            @Override
            public void onBind() {
                presenterHandlers.onBind();
            }

            @Override
            public void onUnbind() {
                presenterHandlers.onUnbind();
            }

            @Override
            public void onReveal() {
                presenterHandlers.onReveal();
            }

            @Override
            public void onHide() {
                presenterHandlers.onHide();
            }

            @Override
            public void onReset() {
                presenterHandlers.onReset();
            }

            @Override
            public void render() {
                // render reaches the panel only when it also implements RenderableParameterPanel;
                // otherwise it does nothing.
                if (callback instanceof RenderableParameterPanel) {
                    ((RenderableParameterPanel) callback).render();
                }
            }
        }));
    }
}
