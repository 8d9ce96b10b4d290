/*
 * Declares what every request exposes: its parameters, a walk over them for serialization, its
 * name and id, and a callback whose type C is fixed by each request interface.
 * CommanderRequestImpl supplies these through CommanderRequestFragment.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.protocol.CommanderRequestVisitor;
import com.ralvibex.commander.client.responses.BaseCallback;

import java.util.List;
import java.util.Map;

public interface CommanderRequest<C extends BaseCallback<?>> {
    
    void addParameters(Map<String, String> parameters);

    void walk(CommanderRequestVisitor visitor);

    List<Object> getMultiValuedParameter(String name);

    String getName();

	Object getParameter(String name);

    Map<String, Object> getParameters();

    String getRequestId();

    C getCallback();

    boolean hasCallback();

    CommanderRequest<C> setCallback(C callback);

    void setRequestId(String requestId);
}
