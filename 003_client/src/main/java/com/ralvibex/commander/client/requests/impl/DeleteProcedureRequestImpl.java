/*
 * Deletes a procedure, identified by a procedure name and a project name, each stored under its
 * key by a chained setter that returns this. handleResponse passes the reply object straight to
 * the callback without inspecting it.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteProcedureRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteProcedureRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteProcedureRequest {

    DeleteProcedureRequestImpl() {
        super("deleteProcedure");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteProcedureRequest setProcedureName(String val) {
        setParameter("procedureName", val);
        return this;
    }

    public DeleteProcedureRequest setProjectName(String val) {
        setParameter("projectName", val);
        return this;
    }

}
