/*
 * Builds a "getUsers" command with optional filter, includeAll and maximum parameters, each set
 * through a setter that returns this for chaining. It converts the reply into a list of users:
 * handleResponse wraps each "user" child in a UserImpl, in reply order, and hands the list to the
 * base class's callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.UserImpl;
import com.ralvibex.commander.client.requests.GetUsersRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetUsersRequestImpl
        extends AbstractCommanderRequest<List<com.ralvibex.commander.client.domain.User>, com.ralvibex.commander.client.responses.UserListCallback>
        implements GetUsersRequest {
    GetUsersRequestImpl() {
        super("getUsers");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response
            .getChildList("user");

        // The list capacity matches the number of "user" children. With none, the callback still
        // gets a fresh empty list rather than null.
        final List<com.ralvibex.commander.client.domain.User> wsList = new ArrayList<com.ralvibex.commander.client.domain.User>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new UserImpl(responseObj));
        }
        m_callback.handleResponse(wsList);
    }

    @Override
    public GetUsersRequest setFilter(String filter) {
        setParameter("filter", filter);
        return this;
    }

    @Override
    public GetUsersRequest setIncludeAll(Boolean includeAll) {
        // includeAll is passed to setParameter as a Boolean object, while maximum stays a String,
        // so a numeric limit must be given as text, such as "50".
        setParameter("includeAll", includeAll);
        return this;
    }

    @Override
    public GetUsersRequest setMaximum(String maximum) {
        setParameter("maximum", maximum);
        return this;
    }

}
