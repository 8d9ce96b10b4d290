/*
 * Declares an access-check request answered through AccessPrivilegesCallback. Each setter supplies
 * one identifying name or id, mostly as a String, and returns CheckAccessRequest so calls can
 * chain. The interface itself does not fix which combinations of these values a caller must
 * supply.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.AccessPrivilegesCallback;

public interface CheckAccessRequest extends CommanderRequest<AccessPrivilegesCallback> {
	CheckAccessRequest setArtifactName(String artifactName);
	CheckAccessRequest setArtifactVersionName(String artifactVersionName);
	CheckAccessRequest setConfigName(String configName);
	CheckAccessRequest setCredentialName(String credentialName);
	CheckAccessRequest setGroupName(String groupName);
	CheckAccessRequest setJobId(String jobId);
	/**
	 * The job step id is a Long, unlike the String job id above, so a null can be passed.
	 */
	CheckAccessRequest setJobStepId(Long jobStepId);
	CheckAccessRequest setNotifierName(String notifierName);
	CheckAccessRequest setObjectId(String objectId);
	CheckAccessRequest setPluginName(String pluginName);
	CheckAccessRequest setProcedureName(String procedureName);
	CheckAccessRequest setProjectName(String projectName);
	/**
	 * The property sheet id is also a Long rather than a String.
	 */
	CheckAccessRequest setPropertySheetId(Long propertySheetId);
	CheckAccessRequest setRepositoryName(String repositoryName);
	CheckAccessRequest setResourceName(String resourceName);
	CheckAccessRequest setResourcePoolName(String resourcePoolName);
	CheckAccessRequest setScheduleName(String scheduleName);
	CheckAccessRequest setStateDefinitionName(String stateDefinitionName);
	CheckAccessRequest setStateName(String stateName);
	CheckAccessRequest setStepName(String stepName);
	CheckAccessRequest setSystemObjectName(String systemObjectName);
	CheckAccessRequest setTransitionDefinitionName(String transitionDefinitionName);
	CheckAccessRequest setTransitionName(String transitionName);
	CheckAccessRequest setUserName(String userName);
	CheckAccessRequest setWorkflowDefinitionName(String workflowDefinitionName);
	CheckAccessRequest setWorkflowName(String workflowName);
	CheckAccessRequest setWorkspaceName(String workspaceName);
}
