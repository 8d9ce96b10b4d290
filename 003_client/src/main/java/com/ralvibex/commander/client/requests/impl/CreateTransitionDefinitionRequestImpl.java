package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.TransitionDefinition;
import com.ralvibex.commander.client.domain.Trigger;
import com.ralvibex.commander.client.domain.impl.TransitionDefinitionImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.CreateTransitionDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.TransitionDefinitionCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Impl class for createTransitionDefinition
 *         command.</p>
 */
class CreateTransitionDefinitionRequestImpl extends
        AbstractCommanderRequest<TransitionDefinition, TransitionDefinitionCallback> 
                implements CreateTransitionDefinitionRequest {

    /**
     * Package-private. The string handed up is the command name for this request.
     */
    CreateTransitionDefinitionRequestImpl() {
        super("createTransitionDefinition");
    }

    /**
     * Adds an actual parameter.
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest addActualParameter(
            String actualParameterName, String value) {
        // A new fragment per call keeps each name bound to its value. For example, ("ok", "true")
        // becomes one fragment with actualParameterName=ok and value=true.
        CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("actualParameterName", actualParameterName);
        frag.setParameter("value", value);
        // addParameter appends, so several actual parameters can ride on one transition.
        addParameter("actualParameter", frag);
        return this;
    }

    /**
     * Handles the response received from the server.
     * <p>WARNING: this is an internal calls, please do not call it
     * unless you know what you are doing.</p> 
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The transitionDefinition child is fetched twice and is wrapped only when present.
        if (response.getChild("transitionDefinition") != null) {
            m_callback.handleResponse(new TransitionDefinitionImpl(response.getChild("transitionDefinition")));
        }
        else {
            // With no transitionDefinition element the callback receives null, so callbacks must
            // accept null.
            m_callback.handleResponse(null);
        }
    }

    /**
     * Conditional expression.
     * @param condition
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setCondition(String condition) {
        setParameter("condition", condition);
        return this;
    }

    /**
     * Description.
     * @param description
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    /**
     * New name.
     * @param newName
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    /**
     * Project name.
     * @param projectName
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    /**
     * Source state definition name.
     * @param stateDefinitionName
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setStateDefinitionName(
            String stateDefinitionName) {
        // This names the state the transition leaves from. setTargetState names where it goes, and
        // the two are set independently.
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    /**
     * Target state name.
     * @param targetState
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setTargetState(String targetState) {
        setParameter("targetState", targetState);
        return this;
    }

    /**
     * Name of transition to create.
     * @param transitionDefinitionName
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setTransitionDefinitionName(
            String transitionDefinitionName) {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    /**
     * Trigger.
     * @param trigger
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setTrigger(Trigger trigger) {
        // trigger.name() is what is sent, so renaming a Trigger constant changes the request. A
        // null trigger throws NullPointerException before the parameter is set.
        setParameter("trigger", trigger.name());
        return this;
    }

    /**
     * Workflow definition name.
     * @param workflowDefinitionName
     * @return The request.
     */
    @Override
    public CreateTransitionDefinitionRequest setWorkflowDefinitionName(
            String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

}
