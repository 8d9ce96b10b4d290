/*
 * Describes a request to load a component factory, identified by plugin key, version, component
 * name and custom type, plus callCallback to report back whether it succeeded. TYPE ties the
 * global event name "loadFactoryEvent" to a factory that turns an incoming JavaScript object into
 * a LoadFactoryEventImpl.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.web.bindery.event.shared.Event;

import org.jetbrains.annotations.NotNull;

public interface LoadFactoryEvent   {
    public interface LoadFactoryEventCallback {
        public void onLoadFactoryProcessed(String pluginKey, String pluginVersion, String componentName, String customType, boolean success);
    }

    public GlobalEventType<LoadFactoryHandler> TYPE =
            new GlobalEventType<>("loadFactoryEvent",
                    new GlobalEventFactory() {
                        @Override
                        public @NotNull Event<?> toLocalEvent(@NotNull JavaScriptObject jso) {
                            return new LoadFactoryEventImpl((LoadFactoryEvent) jso.cast());
                        }
                    });

    void callCallback(boolean active);

    String getComponentName();

    String getCustomType();

    String getPluginKey();

    String getPluginVersion();
}
