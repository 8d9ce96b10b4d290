/*
 * Builds a modifyTransitionDefinition command: setters store named parameters on the inherited
 * request state and return this to allow chaining. addActualParameter packs one name/value pair
 * into its own fragment under actualParameter. The trigger setter converts an enum to its constant
 * name. handleResponse wraps a transitionDefinition child of the reply in a
 * TransitionDefinitionImpl for the inherited m_callback, or passes null if the reply lacks one.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.TransitionDefinition;
import com.ralvibex.commander.client.domain.Trigger;
import com.ralvibex.commander.client.domain.impl.TransitionDefinitionImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.ModifyTransitionDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.TransitionDefinitionCallback;

import org.jetbrains.annotations.NotNull;

class ModifyTransitionDefinitionRequestImpl extends AbstractCommanderRequest<TransitionDefinition,TransitionDefinitionCallback> implements ModifyTransitionDefinitionRequest {

    ModifyTransitionDefinitionRequestImpl() {
        // This gives the command name used for the request; every key set below travels with it.
        super("modifyTransitionDefinition");
    }

    @Override
    public ModifyTransitionDefinitionRequest addActualParameter(String paramName, String value) {
        // A separate fragment is made per call, so each actual parameter is sent as its own entry
        // with one name and one value, via addParameter.
        CommanderRequestFragment frag = new CommanderRequestFragment();

        // TODO: protect against bogus keys.
        frag.setParameter("actualParameterName", paramName);
        frag.setParameter("value", value);

        addParameter("actualParameter", frag);

        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // If the reply has no transitionDefinition child, the callback is still called, with null,
        // so callbacks must handle that case.
        if (response.getChild("transitionDefinition") != null) {
            m_callback.handleResponse(new TransitionDefinitionImpl(response.getChild("transitionDefinition")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyTransitionDefinitionRequest setClearActualParameters(Boolean clearActualParameters) {
        setParameter("clearActualParameters", clearActualParameters);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setCondition(String condition) {
        // The condition is sent as the raw string given; nothing in this class evaluates or checks
        // it.
        setParameter("condition", condition);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setTargetState(String targetState) {
        setParameter("targetState", targetState);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName) {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setTrigger(Trigger trigger) {
        // Trigger.name() sends the declared constant name. A null trigger throws
        // NullPointerException here, before any parameter is set.
        setParameter("trigger", trigger.name());
        return this;
    }

    @Override
    public ModifyTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }
}
