package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.FormalParameterListCallback;

/**
 * Get Formal Parameters request.
 */
public interface GetFormalParametersRequest extends CommanderRequest<FormalParameterListCallback> {
    
    /**
     * The procedure containing the formal parameter to retrieve, not needed when retrieving a parameter from a workflow.
     *
     * @param name procedure name
     * @return this
     */
    GetFormalParametersRequest setProcedureName(String name);
    
    /**
     * The project containing the formal parameter to retrieve, not needed when retrieving a parameter from a workflow.
     *
     * @param name project name
     * @return this
     */
    GetFormalParametersRequest setProjectName(String name);
    
    /**
     * The schedule containing the formal parameter to retrieve, not needed when retrieving a parameter from a workflow.
     *
     * @param name schedule name
     * @return this
     */
    GetFormalParametersRequest setScheduleName(String name);
    
    /**
     * The state definition containing the formal parameters to retrieve.
     *
     * @param name state definition name
     * @return this
     */
    GetFormalParametersRequest setStateDefinitionName(String name);
    
    /**
     * The state containing the formal parameters to retrieve.
     *
     * @param name name of the state containing the parameters.
     *             Must be prefixed with the name of the containing workflowDefinition or stateDefinition
     * @return this
     */
    GetFormalParametersRequest setStateName(String name);
    
    /**
     * The step containing the formal parameters to retrieve.
     *
     * @param name step name that must be prefixed with the name of the containing procedure or stateDefinition
     * @return this
     */
    GetFormalParametersRequest setStepName(String name);
    
    /**
     * The workflow definition containing the formal parameters to retrieve.
     *
     * @param name workflow definition name
     * @return this
     */
    GetFormalParametersRequest setWorkflowDefinitionName(String name);
    
    /**
     * The workflow containing the formal parameters to retrieve.
     *
     * @param name workflow name
     * @return this
     */
    GetFormalParametersRequest setWorkflowName(String name);
}
