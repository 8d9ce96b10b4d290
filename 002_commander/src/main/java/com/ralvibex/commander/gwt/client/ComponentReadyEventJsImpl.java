/*
 * Overlays a JavaScript component-ready object that holds uniqueId, a Java callback and five
 * lifecycle functions. asPresenter returns an adapter whose methods call those functions on the
 * object. internalCreateComponentReadyEvent builds such an object, and its functions call the
 * stored callback. Together they let a lifecycle call start in Java, pass through JavaScript and
 * reach the original HasPresenterHandlers.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class ComponentReadyEventJsImpl extends JavaScriptObject implements ComponentReadyEvent {


    /**
     * Overlay types are never built with new. Instances come from casting a JavaScript object or
     * from createComponentReadyEvent.
     */
    protected ComponentReadyEventJsImpl() {
    }

    /**
     * Returns a new adapter on each call. Each method assumes the object has the matching
     * JavaScript function.
     */
    @NotNull
    public HasPresenterHandlers asPresenter() {
        return new HasPresenterHandlers() {
            @Override
            public void onBind() {
                ComponentReadyEventJsImpl.this._onBind();
            }

            @Override
            public void onUnbind() {
                ComponentReadyEventJsImpl.this._onUnbind();
            }

            @Override
            public void onReveal() {
                ComponentReadyEventJsImpl.this._onReveal();
            }

            @Override
            public void onHide() {
                ComponentReadyEventJsImpl.this._onHide();
            }

            @Override
            public void onReset() {
                ComponentReadyEventJsImpl.this._onReset();
            }
        };
    }

    private native void _onBind() /*-{
        this.onBind();
    }-*/;

    private native void _onHide() /*-{
        this.onHide();
    }-*/;

    private native void _onReset() /*-{
        this.onReset();
    }-*/;

    private native void _onReveal() /*-{
        this.onReveal();
    }-*/;

    private native void _onUnbind() /*-{
        this.onUnbind();
    }-*/;

    /**
     * Reads the uniqueId property, which was set by internalCreateComponentReadyEvent or by
     * whatever JavaScript created the object.
     */
    @Override
    @NotNull
    public native String getUniqueId() /*-{
        return this.uniqueId;
    }-*/;

    @NotNull
    protected static ComponentReadyEventJsImpl createComponentReadyEvent(final String uniqueId, final HasPresenterHandlers callback) {
        return internalCreateComponentReadyEvent(uniqueId, callback);
    }

    /**
     * The functions use this, so they must be called as methods of the returned object. The
     * callback is stored as a property so that they can reach it.
     */
    @NotNull
    private static native ComponentReadyEventJsImpl internalCreateComponentReadyEvent(final String uniqueId, final HasPresenterHandlers callback) /*-{

        var result = {};

        function onBind() {
            this.callback.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onBind()();
        }

        function onHide() {
            this.callback.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onHide()();
        }

        function onReset() {
            this.callback.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onReset()();
        }

        function onReveal() {
            this.callback.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onReveal()();
        }

        function onUnbind() {
            this.callback.@com.ralvibex.commander.gwt.client.HasPresenterHandlers::onUnbind()();
        }

        result.onBind = onBind;
        result.onHide = onHide;
        result.onReset = onReset;
        result.onReveal = onReveal;
        result.onUnbind = onUnbind;
        result.uniqueId = uniqueId;
        result.callback = callback;
        return result;
    }-*/;

}
