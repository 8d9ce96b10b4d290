/*
 * Builds a "getActualParameters" request to list parameters. Its setters record job, procedure,
 * schedule, state, transition or workflow context and return this for chaining. handleResponse
 * converts every "actualParameter" child of the reply into an ActualParameterImpl and passes the
 * resulting list to the callback. Unlike the single-parameter request, there is no parameter-name
 * setter, since the whole set for the given context is wanted.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.impl.ActualParameterImpl;
import com.ralvibex.commander.client.requests.GetActualParametersRequest;
import com.ralvibex.commander.client.responses.ActualParameterListCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::GetActualParametersRequestImpl.
 */
class GetActualParametersRequestImpl
        extends AbstractCommanderRequest<List<ActualParameter>, ActualParameterListCallback>
        implements GetActualParametersRequest {
    GetActualParametersRequestImpl(
    ) {
        super("getActualParameters");
    }

    /**
     * Children are wrapped in the order getChildList returns them. For example, a reply with three
     * actualParameter children gives the callback a three-element list in that order. wsList is
     * always a new list, so this method never passes null to the callback, though the list can be
     * empty.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        List<CommanderObject> responseObjs = response.getChildList("actualParameter");
        // Sized to the child count so that adding every element needs no regrowth.
        List<ActualParameter> wsList = new ArrayList<>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new ActualParameterImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

    @Override
    public GetActualParametersRequest setJobId(String value) {
        setParameter("jobId", value);
        return this;
    }

    /**
     * Takes a boxed Long, unlike the String-valued setJobId.
     */
    @Override
    public GetActualParametersRequest setJobStepId(Long value) {
        setParameter("jobStepId", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setProcedureName(String value) {
        setParameter("procedureName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setScheduleName(String value) {
        setParameter("scheduleName", value);
        return this;
    }

    /**
     * The definition name and the instance name of a state are separate keys, as are those of a
     * transition, and either or both may be set.
     */
    @Override
    public GetActualParametersRequest setStateDefinitionName(String value) {
        setParameter("stateDefinitionName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setStateName(String value) {
        setParameter("stateName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setStepName(String value) {
        setParameter("stepName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setTransitionDefinitionName(String value) {
        setParameter("transitionDefinitionName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setTransitionName(String value) {
        setParameter("transitionName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setWorkflowDefinitionName(String value) {
        setParameter("workflowDefinitionName", value);
        return this;
    }

    @Override
    public GetActualParametersRequest setWorkflowName(String value) {
        setParameter("workflowName", value);
        return this;
    }
}
