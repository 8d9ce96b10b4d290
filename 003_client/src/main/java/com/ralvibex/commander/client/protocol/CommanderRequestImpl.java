/*
 * Adds a request name, a per-instance request id and a typed callback on top of the parameter
 * storage in CommanderRequestFragment. Responses are delivered through callCallback or
 * callErrorCallback, which forward to whatever callback setCallback stored.
 */
package com.ralvibex.commander.client.protocol;

import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.responses.BaseCallback;
import com.ralvibex.commander.client.responses.CommanderError;
import com.google.common.base.Objects;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NonNls;

public class CommanderRequestImpl<R, C extends BaseCallback<R>> extends CommanderRequestFragment
        implements CommanderRequest<C> {
    /**
     * Shared by every instance. incrementAndGet at field initialisation gives the first request
     * "1" and the next "2" without races between threads, and setRequestId can overwrite the
     * result.
     */
    private static final AtomicInteger NEXT_REQUEST_ID = new AtomicInteger();

    protected C m_callback;
    
    private final String m_requestName;
    private String m_requestId = String.valueOf(NEXT_REQUEST_ID.incrementAndGet());

    public CommanderRequestImpl(@NonNls String requestName) {
        m_requestName = requestName;
    }

    /**
     * Needs a callback set first: with none, this method and callErrorCallback throw
     * NullPointerException. hasCallback lets a caller check beforehand.
     */
    public void callCallback(R callbackResponse) {
        m_callback.handleResponse(callbackResponse);
    }

    public void callErrorCallback(CommanderError callbackResponse) {
        m_callback.handleError(callbackResponse);
    }

    /**
     * Compares name and parameters only; request id and callback are ignored, so two requests
     * built alike are equal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CommanderRequestImpl)) {
            return false;
        }

        CommanderRequestImpl<?, ?> otherObj = (CommanderRequestImpl<?, ?>) other;

        return Objects.equal(this.m_requestName, otherObj.m_requestName)
                && super.equals(other);
    }

    /**
     * Uses the name alone, which stays consistent with equals because equal requests always share
     * a name.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(m_requestName);
    }

    @NonNls @Override
    public String toString() {
        return "{" +
                "requestName='" + m_requestName + '\'' +
                ", requestId='" + m_requestId + '\'' +
                ", requestParams=" + getRequestParams() +
                '}';
    }

    @Override
    public String getName() {
        return m_requestName;
    }

    public String getRequestId() {
        return m_requestId;
    }

    public C getCallback() {
        return m_callback;
    }

    public boolean hasCallback() {
        return m_callback != null;
    }

    public CommanderRequest<C> setCallback(C callback) {
        m_callback = callback;
        return this;
    }

    public void setRequestId(@NonNls String requestId) {
        m_requestId = requestId;
    }
}
