/*
 * Gives Java code a typed view of a JavaScript factory-loaded object whose three getters are
 * functions stored on the object itself. createFactoryLoadedEvent builds such an object with each
 * function closing over one argument, and the native getters simply call those functions.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class FactoryLoadedEventJsImpl extends JavaScriptObject implements FactoryLoadedEvent
{
    protected FactoryLoadedEventJsImpl()
    {
    }

    @Override
    @NotNull
    public final native String getComponentName() /*-{
        return this.getComponentName();
    }-*/;

    @Override
    @NotNull
    public final native String getPluginKey() /*-{
        return this.getPluginKey();
    }-*/;

    @Override
    @NotNull
    public final native String getPluginVersion() /*-{
        return this.getPluginVersion();
    }-*/;

    /**
     * Package-level so FactoryLoadedEventImpl.getJso can build the script form; a null argument
     * comes back as null from its getter.
     */
    @NotNull
    static native FactoryLoadedEventJsImpl createFactoryLoadedEvent(
        String pluginKey, String pluginVersion, String componentName) /*-{
        return {
            "getComponentName": function()
            {
                return componentName;
            },
            "getPluginKey": function()
            {
                return pluginKey;
            },
            "getPluginVersion": function()
            {
                return pluginVersion;
            }
        };
    }-*/;
}
