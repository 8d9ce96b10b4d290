/*
 * Gives Java a typed view over a plain JavaScript object that carries a component load request:
 * plugin key and version, component name, target div id, a raw context object and five lifecycle
 * functions (onBind, onUnbind, onReveal, onHide, onReset). createLoadComponentEvent builds such an
 * object, with each lifecycle function forwarding to a Java HasPresenterHandlers.
 * getPresenterHandlers goes the other way and exposes the object's current functions as a Java
 * HasPresenterHandlers. setPresenterHandlers swaps those functions for ones that call a new Java
 * handler.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class LoadComponentEventJsImpl extends JavaScriptObject
        implements LoadComponentEvent {
    /**
     * Creates a new instance of this type. For use only by JavaScriptObject
     * implementations.
     */
    protected LoadComponentEventJsImpl() {
    }

    /**
     * Returns the rawContext object stored at creation as it is; nothing is converted or copied on
     * the Java side.
     */
    public native @NotNull ComponentContext getComponentContext() /*-{
        return this.componentContext;
    }-*/;

    public native @NotNull String getComponentName() /*-{
        return this.componentName;
    }-*/;

    public native @NotNull String getDivId() /*-{
        return this.divId;
    }-*/;

    public native @NotNull String getPluginKey() /*-{
        return this.pluginKey;
    }-*/;

    public native @NotNull String getPluginVersion() /*-{
        return this.pluginVersion;
    }-*/;

    /**
     * Each call returns a new adapter, but the adapter holds no handler itself. Every method looks
     * up the object's lifecycle function when it runs, so a later setPresenterHandlers also
     * redirects adapters obtained earlier.
     */
    public @NotNull HasPresenterHandlers getPresenterHandlers() {
        return new HasPresenterHandlers() {
            @Override
            public void onBind() {
                LoadComponentEventJsImpl.this.onBind();
            }

            @Override
            public void onUnbind() {
                LoadComponentEventJsImpl.this.onUnbind();
            }

            @Override
            public void onReveal() {
                LoadComponentEventJsImpl.this.onReveal();
            }

            @Override
            public void onHide() {
                LoadComponentEventJsImpl.this.onHide();
            }

            @Override
            public void onReset() {
                LoadComponentEventJsImpl.this.onReset();
            }
        };
    }

    /**
     * Replaces the five lifecycle properties on this object, so anyone holding the JavaScript
     * object now reaches the given handlers, including adapters from getPresenterHandlers. The
     * previous functions are dropped, not chained.
     */
    public native void setPresenterHandlers(HasPresenterHandlers handlers) /*-{
        this.onBind = function () {
            handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onBind()();
        };
        this.onUnbind = function () {
            handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onUnbind()();
        };
        this.onReveal = function () {
            handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onReveal()();
        };
        this.onHide = function () {
            handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onHide()();
        };
        this.onReset = function () {
            handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onReset()();
        };
    }-*/;

    /**
     * The JSNI body calls the JavaScript property of the same name on the object, not this Java
     * method, so it does not recurse; the same holds for the four bridges below.
     */
    private native void onBind() /*-{
        this.onBind();
    }-*/;

    private native void onUnbind() /*-{
        this.onUnbind();
    }-*/;

    private native void onHide() /*-{
        this.onHide();
    }-*/;

    private native void onReveal() /*-{
        this.onReveal();
    }-*/;

    private native void onReset() /*-{
        this.onReset();
    }-*/;


    /**
     * Builds the event as an object literal. The lifecycle functions close over handlers, so the
     * Java handler stays reachable for as long as the JavaScript object is. componentContext holds
     * rawContext unchanged.
     */
    static native @NotNull LoadComponentEventJsImpl createLoadComponentEvent(
            String pluginKey, String pluginVersion, String componentName,
            HasPresenterHandlers handlers, String divId, JavaScriptObject rawContext) /*-{
        return {
            pluginKey: pluginKey,
            pluginVersion: pluginVersion,
            componentName: componentName,
            onBind: function () {
                handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onBind()();
            },
            onUnbind: function () {
                handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onUnbind()();
            },
            onReveal: function () {
                handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onReveal()();
            },
            onHide: function () {
                handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onHide()();
            },
            onReset: function () {
                handlers.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onReset()();
            },
            divId: divId,
            componentContext: rawContext
        };
    }-*/;
}
