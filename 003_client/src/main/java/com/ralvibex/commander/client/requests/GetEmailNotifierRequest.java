package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.EmailNotifierCallback;

/**
 * Get EmailNotifier request.
 */
public interface GetEmailNotifierRequest extends CommanderRequest<EmailNotifierCallback> {
    
    /**
     * Job ID of job, if using an objectType of notifier.
     * Note: Currently do not support a step-level notifier for the current running step.
     *
     * @param id job ID
     * @return this
     */
    GetEmailNotifierRequest setJobId(String id);
    
    /**
     * Job step ID, if using an objectType of notifier.
     * Note: Currently do not support a step-level notifier for the current running step.
     *
     * @param id job step ID
     * @return this
     */
    GetEmailNotifierRequest setJobStepId(Long id);
    
    /**
     * The name of the notifier.
     *
     * @param name notifier name
     * @return this
     */
    GetEmailNotifierRequest setNotifierName(String name);
    
    /**
     * The name of the procedure the notifier is a part of.
     *
     * @param name procedure name
     * @return this
     */
    GetEmailNotifierRequest setProcedureName(String name);
    
    /**
     * The project containing the notifier to reference.
     *
     * @param name project name
     * @return this
     */
    GetEmailNotifierRequest setProjectName(String name);
    
    /**
     * The name of the state definition containing the notifier.
     *
     * @param name state definition name
     * @return this
     */
    GetEmailNotifierRequest setStateDefinitionName(String name);
    
    /**
     * The name of the state containing the notifier.
     * If specifying a job state, the state must be flattened out if the state invoked a subworkflow.
     *
     * @param name name of the state containing notifier.
     *             Must be prefixed with the name of the containing workflowDefinition or stateDefinition
     * @return this
     */
    GetEmailNotifierRequest setStateName(String name);
    
    /**
     * Name of the step, if using an objectType of notifier.
     *
     * @param name step name
     * @return this
     */
    GetEmailNotifierRequest setStepName(String name);
    
    /**
     * Name of the workflowDefinition.
     *
     * @param name workflow definition name
     * @return this
     */
    GetEmailNotifierRequest setWorkflowDefinitionName(String name);
    
    /**
     * Name of the workflow containing the notifier. Value required for non job workflows.
     *
     * @param name workflow name
     * @return this
     */
    GetEmailNotifierRequest setWorkflowName(String name);
}
