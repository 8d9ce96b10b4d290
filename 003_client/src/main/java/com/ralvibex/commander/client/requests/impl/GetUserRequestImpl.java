/*
 * Builds a "getUser" command keyed by user name and provider name, both set through chaining
 * setters. On reply, it wraps the "user" child in a UserImpl for the base class's callback, or
 * passes null when the reply has no such child.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.UserImpl;
import com.ralvibex.commander.client.requests.GetUserRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetUserRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.User, com.ralvibex.commander.client.responses.UserCallback>
        implements GetUserRequest {
    GetUserRequestImpl() {
        super("getUser");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A reply without a "user" child reaches the callback as a null value, not as an
        // exception.
        if (response.getChild("user") != null) {
            m_callback.handleResponse(new UserImpl(response.getChild("user")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetUserRequest setProviderName(String providerName) {
        setParameter("providerName", providerName);
        return this;
    }

    @Override
    public GetUserRequest setUserName(String userName) {
        setParameter("userName", userName);
        return this;
    }

}
