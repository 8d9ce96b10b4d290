/*
 * Forwarding adapter that passes each issued request to the wrapped service. The JavaScript form
 * of the ready event wraps its Java service in this adapter and calls back into it.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;

class XmlCommanderRequestServiceImpl implements XmlCommanderRequestService
{
    private final XmlCommanderRequestService m_service;

    XmlCommanderRequestServiceImpl( final XmlCommanderRequestService service )
    {
        m_service = service;
    }

    public void issueRequest(final JavaScriptObject request) {
        issueRequest((IssuedXmlRequest)request);
    }

    @Override
    public void issueRequest(final IssuedXmlRequest request)
    {
        m_service.issueRequest(request);
    }
}
