/*
 * Names an actual parameter to delete, with setters for the objects it may belong to: project,
 * procedure, step, schedule, state definition, transition definition and workflow definition. Each
 * setter stores its argument under a fixed key through setParameter and returns this. Nothing in
 * the class checks which of these are set or how they combine. handleResponse passes the whole
 * reply to the callback unchanged, with no child lookup and no mapping to a domain type.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeleteActualParameterRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class DeleteActualParameterRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements DeleteActualParameterRequest {

    DeleteActualParameterRequestImpl() {
        super("deleteActualParameter");
    }

    /**
     * The request is typed on CommanderObject, which is why the raw reply can go straight through.
     */
    public void handleResponse(@NotNull CommanderObject obj) {

        m_callback.handleResponse(obj);
    }

    public DeleteActualParameterRequest setActualParameterName(String val) {
        setParameter("actualParameterName", val);
        return this;
    }

    public DeleteActualParameterRequest setProcedureName(String val) {
        setParameter("procedureName", val);
        return this;
    }

    public DeleteActualParameterRequest setProjectName(String val) {
        setParameter("projectName", val);
        return this;
    }

    public DeleteActualParameterRequest setScheduleName(String val) {
        setParameter("scheduleName", val);
        return this;
    }

    public DeleteActualParameterRequest setStateDefinitionName(String val) {
        setParameter("stateDefinitionName", val);
        return this;
    }

    public DeleteActualParameterRequest setStepName(String val) {
        setParameter("stepName", val);
        return this;
    }

    public DeleteActualParameterRequest setTransitionDefinitionName(String val) {
        setParameter("transitionDefinitionName", val);
        return this;
    }

    public DeleteActualParameterRequest setWorkflowDefinitionName(String val) {
        setParameter("workflowDefinitionName", val);
        return this;
    }

}
