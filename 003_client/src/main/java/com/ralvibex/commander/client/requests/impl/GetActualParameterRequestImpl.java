/*
 * Builds a "getActualParameter" request. Its setters record the parameter's name and the job,
 * procedure, schedule, state, transition or workflow context it belongs to, each returning this
 * for chaining. handleResponse turns the reply's "actualParameter" child into an
 * ActualParameterImpl for the callback. Missing results reach the callback as null rather than as
 * an error.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.impl.ActualParameterImpl;
import com.ralvibex.commander.client.requests.GetActualParameterRequest;
import com.ralvibex.commander.client.responses.ActualParameterCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GetActualParameterRequestImpl.
 */
class GetActualParameterRequestImpl
        extends AbstractCommanderRequest<ActualParameter, ActualParameterCallback>
        implements GetActualParameterRequest {
    GetActualParameterRequestImpl(
    ) {
        super("getActualParameter");
    }

    /**
     * When the reply has no "actualParameter" child, the callback receives null, so any
     * ActualParameterCallback must handle null. When the child exists, it is looked up once for
     * the check and again to build the wrapper.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        if (response.getChild("actualParameter") != null) {
            m_callback.handleResponse(new ActualParameterImpl(response.getChild("actualParameter")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    /**
     * Stored under "actualParameterName". Every other setter here only adds a context key beside
     * it.
     */
    @Override
    public GetActualParameterRequest setActualParameterName(String value) {
        setParameter("actualParameterName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setJobId(String value) {
        setParameter("jobId", value);
        return this;
    }

    /**
     * The only numeric setter in this class. It takes a boxed Long while setJobId keeps a String.
     */
    @Override
    public GetActualParameterRequest setJobStepId(Long value) {
        setParameter("jobStepId", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setProcedureName(String value) {
        setParameter("procedureName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setScheduleName(String value) {
        setParameter("scheduleName", value);
        return this;
    }

    /**
     * State and transition context come in pairs: a definition name and an instance name. Each
     * pair member is its own key, so both can be set on one request.
     */
    @Override
    public GetActualParameterRequest setStateDefinitionName(String value) {
        setParameter("stateDefinitionName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setStateName(String value) {
        setParameter("stateName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setStepName(String value) {
        setParameter("stepName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setTransitionDefinitionName(String value) {
        setParameter("transitionDefinitionName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setTransitionName(String value) {
        setParameter("transitionName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setWorkflowDefinitionName(String value) {
        setParameter("workflowDefinitionName", value);
        return this;
    }

    @Override
    public GetActualParameterRequest setWorkflowName(String value) {
        setParameter("workflowName", value);
        return this;
    }
}
