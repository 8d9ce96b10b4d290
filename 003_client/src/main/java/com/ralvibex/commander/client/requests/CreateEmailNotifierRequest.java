/*
 * Declares a request that creates an email notifier, answered through EmailNotifierCallback.
 * Besides the notifier name, condition, destinations, formatting template and config name, it
 * takes project, procedure, step, job, state and workflow names. The event type uses the EventType
 * domain type and the job step id is a Long; all other values are Strings.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.EventType;
import com.ralvibex.commander.client.responses.EmailNotifierCallback;

public interface CreateEmailNotifierRequest extends CommanderRequest<EmailNotifierCallback> {
	CreateEmailNotifierRequest setCondition(String condition);
	CreateEmailNotifierRequest setConfigName(String configName);
	CreateEmailNotifierRequest setDescription(String description);
	CreateEmailNotifierRequest setDestinations(String destinations);
	CreateEmailNotifierRequest setEventType(EventType eventType);
	CreateEmailNotifierRequest setFormattingTemplate(String formattingTemplate);
	CreateEmailNotifierRequest setJobId(String jobId);
	CreateEmailNotifierRequest setJobStepId(Long jobStepId);
	CreateEmailNotifierRequest setNotifierName(String notifierName);
	CreateEmailNotifierRequest setProcedureName(String procedureName);
	CreateEmailNotifierRequest setProjectName(String projectName);
	CreateEmailNotifierRequest setStateDefinitionName(String stateDefinitionName);
	CreateEmailNotifierRequest setStateName(String stateName);
	CreateEmailNotifierRequest setStepName(String stepName);
	CreateEmailNotifierRequest setWorkflowDefinitionName(String workflowDefinitionName);
	CreateEmailNotifierRequest setWorkflowName(String workflowName);
}
