/*
 * Declares chainable setters for a state-definition request typed by StateDefinitionCallback, with
 * HasActualParameters extended under the same self type. The workflow definition and state
 * definition names are marked required. The startable flag is a boxed Boolean, so it accepts null
 * as well as true or false. The subprocedure, subproject, substarting state and subworkflow
 * definition setters are optional Strings.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.StateDefinitionCallback;

public interface CreateStateDefinitionRequest extends CommanderRequest<StateDefinitionCallback>, HasActualParameters<CreateStateDefinitionRequest> {
    //Required
    CreateStateDefinitionRequest setWorkflowDefinitionName(String workflowDefinitionName); //variable="/session/restApiWorkflowDefinitions"

    CreateStateDefinitionRequest setStateDefinitionName(String stateDefinitionName); //variable="/agent/target/restApiStateDefinitions"

    //Optional
    CreateStateDefinitionRequest setDescription(String description);

    CreateStateDefinitionRequest setNewName(String newName);

    //variable="/session/restApiProjects"
    CreateStateDefinitionRequest setProjectName(String projectName);

    //type="xs:boolean"
    CreateStateDefinitionRequest setStartable(Boolean startable);

    //nullable="true"
    CreateStateDefinitionRequest setSubprocedure(String subprocedure); //variable="/agent/target/restApiSubprocedures"

    //nullable="true"
    CreateStateDefinitionRequest setSubproject(String subproject); //variable="/session/restApiProjects"

    CreateStateDefinitionRequest setSubstartingState(String substartingState);

    CreateStateDefinitionRequest setSubworkflowDefinition(String subworkflowDefinition);

}
