/*
 * Typed Java view of the JavaScript form of a load factory event; each getter reads a field
 * straight from an object property. createLoadFactoryEvent builds that form from Java values and
 * wraps a Java callback in a JavaScript function that calls back through the static
 * callLoadFactoryCallback. callCallback invokes the object's callback property with the object's
 * own fields.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class LoadFactoryEventJsImpl extends JavaScriptObject
        implements LoadFactoryEvent {
    protected LoadFactoryEventJsImpl() {
    }

    /**
     * The arguments come from this object's properties, not from the caller, so the callback
     * reports the fields that the object carries.
     */
    public native void callCallback(boolean active) /*-{
        this.callback(this.pluginKey, this.pluginVersion, this.componentName, this.customType, active);
    }-*/;

    public native @NotNull String getComponentName() /*-{
        return this.componentName;
    }-*/;

    /**
     * A missing customType, undefined or null, reads as an empty string, the same default that
     * LoadFactoryService supplies.
     */
    public native @NotNull String getCustomType() /*-{
        return this.customType === undefined || this.customType === null ? "" : this.customType;
    }-*/;

    public native @NotNull String getPluginKey() /*-{
        return this.pluginKey;
    }-*/;

    public native @NotNull String getPluginVersion() /*-{
        return this.pluginVersion;
    }-*/;


    /**
     * Static entry point that the JSNI callback function calls with the Java callback and the five
     * values it received.
     */
    static void callLoadFactoryCallback(@NotNull LoadFactoryEventCallback callback,
                                        String pluginKey, String pluginVersion,
                                        String componentName, String customType,
                                        boolean active) {
        callback.onLoadFactoryProcessed(pluginKey, pluginVersion, componentName, customType, active);
    }

    static native @NotNull LoadFactoryEventJsImpl createLoadFactoryEvent(String pluginKey, String pluginVersion,
                                                                         String componentName, String customType,
                                                                         LoadFactoryEventCallback callback) /*-{
        return {
            pluginKey: pluginKey,
            pluginVersion: pluginVersion,
            componentName: componentName,
            customType: customType,
            callback: function (pluginKey, pluginVersion, componentName, customType, active) {
                @com.ralvibex.commander.gwt.client.LoadFactoryEventJsImpl::callLoadFactoryCallback(Lcom/ralvibex/commander/gwt/client/LoadFactoryEvent$LoadFactoryEventCallback;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)(
                    callback, pluginKey, pluginVersion, componentName, customType, active
                );
            }
        }
    }-*/;
}
