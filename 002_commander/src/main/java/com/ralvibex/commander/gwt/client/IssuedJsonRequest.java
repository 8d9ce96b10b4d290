package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

/**
 * Java view of a $wnd.commander.IssuedRequest object, which holds an id, the JSON request string
 * and a completion function.
 */
public final class IssuedJsonRequest extends JavaScriptObject
{
    protected IssuedJsonRequest()
    {
    }

    public native void onComplete(JavaScriptObject response) /*-{
        this.onComplete(response);
    }-*/;

    @NotNull
    public final native Integer getIdentifier() /*-{
        return @java.lang.Integer::valueOf(I)(this.getIdentifier());
    }-*/;

    @NotNull
    public final native String getRequests() /*-{
        return this.getRequests();
    }-*/;

    @NotNull
    public final native String setIdentifier(int identifier) /*-{
        return this.setIdentifier(identifier);
    }-*/;

    /**
     * The callback receives the original request string together with the response.
     */
    public static void issueRequest(@NotNull JsonCommanderRequestService service,
                                    String jsonRequests, JsonResponseCallback callback, int identifier)
    {
        service.issueRequest(createIssuedRequest(identifier, jsonRequests, callback));
    }

    /**
     * Static, so that the native completion function can reach it through a JSNI reference.
     */
    private static void callCallback(@NotNull JsonResponseCallback callback, String request, JavaScriptObject response)
    {
        callback.handleResponse(request, response);
    }

    /**
     * The completion function captures requests, so the callback gets back the same string that
     * was issued. $wnd.commander.IssuedRequest must exist before this is called.
     */
    @NotNull
    private static native IssuedJsonRequest createIssuedRequest(
        int id, String requests, JsonResponseCallback callback) /*-{
        return new $wnd.commander.IssuedRequest(id, requests, function(response)
        {
            @com.ralvibex.commander.gwt.client.IssuedJsonRequest::callCallback(*)(callback, requests, response);
        });
    }-*/;

    /**
     * A callback to handle the response of JSON RPC requests.
     */
    public interface JsonResponseCallback
    {
        /**
         * Called when JSON RPC requests have a response
         *
         * @param request  The requests string issued
         * @param response The response from Flow
         */
        void handleResponse(String request, JavaScriptObject response);
    }
}
