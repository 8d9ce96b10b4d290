/*
 * Deletes a group, named through setGroupName, the only parameter this request sets.
 * handleResponse forwards the reply to the callback unchanged, because the request is typed on
 * CommanderObject.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteGroupRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteGroupRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteGroupRequest {

    DeleteGroupRequestImpl() {
        super("deleteGroup");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteGroupRequest setGroupName(String val) {
        setParameter("groupName", val);
        return this;
    }

}
