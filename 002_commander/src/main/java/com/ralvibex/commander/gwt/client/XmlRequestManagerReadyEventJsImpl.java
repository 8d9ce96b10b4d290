/*
 * Carries the ready event's request service across a JavaScript object.
 * createRequestManagerReadyEvent wraps the Java service and builds an object whose issueRequest
 * function calls callCallback, which reaches the static Java callCallback and then the service. On
 * the reading side, asCommanderRequestService returns a Java service that turns each request into
 * a JavaScript object and calls that same issueRequest property.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class XmlRequestManagerReadyEventJsImpl extends JavaScriptObject implements XmlRequestManagerReadyEvent {
    protected XmlRequestManagerReadyEventJsImpl() {
    }

    @NotNull
    @Override
    public XmlCommanderRequestService asCommanderRequestService() {
        return new XmlCommanderRequestService() {
            @Override
            public void issueRequest(@NotNull IssuedXmlRequest request) {
                XmlRequestManagerReadyEventJsImpl.this.issueRequest(GlobalEventType.castToJso(request));
            }
        };
    }

    /**
     * Calls the JavaScript issueRequest property of this object, not this Java method again, and
     * calls it as a method so that this inside that function is the event object.
     */
    private native void issueRequest(JavaScriptObject request) /*-{
        this.issueRequest(request);
    }-*/;

    @Override
    @NotNull
    public native String getUniqueId() /*-{
        return this.uniqueId;
    }-*/;


    @NotNull
    protected static XmlRequestManagerReadyEventJsImpl createRequestManagerReadyEvent(final String uniqueId, XmlCommanderRequestService callback)
    {
        return internalCreateRequestManagerReadyEvent(uniqueId, new XmlCommanderRequestServiceImpl(callback));
    }

    // Called from the native object created below.
    private static void callCallback(@NotNull XmlCommanderRequestService callback, IssuedXmlRequest request) {
        callback.issueRequest(request);
    }

    /**
     * The callCallback property is a closure over callback, so issueRequest only needs this to
     * reach it; neither function reads the callback property.
     */
    @NotNull
    private static native XmlRequestManagerReadyEventJsImpl internalCreateRequestManagerReadyEvent(final String uniqueId, final XmlCommanderRequestService callback) /*-{
        var retval = {};
        retval.callCallback = function(request) {
            @com.ralvibex.commander.gwt.client.XmlRequestManagerReadyEventJsImpl::callCallback(Lcom/ralvibex/commander/gwt/client/XmlCommanderRequestService;Lcom/ralvibex/commander/gwt/client/IssuedXmlRequest;)(callback, request);
        };
        retval.callback = callback;
        retval.uniqueId = uniqueId;
        retval.issueRequest = function(request)
        {
            this.callCallback(request);
        };
        return retval;
    }-*/;

 }
