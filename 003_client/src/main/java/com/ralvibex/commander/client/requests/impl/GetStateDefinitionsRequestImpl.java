/*
 * Lists state definitions. Two String setters ("projectName", "workflowDefinitionName") and two
 * Boolean setters ("includeFormalParameters", "startableOnly") record parameters and return this
 * for chaining. handleResponse converts every "stateDefinition" child into a StateDefinitionImpl,
 * in reply order, and passes the list to the callback in one call.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.StateDefinition;
import com.ralvibex.commander.client.domain.impl.StateDefinitionImpl;
import com.ralvibex.commander.client.requests.GetStateDefinitionsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.StateDefinitionListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetStateDefinitionsRequestImpl extends AbstractCommanderRequest<java.util.List<StateDefinition>, StateDefinitionListCallback>
    implements GetStateDefinitionsRequest {
    GetStateDefinitionsRequestImpl() {
        super("getStateDefinitions");
    }

    /**
     * The Boolean flags are boxed, so callers may pass null as well as true or false; each value
     * goes unchanged to setParameter.
     */
    @Override
    public GetStateDefinitionsRequest setIncludeFormalParameters(final Boolean includeFormalParameters) {
        setParameter("includeFormalParameters", includeFormalParameters);
        return this;
    }

    @Override
    public GetStateDefinitionsRequest setProjectName(final String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public GetStateDefinitionsRequest setStartableOnly(final Boolean startableOnly) {
        setParameter("startableOnly", startableOnly);
        return this;
    }

    @Override
    public GetStateDefinitionsRequest setWorkflowDefinitionName(final String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        final List<CommanderObject> responseObjs = response.getChildList("stateDefinition");
        // The list is pre-sized to the child count, so a reply with six definitions gives a
        // six-element list, and a reply with none gives an empty list, never null.
        final List<StateDefinition> wsList = new ArrayList<StateDefinition>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new StateDefinitionImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

}
