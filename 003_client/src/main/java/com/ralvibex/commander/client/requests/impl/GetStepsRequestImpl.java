/*
 * Builds a "getSteps" command and turns its reply into a list of procedure steps. The chained
 * setters store the procedure and project name parameters. handleResponse wraps each "step" child
 * of the reply in a ProcedureStepImpl, in reply order, and hands the whole list to the base
 * class's callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.impl.ProcedureStepImpl;
import com.ralvibex.commander.client.requests.GetStepsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetStepsRequestImpl
        extends AbstractCommanderRequest<List<com.ralvibex.commander.client.domain.ProcedureStep>, com.ralvibex.commander.client.responses.ProcedureStepListCallback>
        implements GetStepsRequest {
    GetStepsRequestImpl() {
        super("getSteps");


    }


    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response
            .getChildList("step");

        // The list is sized from the child count up front, so there is no resizing while it fills.
        // If the child list is empty, the callback receives an empty list; it never receives null,
        // because the list is always newly built here.
        final List<com.ralvibex.commander.client.domain.ProcedureStep> wsList = new ArrayList<com.ralvibex.commander.client.domain.ProcedureStep>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ProcedureStepImpl(responseObj));
        }
        m_callback.handleResponse(wsList);
    }

    @Override
    public GetStepsRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    @Override
    public GetStepsRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

}
