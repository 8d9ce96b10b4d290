/*
 * Java-side load factory event that is dispatched to LoadFactoryHandler listeners and can be
 * turned into a JavaScript object with getJso. It stores the request fields and a callback, and
 * callCallback passes the stored fields plus the success flag to that callback. When it is built
 * from another LoadFactoryEvent, the callback reports back through that event's own callCallback.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.event.shared.GwtEvent;

import org.jetbrains.annotations.NotNull;

public class LoadFactoryEventImpl
        extends GwtEvent<LoadFactoryHandler>
        implements LoadFactoryEvent, HasJso {

    private final String m_pluginKey;
    private final String m_pluginVersion;
    private final LoadFactoryEventCallback m_callback;
    private final String m_componentName;
    private final String m_customType;

    /**
     * Copies the fields from the source event. The wrapper callback ignores the arguments it
     * receives and forwards only success, so the source event reports with its own field values.
     */
    protected LoadFactoryEventImpl(final @NotNull LoadFactoryEvent event) {
        this(event.getPluginKey(), event.getPluginVersion(),
                event.getComponentName(), event.getCustomType(),
                new LoadFactoryEventCallback() {
                    @Override
                    public void onLoadFactoryProcessed(String pluginKey, String pluginVersion, String componentName, String customType, boolean success) {
                        event.callCallback(success);
                    }
                });
    }

    protected LoadFactoryEventImpl(String pluginKey, String pluginVersion,
                                   String componentName, String customType,
                                   LoadFactoryEventCallback callback) {
        this.m_pluginKey = pluginKey;
        this.m_pluginVersion = pluginVersion;
        this.m_componentName = componentName;
        this.m_customType = customType;
        this.m_callback = callback;
    }

    @Override
    public void callCallback(boolean active) {
        m_callback.onLoadFactoryProcessed(m_pluginKey, m_pluginVersion, m_componentName, m_customType, active);
    }

    @Override
    protected void dispatch(@NotNull LoadFactoryHandler handler) {
        handler.onLoadFactory(this);
    }

    @Override
    public @NotNull GwtEvent.Type<LoadFactoryHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    public String getComponentName() {
        return m_componentName;
    }

    @Override
    public String getCustomType() {
        return m_customType;
    }

    /**
     * Builds a new JavaScript object on every call. Its callback function routes back to
     * m_callback, so JavaScript callers of callback(...) reach the same Java callback as
     * callCallback.
     */
    @Override
    public JavaScriptObject getJso() {
        return LoadFactoryEventJsImpl.createLoadFactoryEvent(m_pluginKey, m_pluginVersion,
                m_componentName, m_customType, m_callback);
    }

    @Override
    public String getPluginKey() {
        return m_pluginKey;
    }

    @Override
    public String getPluginVersion() {
        return m_pluginVersion;
    }
}
