/*
 * Deletes an email configuration, named through setConfigName, the request's only parameter.
 * handleResponse forwards the reply unchanged to the callback, because the request is typed on
 * CommanderObject.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteEmailConfigRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteEmailConfigRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteEmailConfigRequest {

    DeleteEmailConfigRequestImpl() {
        super("deleteEmailConfig");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteEmailConfigRequest setConfigName(String val) {
        setParameter("configName", val);
        return this;
    }

}
