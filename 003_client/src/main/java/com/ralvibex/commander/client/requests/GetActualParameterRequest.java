package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ActualParameterCallback;

/**
 * Get Actual Parameter request.
 */
public interface GetActualParameterRequest extends CommanderRequest<ActualParameterCallback> {
    
    /**
     * The name of the actual parameter to retrieve.
     *
     * @param name actual parameter name
     * @return this
     */
    GetActualParameterRequest setActualParameterName(String name);
    
    /**
     * The job containing the actual parameter to retrieve.
     *
     * @param jobId job ID
     * @return this
     */
    GetActualParameterRequest setJobId(String jobId);
    
    /**
     * The job step containing the actual parameter to retrieve.
     *
     * @param jobStepId job step ID
     * @return this
     */
    GetActualParameterRequest setJobStepId(Long jobStepId);
    
    /**
     * The procedure containing the actual parameter to retrieve. In case of the same procedure name in multiple projects,
     * you must qualify the procedure name to identify which one should be used.
     *
     * @param name procedure name
     * @return this
     */
    GetActualParameterRequest setProcedureName(String name);
    
    /**
     * The project containing the actual parameter to retrieve.
     *
     * @param name project name
     * @return this
     */
    GetActualParameterRequest setProjectName(String name);
    
    /**
     * The name of the schedule containing the actual parameter to retrieve.
     *
     * @param name schedule name
     * @return this
     */
    GetActualParameterRequest setScheduleName(String name);
    
    /**
     * The stateDefinition containing the actual parameter to retrieve.
     *
     * @param name stateDefinition name
     * @return this
     */
    GetActualParameterRequest setStateDefinitionName(String name);
    
    /**
     * The state containing the actual parameter to retrieve.
     *
     * @param name name of the state containing the actual parameter.
     *             Must be prefixed with the name of the containing workflowDefinition, stateDefinition, workflow.
     * @return this
     */
    GetActualParameterRequest setStateName(String name);
    
    /**
     * The step containing the actual parameter to retrieve. In cases of job or job step, the step must be flattened
     * out if the step invoked a subprocedure.
     *
     * @param name name of the step containing the actual parameter.
     *             Must be prefixed with the name of the containing procedure,
     *             workflowDefinition, workflow, or stateDefinition.
     * @return this
     */
    GetActualParameterRequest setStepName(String name);
    
    /**
     * The transition definition containing the actual parameter to retrieve.
     *
     * @param name name of the transition containing the actual parameter.
     *             Must be prefixed with the name of the containing workflowDefinition or stateDefinition.
     * @return this
     */
    GetActualParameterRequest setTransitionDefinitionName(String name);
    
    /**
     * The transition containing the actual parameter to retrieve.
     *
     * @param name name of the transition containing the actual parameter.
     *             Must be prefixed with the name of the containing workflowDefinition, stateDefinition, workflow or state.
     * @return this
     */
    GetActualParameterRequest setTransitionName(String name);
    
    /**
     * Name of a workflow definition containing the actual parameter.
     *
     * @param name workflow definition name
     * @return this
     */
    GetActualParameterRequest setWorkflowDefinitionName(String name);
    
    /**
     * Name of a workflow containing the actual parameter.
     *
     * @param name workflow name
     * @return this
     */
    GetActualParameterRequest setWorkflowName(String name);
}
