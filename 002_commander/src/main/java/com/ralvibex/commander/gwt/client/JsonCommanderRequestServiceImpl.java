/*
 * Forwards both service calls to a wrapped JsonCommanderRequestService;
 * JsonRequestManagerReadyEventJsImpl stores one around each service it exposes to script.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

class JsonCommanderRequestServiceImpl implements JsonCommanderRequestService
{
    private final JsonCommanderRequestService m_service;

    JsonCommanderRequestServiceImpl(JsonCommanderRequestService service)
    {
        this.m_service = service;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void issueRequest(JavaScriptObject request)
    {
        issueRequest((IssuedJsonRequest) request);
    }

    @Override
    public void issueRequest(IssuedJsonRequest request)
    {
        m_service.issueRequest(request);
    }

    @Override
    public String[] getAdvisories()
    {
        return m_service.getAdvisories();
    }
}
