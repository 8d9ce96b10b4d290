/*
 * Builds the getProcedures request, optionally narrowed by a project name, and turns every
 * "procedure" child of the reply into a Procedure in one list for the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.impl.ProcedureImpl;
import com.ralvibex.commander.client.requests.GetProceduresRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProcedureListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Implementation class for the getProcedures Commander request
 */
class GetProceduresRequestImpl extends AbstractCommanderRequest<List<Procedure>, ProcedureListCallback>
        implements GetProceduresRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetProceduresRequestImpl()
    {
        super ("getProcedures");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        List<CommanderObject> responseObjs = response.getChildList("procedure");
        // The list starts at the child count and keeps reply order; for example, three children
        // give a three-element list and none give an empty list.
        List<Procedure> wsList = new ArrayList<>(responseObjs.size ());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ProcedureImpl(responseObj));
        }

        m_callback.handleResponse (wsList);
    }

    @Override
    public GetProceduresRequest setProjectName(String projectName) {
        setParameter ("projectName", projectName);
        // Returns this same request so the call can be chained with other calls on it.
        return (GetProceduresRequest) this;
    }
}
