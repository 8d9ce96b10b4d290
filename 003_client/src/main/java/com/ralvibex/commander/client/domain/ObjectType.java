/*
 * Camel-case constants naming object kinds such as project, procedure, jobStep and workflow;
 * name() returns each constant exactly as spelled.
 */
package com.ralvibex.commander.client.domain;

public enum ObjectType {
    artifactVersion, artifact, credential, emailConfig, formalParameter, gateway, job, jobStep, logEntry, plugin, procedure, procedureStep, project, repository, resource, resourcePool, schedule, state, stateDefinition, transitionDefinition, transition, workflow, workflowAction, workflowDefinition, workspace, zone
}
