package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.Trigger;
import com.ralvibex.commander.client.responses.TransitionDefinitionCallback;

/**
 * Modifies a workflow transition. Only the transition name, trigger, condition, description, and
 * target state can be modified.
 */
public interface ModifyTransitionDefinitionRequest extends CommanderRequest<TransitionDefinitionCallback>, HasActualParameters<ModifyTransitionDefinitionRequest> {

    /**
     * (Optional) Call actualParameter more than once to update your
     * procedure when actual parameters are added or modified. Actual
     * parameters are inherited from the container of this object, if present.
     */
    public ModifyTransitionDefinitionRequest setClearActualParameters(Boolean clearActualParameters);

    /**
     * (Optional) This condition must evaluate to true for the transition to
     * be taken. Any condition supported by a precondition is supported by
     * a transition.
     */
    public ModifyTransitionDefinitionRequest setCondition(String condition);

    /**
     * (Optional) A description of the transition from the source state to
     * the target state.
     */
    public ModifyTransitionDefinitionRequest setDescription(String description);

    /**
     * (Optional) The new name of the transition.
     */
    public ModifyTransitionDefinitionRequest setNewName(String newName);

    /**
     * (Optional) The name of the project that contains the workflow definition.
     */
    public ModifyTransitionDefinitionRequest setProjectName(String projectName);

    /**
     * (Optional) The source state for this transition.
     */
    public ModifyTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName);

    /**
     * (Optional) The destination state for this transition.
     */
    public ModifyTransitionDefinitionRequest setTargetState(String targetState);

    /**
     * The name of the target transition.
     */
    public ModifyTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName);
    
    /**
     * (Optional) The trigger for this transition.
     */
    public ModifyTransitionDefinitionRequest setTrigger(Trigger trigger);

    /**
     * (Optional) The name of the workflow definition to be modified.
     */
    public ModifyTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName);
}
