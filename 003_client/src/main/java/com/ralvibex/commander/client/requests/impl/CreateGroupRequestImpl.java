/*
 * Builds a "createGroup" command whose reply's "group" child becomes a GroupImpl for the
 * GroupCallback, or null if the child is absent. groupName and newName go through setParameter,
 * while user names use addParameter.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Group;
import com.ralvibex.commander.client.domain.impl.GroupImpl;
import com.ralvibex.commander.client.requests.CreateGroupRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.GroupCallback;

import org.jetbrains.annotations.NotNull;

class CreateGroupRequestImpl extends AbstractCommanderRequest<Group, GroupCallback> implements CreateGroupRequest {
    CreateGroupRequestImpl() {
        super("createGroup");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        if (response.getChild("group") != null) {
            m_callback.handleResponse(new GroupImpl(response.getChild("group")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    /**
     * This is the only method here that uses addParameter; how repeated calls combine values is
     * decided by that method, not here.
     */
    public CreateGroupRequest addUserName(String value) {
        addParameter("userName", value);
        return this;
    }

    public CreateGroupRequest setGroupName(String value) {
        setParameter("groupName", value);
        return this;
    }

    public CreateGroupRequest setNewName(String value) {
        setParameter("newName", value);
        return this;
    }

}
