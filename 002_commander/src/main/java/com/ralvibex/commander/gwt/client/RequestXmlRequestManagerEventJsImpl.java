/*
 * Overlay over a JavaScript object with a single uniqueId property; the static factory creates
 * such an object and getUniqueId reads the property back.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class RequestXmlRequestManagerEventJsImpl extends JavaScriptObject implements RequestXmlRequestManagerEvent {
    protected RequestXmlRequestManagerEventJsImpl() {
    }

    @Override
    @NotNull
    public native String getUniqueId() /*-{
        return this.uniqueId;
    }-*/;

    @NotNull
    static native RequestXmlRequestManagerEventJsImpl createRequestXmlRequestManagerEvent(final String uniqueId) /*-{
        return {uniqueId: uniqueId};
    }-*/;
}
