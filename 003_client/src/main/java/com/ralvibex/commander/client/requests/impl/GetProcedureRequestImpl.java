/*
 * Builds the getProcedure request, takes the procedure and project names through chained setters,
 * and reports the reply's "procedure" child to the callback as a Procedure, or null when there is
 * none.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.impl.ProcedureImpl;
import com.ralvibex.commander.client.requests.GetProcedureRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProcedureCallback;

import org.jetbrains.annotations.NotNull;

/**
 * The Implementation class for the getProcedure Commander request
 */
class GetProcedureRequestImpl extends AbstractCommanderRequest<Procedure, ProcedureCallback>
        implements GetProcedureRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetProcedureRequestImpl()
    {
        super ("getProcedure");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        // getChild is called twice, once to test and once to wrap. A reply without a "procedure"
        // child reaches the callback as null instead of a wrapped object, so callbacks must allow
        // null.
        if (response.getChild("procedure") != null)
            m_callback.handleResponse(new ProcedureImpl (response.getChild("procedure")));
        else
            m_callback.handleResponse(null);
    }

    @Override
    public GetProcedureRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return (GetProcedureRequest) this;
    }

    @Override
    public GetProcedureRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return (GetProcedureRequest) this;
    }
}
