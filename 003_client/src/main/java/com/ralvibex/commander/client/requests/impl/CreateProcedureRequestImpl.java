/*
 * Collects parameters for a "createProcedure" command and delivers the reply's "procedure" element
 * as a ProcedureImpl. Each chained setter writes one key through setParameter and returns this.
 * handleResponse uses the inherited m_callback, which must be set before a reply is handled.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Procedure;
import com.ralvibex.commander.client.domain.impl.ProcedureImpl;
import com.ralvibex.commander.client.requests.CreateProcedureRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.ProcedureCallback;

import org.jetbrains.annotations.NotNull;

class CreateProcedureRequestImpl extends AbstractCommanderRequest<Procedure, ProcedureCallback> implements CreateProcedureRequest {
    CreateProcedureRequestImpl() {
        super("createProcedure");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A reply without a "procedure" child produces a null callback argument; the lookup runs
        // twice, once to test and once to build.
        if (response.getChild("procedure") != null) {
            m_callback.handleResponse(new ProcedureImpl(response.getChild("procedure")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateProcedureRequest setCredentialName(String value) {
        setParameter("credentialName", value);
        return this;
    }

    public CreateProcedureRequest setDescription(String value) {
        setParameter("description", value);
        return this;
    }

    /**
     * The job name template is passed as the raw string; nothing here checks or expands it.
     */
    public CreateProcedureRequest setJobNameTemplate(String value) {
        setParameter("jobNameTemplate", value);
        return this;
    }

    public CreateProcedureRequest setProcedureName(String value) {
        setParameter("procedureName", value);
        return this;
    }

    public CreateProcedureRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    public CreateProcedureRequest setResourceName(String value) {
        setParameter("resourceName", value);
        return this;
    }

    public CreateProcedureRequest setWorkspaceName(String value) {
        setParameter("workspaceName", value);
        return this;
    }

}
