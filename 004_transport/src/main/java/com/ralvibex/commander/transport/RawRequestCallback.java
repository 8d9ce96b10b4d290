/*
 * Collects a response body delivered in chunks, parses it as XML once the exchange ends, and
 * dispatches each response or error element to the request whose id it carries. onResponseChunk
 * appends bytes to a buffer that is created when the first chunk arrives. onFinally decodes the
 * bytes as UTF-8 and calls onFinallyString, which walks the root's children and then passes any
 * advisories to the optional completion callback. Decoding and parse failures are routed through
 * onError to that same completion callback.
 */
package com.ralvibex.commander.transport;

import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.nio.ByteBufferBackedInputStream;
import com.ralvibex.nio.NIOCallback;
import com.ralvibex.nio.NIORequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supports the {@link com.ralvibex.nio.NIOCallback} API to offer a protocol-specific level of callback.
 *
 */
class RawRequestCallback implements NIOCallback
{

    private static final Log log = LogFactory.getLog(RawRequestCallback.class);

    @Nullable
    private ByteArrayOutputStream m_bufferStream;
    /**
     * Keyed by request id. A request whose id repeats an earlier one replaces it, and each entry
     * is removed when its response or error element arrives.
     */
    protected Map<String, CommanderRequest<?> > m_requestsMap;
    @Nullable
    private CompletionCallback m_completionCallback;

    @NotNull
    private final SAXReader m_xmlParser;

    RawRequestCallback(@NotNull SAXReader xmlParser, @NotNull Collection<CommanderRequest<?> > requests, @Nullable CompletionCallback completionCallback)
    {
        m_requestsMap = new HashMap<String, CommanderRequest<?> >();
        m_xmlParser = xmlParser;
        m_completionCallback = completionCallback;

        for (CommanderRequest<?> request : requests) {
            m_requestsMap.put(request.getRequestId(), request);
        }
    }

    /**
     * Only forwards the failure to the completion callback; the request-level callbacks held in
     * m_requestsMap are not notified.
     */
    public void onError(@NotNull NIORequest request, @NotNull Throwable ex) throws InterruptedException
    {
        if (log.isDebugEnabled()) {
            log.debug("onError: " + request + ex);
        }
        if (m_completionCallback != null) {
            m_completionCallback.onError(ex);
        }
    }

    public void onFinally(@NotNull NIORequest request) throws InterruptedException
    {
        if (log.isDebugEnabled()) {
            log.debug("onFinally: " + request);
        }

        // this shouldn't happen but if we get onFinally without a corresponding onResponseChunk, just move on
        if (null == m_bufferStream) {
            return;
        }

        try {
            String response = new String(m_bufferStream.toByteArray(), "UTF-8");
            // The buffer is cleared before parsing, so a repeated onFinally returns at the null
            // check instead of dispatching the same responses twice.
            m_bufferStream = null;
            this.onFinallyString(response);
        } catch (DocumentException e) {
            // Generalize all raw Exceptions, and send them up toward the caller.
            this.onError(request, e);
        } catch (UnsupportedEncodingException e) {
            this.onError(request, e);
        }
    }

    /**
     * Status code and headers are ignored; success or failure is judged only from the XML body.
     */
    public void onResponseBegin(NIORequest request, int statusCode, Map<String, String> responseHeaders)
    {
    }

    public void onResponseChunk(ByteBuffer chunk)
    {
        final ByteBufferBackedInputStream inputStream = new ByteBufferBackedInputStream(chunk);

        // The buffer is created on the first chunk, so a response with no body leaves it null.
        // onFinally then skips parsing, and no callback is notified.
        if (null == m_bufferStream) {
            m_bufferStream = new ByteArrayOutputStream();
        }
        try {
            IOUtils.copy(inputStream, m_bufferStream);
        } catch (IOException e) {
            // this should never happen, since we're writing everything to a ByteArrayOutputStream.
        }
    }

    public void onSubmit(@NotNull NIORequest request) throws InterruptedException
    {
    }

    void onFinallyString(String response) throws DocumentException
    {
        if (log.isDebugEnabled()) {
            log.debug("received response: " + response);
        }
        // The whole document is parsed before any dispatch, so malformed XML reaches onError
        // before any request callback has run.
        final Document result = m_xmlParser.read(new StringReader(response));
        final Element responsesNode = result.getRootElement();

        List<String> advisories = null;

        // for each Commander object callback represented in the response, invoke the proper handler
        for (Object childObj : responsesNode.elements()) {
            Element child = (Element) childObj;
            String childName = child.getName();

            // Other child elements, such as advisory, are skipped in this loop and handled after
            // it.
            if ("response".equals(childName) || "error".equals(childName)) {
                String requestId = child.attributeValue("requestId");
                // The cast treats each stored request as its own callback. Because the entry is
                // removed, a request id is matched at most once per callback instance.
                CommanderRequestCallback callback = (CommanderRequestCallback) m_requestsMap.remove(requestId);
                CommanderObject responseObject = new CommanderObjectImpl(child);
                if ("response".equals(childName)) {
                    callback.handleResponse(responseObject);
                } else {
                    callback.handleError(responseObject);
                }
            }
        }

        // Advisories stay null when the root has no advisory element. Otherwise the text of each
        // child is collected in document order, so two message children give a two-item list.
        Element advisoryElt = responsesNode.element("advisory");
        if (null != advisoryElt) {
            advisories = new ArrayList<String>();
            for (Object msgElt : advisoryElt.elements()) {
                final String msg = ((Element) msgElt).getText();
                advisories.add(msg);
            }
        }

        // done receiving responses, now notify the main commander call back if one exists
        if (m_completionCallback != null) {
            // Runs after all matched requests have been dispatched, even when no response or error
            // element was present.
            m_completionCallback.onSuccess(advisories);
        }
    }
}
