/*
 * Request typed to EmailNotifierCallback; the notifier name, new name, description, condition,
 * destinations and formatting template sit beside owner names for project, procedure, step,
 * workflow, state and their definitions, and every setter returns this interface so they can be
 * chained in any order.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.EventType;
import com.ralvibex.commander.client.responses.EmailNotifierCallback;

public interface ModifyEmailNotifierRequest extends CommanderRequest<EmailNotifierCallback> {

    ModifyEmailNotifierRequest setCondition(String condition);

    ModifyEmailNotifierRequest setConfigName(String configName);

    ModifyEmailNotifierRequest setDescription(String description);

    ModifyEmailNotifierRequest setDestinations(String destinations);

    /**
     * Takes the EventType domain type rather than a String.
     */
    ModifyEmailNotifierRequest setEventType(EventType eventType);

    ModifyEmailNotifierRequest setFormattingTemplate(String formattingTemplate);

    /**
     * The job id is a String while the job step id below is a boxed Long.
     */
    ModifyEmailNotifierRequest setJobId(String jobId);

    ModifyEmailNotifierRequest setJobStepId(Long jobStepId);

    ModifyEmailNotifierRequest setNewName(String newName);

    ModifyEmailNotifierRequest setNotifierName(String notifierName);

    ModifyEmailNotifierRequest setProcedureName(String procedureName);

    ModifyEmailNotifierRequest setProjectName(String projectName);

    ModifyEmailNotifierRequest setStateDefinitionName(String stateDefinitionName);

    ModifyEmailNotifierRequest setStateName(String stateName);

    ModifyEmailNotifierRequest setStepName(String stepName);

    ModifyEmailNotifierRequest setWorkflowDefinitionName(String workflowDefinitionName);

    ModifyEmailNotifierRequest setWorkflowName(String workflowName);

}
