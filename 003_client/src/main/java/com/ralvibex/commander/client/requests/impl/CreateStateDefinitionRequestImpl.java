package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.StateDefinition;
import com.ralvibex.commander.client.domain.impl.StateDefinitionImpl;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.requests.CreateStateDefinitionRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.StateDefinitionCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Impl class for createStateDefinition command.</p>
 */
class CreateStateDefinitionRequestImpl extends
        AbstractCommanderRequest<StateDefinition, StateDefinitionCallback> 
                implements CreateStateDefinitionRequest {

    /**
     * Package-private. The string handed up is the command name for this request.
     */
    CreateStateDefinitionRequestImpl() {
        super("createStateDefinition");
    }

    /**
     * Adds an actual parameter.
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest addActualParameter(
            String actualParameterName, String value) {
        // A new fragment per call keeps each name with its value. For example, ("env", "prod")
        // becomes one fragment holding actualParameterName=env and value=prod.
        CommanderRequestFragment frag = new CommanderRequestFragment();
        frag.setParameter("actualParameterName", actualParameterName);
        frag.setParameter("value", value);
        // Added with addParameter, so each call contributes another actualParameter rather than
        // replacing the last one.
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
        // The stateDefinition child is fetched twice and is wrapped only when present.
        if (response.getChild("stateDefinition") != null) {
            m_callback.handleResponse(new StateDefinitionImpl(response.getChild("stateDefinition")));
        }
        else {
            // With no stateDefinition element the callback receives null, so callbacks must accept
            // null.
            m_callback.handleResponse(null);
        }
    }

    /**
     * Description.
     * @param description
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    /**
     * New name.
     * @param newName
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    /**
     * Project name.
     * @param projectName
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    /**
     * Whether the state is startable.
     * @param startable
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setStartable(Boolean startable) {
        // Boxed Boolean, so null is forwarded to setParameter unchanged.
        setParameter("startable", startable);
        return this;
    }

    /**
     * Name of state to create.
     * @param stateDefinitionName
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setStateDefinitionName(
            String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    /**
     * Name of subprocedure for the state (must use either this or 
     * subworkflow, not both).
     * @param subprocedure
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setSubprocedure(String subprocedure) {
        // Nothing here clears subworkflowDefinition when this is set. Keeping the two exclusive is
        // left to the caller.
        setParameter("subprocedure", subprocedure);
        return this;
    }

    /**
     * Project name, for procedure subprocedure.
     * @param subproject
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setSubproject(String subproject) {
        // Sent independently of subprocedure. Setting one does not set or check the other.
        setParameter("subproject", subproject);
        return this;
    }

    /**
     * Name of creating sub-workflow "starting state".
     * @param substartingState
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setSubstartingState(String substartingState) {
        setParameter("substartingState", substartingState);
        return this;
    }

    /**
     * Name of sub-workflow (must use either this or subprocedure, not 
     * both).
     * @param subworkflowDefinition
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setSubworkflowDefinition(String subworkflowDefinition) {
        // Likewise, this does not clear subprocedure. If both setters are called, both parameters
        // are sent.
        setParameter("subworkflowDefinition", subworkflowDefinition);
        return this;
    }

    /**
     * Workflow name.
     * @param workflowDefinitionName
     * @return The request.
     */
    @Override
    public CreateStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

}
