/*
 * Deletes a formal parameter named through setFormalParameterName, scoped by a project plus either
 * a procedure or a state definition and workflow definition. Each setter records one key through
 * setParameter and returns this for chaining, and the class itself enforces no particular
 * combination. handleResponse passes the raw reply directly to the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteFormalParameterRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteFormalParameterRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteFormalParameterRequest {

    DeleteFormalParameterRequestImpl() {
        super("deleteFormalParameter");
    }

    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteFormalParameterRequest setFormalParameterName(String val) {
        setParameter("formalParameterName", val);
        return this;
    }

    public DeleteFormalParameterRequest setProcedureName(String val) {
        setParameter("procedureName", val);
        return this;
    }

    public DeleteFormalParameterRequest setProjectName(String val) {
        setParameter("projectName", val);
        return this;
    }

    public DeleteFormalParameterRequest setStateDefinitionName(String val) {
        setParameter("stateDefinitionName", val);
        return this;
    }

    public DeleteFormalParameterRequest setWorkflowDefinitionName(String val) {
        setParameter("workflowDefinitionName", val);
        return this;
    }

}
