package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.FormalParameterCallback;

/**
 * Get Formal Parameter request.
 */
public interface GetFormalParameterRequest extends CommanderRequest<FormalParameterCallback> {
    
    /**
     * The name of the formal parameter to retrieve.
     *
     * @param name formal parameter name
     * @return this
     */
    GetFormalParameterRequest setFormalParameterName(String name);
    
    /**
     * The procedure containing the formal parameter to retrieve, not needed when retrieving a parameter from a workflow.
     *
     * @param name procedure name
     * @return this
     */
    GetFormalParameterRequest setProcedureName(String name);
    
    /**
     * The project containing the formal parameter to retrieve.
     *
     * @param name project name
     * @return this
     */
    GetFormalParameterRequest setProjectName(String name);
    
    /**
     * The state definition containing the formal parameter to retrieve.
     *
     * @param name state definition name
     * @return this
     */
    GetFormalParameterRequest setStateDefinitionName(String name);
    
    /**
     * The name of the state containing the parameter to retrieve.
     *
     * @param name the name of the state containing the parameter.
     *             Must be prefixed with the name of the containing workflowDefinition or stateDefinition
     * @return this
     */
    GetFormalParameterRequest setStateName(String name);
    
    /**
     * The workflow definition containing the formal parameter to retrieve.
     *
     * @param name workflow definition name
     * @return this
     */
    GetFormalParameterRequest setWorkflowDefinitionName(String name);
    
    /**
     * The workflow containing the formal parameter to retrieve.
     *
     * @param name workflow name
     * @return this
     */
    GetFormalParameterRequest setWorkflowName(String name);
}
