package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ActualParameterListCallback;

/**
 * Get Actual Parameters request.
 */
public interface GetActualParametersRequest extends CommanderRequest<ActualParameterListCallback> {
    
    /**
     * The job containing the actual parameters to retrieve.
     *
     * @param jobId job ID
     * @return this
     */
    GetActualParametersRequest setJobId(String jobId);
    
    /**
     * The job step containing the actual parameter to retrieve.
     *
     * @param jobStepId job step ID
     * @return this
     */
    GetActualParametersRequest setJobStepId(Long jobStepId);
    
    /**
     * The procedure containing the actual parameters to retrieve. In case of the same procedure name in multiple projects,
     * you must qualify the procedure name to identify which one should be used.
     *
     * @param name procedure name
     * @return this
     */
    GetActualParametersRequest setProcedureName(String name);
    
    /**
     * The project containing the actual parameters to retrieve.
     *
     * @param name project name
     * @return this
     */
    GetActualParametersRequest setProjectName(String name);
    
    /**
     * The name of the schedule containing the actual parameters to retrieve.
     *
     * @param name schedule name
     * @return this
     */
    GetActualParametersRequest setScheduleName(String name);
    
    /**
     * The stateDefinition containing the actual parameters to retrieve.
     *
     * @param name stateDefinition name
     * @return this
     */
    GetActualParametersRequest setStateDefinitionName(String name);
    
    /**
     * The state containing the actual parameters to retrieve.
     *
     * @param name name of the state containing the actual parameters.
     *             Must be prefixed with the name of the containing workflowDefinition, stateDefinition, workflow.
     * @return this
     */
    GetActualParametersRequest setStateName(String name);
    
    /**
     * The step containing the actual parameters to retrieve. In cases of job or job step, the step must be flattened
     * out if the step invoked a subprocedure.
     *
     * @param name name of the step containing the actual parameters.
     *             Must be prefixed with the name of the containing procedure,
     *             workflowDefinition, workflow, or stateDefinition.
     * @return this
     */
    GetActualParametersRequest setStepName(String name);
    
    /**
     * The transition definition containing the actual parameters to retrieve.
     *
     * @param name name of the transition containing the actual parameters.
     *             Must be prefixed with the name of the containing workflowDefinition or stateDefinition.
     * @return this
     */
    GetActualParametersRequest setTransitionDefinitionName(String name);
    
    /**
     * The transition containing the actual parameters to retrieve.
     *
     * @param name name of the transition containing the actual parameters.
     *             Must be prefixed with the name of the containing workflowDefinition, stateDefinition, workflow or state.
     * @return this
     */
    GetActualParametersRequest setTransitionName(String name);
    
    /**
     * Name of a workflow definition containing the actual parameters.
     *
     * @param name workflow definition name
     * @return this
     */
    GetActualParametersRequest setWorkflowDefinitionName(String name);
    
    /**
     * Name of a workflow containing the actual parameters.
     *
     * @param name workflow name
     * @return this
     */
    GetActualParametersRequest setWorkflowName(String name);
}
