/*
 * Java view of a script object shaped as { uniqueId, requestManager: { issueRequest, getAdvisories
 * } }. The static creator builds one whose functions call static Java bridges that reach a wrapped
 * JsonCommanderRequestService. asCommanderRequestService turns any such object, built here or
 * received from another bus, back into a Java service that calls those functions.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class JsonRequestManagerReadyEventJsImpl extends JavaScriptObject implements JsonRequestManagerReadyEvent
{
    protected JsonRequestManagerReadyEventJsImpl()
    {
    }

    @Override
    @NotNull
    public JsonCommanderRequestService asCommanderRequestService()
    {
        return new JsonCommanderRequestService()
        {
            @Override
            public void issueRequest(@NotNull IssuedJsonRequest request)
            {
                // IssuedJsonRequest is itself a JavaScriptObject, so castToJso hands the same
                // object to the script issueRequest.
                JsonRequestManagerReadyEventJsImpl.this.issueRequest(GlobalEventType.castToJso(request));
            }

            @Override
            public String[] getAdvisories()
            {
                return JsonRequestManagerReadyEventJsImpl.this.getAdvisories();
            }
        };
    }

    private native void issueRequest(JavaScriptObject request) /*-{
        this.requestManager.issueRequest(request);
    }-*/;

    private native String[] getAdvisories() /*-{
        return this.requestManager.getAdvisories();
    }-*/;

    @Override
    @NotNull
    public final native String getUniqueId() /*-{
        if (this.uniqueId != null) {
            return this.uniqueId;
        }
        return '';
    }-*/;

    @NotNull
    protected static JsonRequestManagerReadyEventJsImpl createRequestManagerReadyEvent(
        String uniqueId, JsonCommanderRequestService callback)
    {
        // The callback is wrapped in a JsonCommanderRequestServiceImpl before the script functions
        // capture it.
        return internalCreateRequestManagerReadyEvent(uniqueId, new JsonCommanderRequestServiceImpl(callback));
    }

    /**
     * Static bridges called from the JSNI functions, which pass the captured service and their
     * argument straight through.
     */
    private static void callCallback(@NotNull JsonCommanderRequestService callback, IssuedJsonRequest request)
    {
        callback.issueRequest(request);
    }

    private static String[] callGetAdvisories(@NotNull JsonCommanderRequestService callback)
    {
        return callback.getAdvisories();
    }

    @NotNull
    private static native JsonRequestManagerReadyEventJsImpl internalCreateRequestManagerReadyEvent(
        String uniqueId, JsonCommanderRequestService callback) /*-{
        return { uniqueId : uniqueId,
            requestManager : {
                issueRequest: function(issuedJsonRequest)
                {
                    @com.ralvibex.commander.gwt.client.JsonRequestManagerReadyEventJsImpl::callCallback(*)(callback, issuedJsonRequest);
                },
            getAdvisories: function()
            {
                return @com.ralvibex.commander.gwt.client.JsonRequestManagerReadyEventJsImpl::callGetAdvisories(*)(callback);
            },
            }}
    }-*/;
}
