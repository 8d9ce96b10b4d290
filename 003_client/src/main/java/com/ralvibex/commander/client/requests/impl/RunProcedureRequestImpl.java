/*
 * Builds a runProcedure command whose result reaches the callback as a RunProcedureResponse. Plain
 * settings go through setParameter. Procedure parameters and credentials are packed into
 * CommanderRequestFragment objects and attached with addParameter under actualParameter and
 * credential, so each call adds one nested entry.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.JobPriority;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.RunProcedureRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.RunProcedureResponse;
import com.ralvibex.commander.client.responses.RunProcedureResponseCallback;
import com.ralvibex.commander.client.responses.impl.RunProcedureResponseImpl;

import org.jetbrains.annotations.NotNull;

class RunProcedureRequestImpl extends AbstractCommanderRequest<RunProcedureResponse, RunProcedureResponseCallback>
        implements RunProcedureRequest {
    RunProcedureRequestImpl() {
        super("runProcedure");
    }

    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(new RunProcedureResponseImpl(answer));
    }

    /**
     * Each call builds a fresh fragment holding the parameter's name and value, so several actual
     * parameters can be attached one call at a time.
     */
    public RunProcedureRequest addActualParameter(String paramName, String value) {
        CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("actualParameterName", paramName);
        frag.setParameter("value", value);
        addParameter("actualParameter", frag);
        return this;
    }

    /**
     * Sends the credential in two parts: first an actual parameter whose name and value are both
     * paramName, then a credential fragment keyed by that same name. For example,
     * addCredentialParameter("c", "u", "p") adds actualParameter {actualParameterName=c, value=c}
     * and credential {credentialName=c, userName=u, password=p}.
     */
    public RunProcedureRequest addCredentialParameter(String paramName, String userName, String password) {
        addActualParameter(paramName, paramName);

        CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("credentialName", paramName);
        frag.setParameter("userName", userName);
        frag.setParameter("password", password);
        addParameter("credential", frag);
        return this;
    }

    public RunProcedureRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    public RunProcedureRequest setDestinationProject(String destinationProject) {
        setParameter("destinationProject", destinationProject);
        return this;
    }

    /**
     * Sends the enum constant's name as a string. A null jobPriority throws NullPointerException
     * before anything is stored.
     */
    public RunProcedureRequest setJobPriority(JobPriority jobPriority) {
        setParameter("jobPriority", jobPriority.name());
        return this;
    }

    public RunProcedureRequest setPassword(String password) {
        setParameter("password", password);
        return this;
    }

    public RunProcedureRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    public RunProcedureRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    public RunProcedureRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    public RunProcedureRequest setUserName(String userName) {
        setParameter("userName", userName);
        return this;
    }
}
