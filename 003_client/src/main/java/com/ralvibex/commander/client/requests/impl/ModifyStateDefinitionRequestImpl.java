/*
 * Builds a modifyStateDefinition command: setters record named parameters on the inherited request
 * state and return this for chaining. addActualParameter groups one name and one value into a
 * fragment added under actualParameter. handleResponse wraps a stateDefinition child of the reply
 * in a StateDefinitionImpl and passes it to the inherited m_callback, or passes null when that
 * child is absent.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.StateDefinition;
import com.ralvibex.commander.client.domain.impl.StateDefinitionImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.ModifyStateDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.StateDefinitionCallback;

import org.jetbrains.annotations.NotNull;

class ModifyStateDefinitionRequestImpl extends AbstractCommanderRequest<StateDefinition,StateDefinitionCallback> implements ModifyStateDefinitionRequest {

    ModifyStateDefinitionRequestImpl() {
        // This names the command the request is sent as; the parameter keys below are only
        // meaningful under it.
        super("modifyStateDefinition");
    }

    @Override
    public ModifyStateDefinitionRequest addActualParameter(String paramName, String value) {
        // Each call creates its own fragment, so pairs from separate calls are never combined into
        // one fragment. The result goes through addParameter rather than setParameter.
        CommanderRequestFragment frag = new CommanderRequestFragment();

        // TODO: protect against bogus keys.
        frag.setParameter("actualParameterName", paramName);
        frag.setParameter("value", value);

        addParameter("actualParameter", frag);

        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A missing stateDefinition child still triggers the callback, with null instead of an
        // object, so the callback must check for null before use.
        if (response.getChild("stateDefinition") != null) {
            m_callback.handleResponse(new StateDefinitionImpl(response.getChild("stateDefinition")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyStateDefinitionRequest setClearActualParameters(Boolean clearActualParameters) {
        // The boxed Boolean is passed as is, without conversion to text, as with startable below.
        setParameter("clearActualParameters", clearActualParameters);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setStartable(Boolean startable) {
        setParameter("startable", startable);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setSubprocedure(String subprocedure) {
        // These sub-references are plain strings, sent exactly as given, with no lookup or check
        // in this class.
        setParameter("subprocedure", subprocedure);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setSubproject(String subproject) {
        setParameter("subproject", subproject);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setSubstartingState(String substartingState) {
        setParameter("substartingState", substartingState);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setSubworkflowDefinition(String subworkflowDefinition) {
        setParameter("subworkflowDefinition", subworkflowDefinition);
        return this;
    }

    @Override
    public ModifyStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
