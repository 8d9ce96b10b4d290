package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.EmailNotifierListCallback;

/**
 * Get EmailNotifiers request.
 */
public interface GetEmailNotifiersRequest extends CommanderRequest<EmailNotifierListCallback> {
    
    /**
     * Job ID.
     *
     * @param id job id
     * @return this
     */
    GetEmailNotifiersRequest setJobId(String id);
    
    /**
     * Job step ID.
     *
     * @param id job step id
     * @return this
     */
    GetEmailNotifiersRequest setJobStepId(Long id);
    
    /**
     * The name of the procedure the notifier is a part of.
     *
     * @param name procedure name
     * @return this
     */
    GetEmailNotifiersRequest setProcedureName(String name);
    
    /**
     * The project containing the notifier to reference.
     *
     * @param name project name
     * @return this
     */
    GetEmailNotifiersRequest setProjectName(String name);
    
    /**
     * The name of the state definition containing the notifier.
     *
     * @param name state definition name
     * @return this
     */
    GetEmailNotifiersRequest setStateDefinitionName(String name);
    
    /**
     * The name of the state containing the notifier. If specifying a job state,
     * the state must be flattened out if the state invoked a subworkflow.
     *
     * @param name state name
     * @return this
     */
    GetEmailNotifiersRequest setStateName(String name);
    
    /**
     * The name of the step containing the notifier.
     *
     * @param name step name
     * @return this
     */
    GetEmailNotifiersRequest setStepName(String name);
    
    /**
     * The name of the workflow definition containing the notifier.
     *
     * @param name workflow definition name
     * @return this
     */
    GetEmailNotifiersRequest setWorkflowDefinitionName(String name);
    
    /**
     * The name of the workflow containing the notifier.
     *
     * @param name workflow name
     * @return this
     */
    GetEmailNotifiersRequest setWorkflowName(String name);
}
