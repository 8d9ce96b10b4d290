/*
 * Builds a "getStep" command for the Commander client. Its setters store the procedure, project
 * and step name parameters and return the same object, so calls can be chained. When the reply
 * arrives, handleResponse turns its "step" child into a ProcedureStepImpl and passes it to the
 * callback held by the base class.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.ProcedureStepImpl;
import com.ralvibex.commander.client.requests.GetStepRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class GetStepRequestImpl
        extends AbstractCommanderRequest<com.ralvibex.commander.client.domain.ProcedureStep, com.ralvibex.commander.client.responses.ProcedureStepCallback>
        implements GetStepRequest {
    GetStepRequestImpl() {
        // Gives the base class the command name "getStep" for every instance built here.
        super("getStep");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // When the reply has no "step" child, the callback receives null instead of an object, so
        // callers must handle a missing step.
        if (response.getChild("step") != null) {
            m_callback.handleResponse(new ProcedureStepImpl(response.getChild("step")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public GetStepRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    @Override
    public GetStepRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetStepRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return this;
    }

}
