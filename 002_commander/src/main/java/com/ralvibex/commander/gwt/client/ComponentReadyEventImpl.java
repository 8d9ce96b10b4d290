/*
 * Carries a component's unique id and its presenter lifecycle callbacks on an event bus. The event
 * implements HasPresenterHandlers itself and forwards each lifecycle call to the wrapped callback,
 * which is why asPresenter returns the event. getJso turns the event into a JavaScript object that
 * calls the same callback. The copy constructor rebuilds a local event from such an object's id
 * and presenter.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;
import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NotNull;

public class ComponentReadyEventImpl extends GwtEvent<ComponentReadyEventHandler> implements HasJso, ComponentReadyEvent, HasPresenterHandlers {

    private final HasPresenterHandlers m_callback;
    private final String m_uniqueId;

    /**
     * Used when a JavaScript event arrives. The wrapped object's presenter routes lifecycle calls
     * back into JavaScript.
     */
    protected ComponentReadyEventImpl(@NotNull final ComponentReadyEvent toWrap) {
        this(toWrap.getUniqueId(), toWrap.asPresenter());
    }


    protected ComponentReadyEventImpl(final String uniqueId, final HasPresenterHandlers callback) {
        m_uniqueId = uniqueId;
        m_callback = callback;
    }

    @NotNull
    public HasPresenterHandlers asPresenter() {
        return this;
    }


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
    protected void dispatch(@NotNull final ComponentReadyEventHandler handler) {
        handler.onComponentReady(this);
    }

    @Override
    @NotNull
    public GwtEvent.Type<ComponentReadyEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    public JavaScriptObject getJso() {
        // Creates a new JavaScript object on each call, and its lifecycle functions call
        // m_callback rather than this event.
        return ComponentReadyEventJsImpl.createComponentReadyEvent(m_uniqueId, m_callback);
    }

    @Override
    public String getUniqueId() {
        return m_uniqueId;
    }


    /**
     * Wraps the caller's handlers in a new delegating object before firing, so the event holds
     * that wrapper instead of the caller's instance.
     */
    public static void fireEvent(@NotNull final EventBus bus, final String uniqueId, @NotNull final HasPresenterHandlers presenterHandlers) {
        bus.fireEvent(new ComponentReadyEventImpl(uniqueId, new HasPresenterHandlers() {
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
        }));
    }
}
