/*
 * Fetches one group, named with setGroupName and setProviderName, for a GroupCallback. Both
 * setters store a parameter through the inherited setParameter and return this. handleResponse
 * wraps the reply's "group" child in GroupImpl.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Group;
import com.ralvibex.commander.client.domain.impl.GroupImpl;
import com.ralvibex.commander.client.requests.GetGroupRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.GroupCallback;

import org.jetbrains.annotations.NotNull;

class GetGroupRequestImpl
    extends AbstractCommanderRequest<Group, GroupCallback>
    implements GetGroupRequest
{

    GetGroupRequestImpl()
    {
        super("getGroup");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("group") != null) {
            m_callback.handleResponse(new GroupImpl(response.getChild("group")));
        }
        else {
            // With no "group" child the callback receives null, so a missing group does not throw
            // here.
            m_callback.handleResponse(null);
        }
    }

    public GetGroupRequest setGroupName(String groupName)
    {
        setParameter("groupName", groupName);
        return this;
    }

    public GetGroupRequest setProviderName(String providerName)
    {
        setParameter("providerName", providerName);
        return this;
    }
}
