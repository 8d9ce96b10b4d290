/*
 * Java view of a JavaScript $wnd.commander.IssuedRequest that carries one XML request string, an
 * identifier and an onComplete function. issueRequest builds such an object whose completion
 * function routes the response, together with the original request string, back to a Java
 * XmlResponseCallback, then hands the object to the given service. asXmlResponseCallback goes the
 * other way, letting Java code complete an existing script request.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

import org.jetbrains.annotations.NotNull;

public final class IssuedXmlRequest extends JavaScriptObject
{
    protected IssuedXmlRequest()
    {
    }

    @NotNull
    public XmlResponseCallback asXmlResponseCallback()
    {
        // The request argument is dropped; only the response reaches the script object's
        // onComplete.
        return new XmlResponseCallback()
        {
            @Override
            public void handleResponse(String request, String response)
            {
                IssuedXmlRequest.this.onComplete(response);
            }
        };
    }

    public native void onComplete(String response) /*-{
        this.onComplete(response);
    }-*/;

    @NotNull
    public final native Integer getIdentifier() /*-{
        return @java.lang.Integer::valueOf(I)(this.getIdentifier());
    }-*/;

    @NotNull
    public final native String getRequest() /*-{
        return this.getRequest();
    }-*/;

    @NotNull
    public final native String setIdentifier(int identifier) /*-{
        return this.setIdentifier(identifier);
    }-*/;

    public static void issueRequest(@NotNull final XmlCommanderRequestService service,
                                    final String xmlRequestsString, final XmlResponseCallback callback,
                                    final int identifier)
    {
        service.issueRequest(createIssuedRequest(identifier, xmlRequestsString, callback));
    }

    private static void callCallback(@NotNull XmlResponseCallback callback, String request, String response)
    {
        callback.handleResponse(request, response);
    }

    /**
     * Requires the IssuedRequest constructor on $wnd.commander; the closure captures
     * xmlRequestString, so the callback always receives the string this request was built with.
     */
    @NotNull
    private static native IssuedXmlRequest createIssuedRequest(
        int id, String xmlRequestString, XmlResponseCallback callback) /*-{
        return new $wnd.commander.IssuedRequest(id, xmlRequestString, function(response)
        {
            @com.ralvibex.commander.gwt.client.IssuedXmlRequest::callCallback(*)(callback, xmlRequestString, response);
        });
    }-*/;

    public interface XmlResponseCallback
    {
        /**
         * Called when an XML RPC request has a response
         *
         * @param request  The XML RPC issued
         * @param response The response from Flow
         */
        void handleResponse(String request, String response);
    }
}
