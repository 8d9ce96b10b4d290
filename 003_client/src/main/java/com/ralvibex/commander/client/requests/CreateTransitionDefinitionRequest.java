/*
 * Declares chainable setters for a transition-definition request typed by
 * TransitionDefinitionCallback, with HasActualParameters extended under its own type. Four names
 * are marked required: the workflow definition, the state definition, the transition definition
 * itself and the target state. Condition, description, new name, project and trigger are optional.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.Trigger;
import com.ralvibex.commander.client.responses.TransitionDefinitionCallback;

public interface CreateTransitionDefinitionRequest extends CommanderRequest<TransitionDefinitionCallback>, HasActualParameters<CreateTransitionDefinitionRequest> {
    //Required
    CreateTransitionDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName); //variable="/agent/target/restApiWorkflowDefinitions"

    CreateTransitionDefinitionRequest setStateDefinitionName(String stateDefinitionName); //variable="/agent/target/restApiStateDefinitions"

    CreateTransitionDefinitionRequest setTransitionDefinitionName(String transitionDefinitionName); //variable="/projects/$[/session/restApiProjects]/workflowDefs/$[/session/restApiWorkflowDefinitions]/stateDefinitions/$[/session/restApiStateDefinitions]/transitionDefinitions"

    CreateTransitionDefinitionRequest setTargetState(String targetState); //variable="/agent/target/restApiStateDefinitions"

    //Optional
    CreateTransitionDefinitionRequest setCondition(String condition); //type="csShellCmd"

    CreateTransitionDefinitionRequest setDescription(String description);

    CreateTransitionDefinitionRequest setNewName(String newName);

    CreateTransitionDefinitionRequest setProjectName(String projectName);

    /**
     * Takes a Trigger value, so the trigger kind is chosen from that type rather than written as
     * text.
     */
    CreateTransitionDefinitionRequest setTrigger(Trigger trigger);
}
