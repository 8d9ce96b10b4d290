/*
 * Declares a request that creates a property, answered through PropertyCallback. Apart from the
 * property's own name, value, description, type and expandable flag, it offers one setter per kind
 * of named object, from project and procedure to workflow, workspace and artifact version. It also
 * takes a raw object id and a property sheet id. Each setter returns CreatePropertyRequest so
 * calls chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.PropertyType;
import com.ralvibex.commander.client.responses.PropertyCallback;

public interface CreatePropertyRequest extends CommanderRequest<PropertyCallback> {
	CreatePropertyRequest setArtifactName(String artifactName);
	CreatePropertyRequest setArtifactVersionName(String artifactVersionName);
	CreatePropertyRequest setConfigName(String configName);
	CreatePropertyRequest setCredentialName(String credentialName);
	CreatePropertyRequest setDescription(String description);
	/**
	 * Expandable is a Boolean rather than a primitive, so a null can be passed.
	 */
	CreatePropertyRequest setExpandable(Boolean expandable);
	CreatePropertyRequest setGroupName(String groupName);
	CreatePropertyRequest setJobId(String jobId);
	/**
	 * The job step and property sheet ids are Longs, while the job id and object id are Strings.
	 */
	CreatePropertyRequest setJobStepId(Long jobStepId);
	CreatePropertyRequest setNotifierName(String notifierName);
	CreatePropertyRequest setObjectId(String objectId);
	CreatePropertyRequest setPluginName(String pluginName);
	CreatePropertyRequest setProcedureName(String procedureName);
	CreatePropertyRequest setProjectName(String projectName);
	CreatePropertyRequest setPropertyName(String propertyName);
	CreatePropertyRequest setPropertySheetId(Long propertySheetId);
	/**
	 * The property type uses the PropertyType domain type rather than a String.
	 */
	CreatePropertyRequest setPropertyType(PropertyType propertyType);
	CreatePropertyRequest setRepositoryName(String repositoryName);
	CreatePropertyRequest setResourceName(String resourceName);
	CreatePropertyRequest setResourcePoolName(String resourcePoolName);
	CreatePropertyRequest setScheduleName(String scheduleName);
	CreatePropertyRequest setStateDefinitionName(String stateDefinitionName);
	CreatePropertyRequest setStateName(String stateName);
	CreatePropertyRequest setStepName(String stepName);
	CreatePropertyRequest setSystemObjectName(String systemObjectName);
	CreatePropertyRequest setTransitionDefinitionName(String transitionDefinitionName);
	CreatePropertyRequest setTransitionName(String transitionName);
	CreatePropertyRequest setUserName(String userName);
	CreatePropertyRequest setValue(String value);
	CreatePropertyRequest setWorkflowDefinitionName(String workflowDefinitionName);
	CreatePropertyRequest setWorkflowName(String workflowName);
	CreatePropertyRequest setWorkspaceName(String workspaceName);
}
