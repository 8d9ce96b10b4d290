/*
 * Fires load factory requests on an event bus. Each request overload passes down to the
 * six-argument form, filling every omitted value with an empty string. That form builds a
 * LoadFactoryEventImpl and fires it, and the callback is invoked later by whatever handles the
 * event. get creates one shared instance lazily, and set replaces it.
 */
package com.ralvibex.commander.gwt.client;

import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NotNull;

public class LoadFactoryService {

    /**
     * Example: request(bus, "grid", cb) ends with pluginKey "", pluginVersion "", componentName
     * "grid" and customType "".
     */
    public void request(@NotNull EventBus eventBus, String componentName, LoadFactoryEvent.LoadFactoryEventCallback loadFactoryEventCallback) {
        request(eventBus, "", componentName, loadFactoryEventCallback);
    }

    public void request(@NotNull EventBus eventBus, @NotNull ServiceIdentifier serviceIdentifier,
                        LoadFactoryEvent.LoadFactoryEventCallback loadFactoryEventCallback) {
        // The plugin name becomes the plugin key, and the service name becomes the component name.
        request(eventBus, serviceIdentifier.getPluginName(), serviceIdentifier.getServiceName(), loadFactoryEventCallback);
    }

    public void request(@NotNull EventBus eventBus, String pluginKey, String componentName, LoadFactoryEvent.LoadFactoryEventCallback loadFactoryEventCallback) {
        request(eventBus, pluginKey, "", componentName, loadFactoryEventCallback);
    }

    public void request(@NotNull EventBus eventBus, String pluginKey, String pluginVersion, String componentName,
                        LoadFactoryEvent.LoadFactoryEventCallback loadFactoryEventCallback) {
        request(eventBus, pluginKey, pluginVersion, componentName, "", loadFactoryEventCallback);
    }


    public void request(@NotNull EventBus eventBus, String pluginKey, String pluginVersion, String componentName,
                        String customType, LoadFactoryEvent.LoadFactoryEventCallback loadFactoryEventCallback) {
        eventBus.fireEvent(new LoadFactoryEventImpl(pluginKey, pluginVersion, componentName, customType, loadFactoryEventCallback));
    }

    private static LoadFactoryService s_instance;

    public static LoadFactoryService get() {
        if (s_instance == null) {
            s_instance = new LoadFactoryService();
        }

        return s_instance;
    }

    public static void set(LoadFactoryService instance) {
        s_instance = instance;
    }

}
