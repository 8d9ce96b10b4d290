/*
 * Request typed to PropertyCallback; a property name, new name, value and description sit beside a
 * long set of owner names, from projects, procedures and steps to artifacts, resources, users and
 * workspaces, and ids for objects, jobs and property sheets. Every setter returns this interface,
 * so any mix of them can be chained in one call sequence.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.PropertyType;
import com.ralvibex.commander.client.responses.PropertyCallback;

public interface ModifyPropertyRequest extends CommanderRequest<PropertyCallback> {

    ModifyPropertyRequest setArtifactName(String artifactName);

    ModifyPropertyRequest setArtifactVersionName(String artifactVersionName);

    ModifyPropertyRequest setConfigName(String configName);

    ModifyPropertyRequest setCredentialName(String credentialName);

    ModifyPropertyRequest setDescription(String description);

    /**
     * Boxed Boolean, so null is accepted as well as true or false.
     */
    ModifyPropertyRequest setExpandable(Boolean expandable);

    ModifyPropertyRequest setGroupName(String groupName);

    /**
     * The job id is a String, whereas the job step id and property sheet id below are boxed Longs.
     */
    ModifyPropertyRequest setJobId(String jobId);

    ModifyPropertyRequest setJobStepId(Long jobStepId);

    ModifyPropertyRequest setNewName(String newName);

    ModifyPropertyRequest setNotifierName(String notifierName);

    /**
     * The object id is a String, unlike the Long property sheet id.
     */
    ModifyPropertyRequest setObjectId(String objectId);

    ModifyPropertyRequest setPluginName(String pluginName);

    ModifyPropertyRequest setProcedureName(String procedureName);

    ModifyPropertyRequest setProjectName(String projectName);

    ModifyPropertyRequest setPropertyName(String propertyName);

    ModifyPropertyRequest setPropertySheetId(Long propertySheetId);

    /**
     * Takes the PropertyType domain type rather than a String.
     */
    ModifyPropertyRequest setPropertyType(PropertyType propertyType);

    ModifyPropertyRequest setRepositoryName(String repositoryName);

    ModifyPropertyRequest setResourceName(String resourceName);

    ModifyPropertyRequest setResourcePoolName(String resourcePoolName);

    ModifyPropertyRequest setScheduleName(String scheduleName);

    ModifyPropertyRequest setStateDefinitionName(String stateDefinitionName);

    ModifyPropertyRequest setStateName(String stateName);

    ModifyPropertyRequest setStepName(String stepName);

    ModifyPropertyRequest setSystemObjectName(String systemObjectName);

    ModifyPropertyRequest setTransitionDefinitionName(String transitionDefinitionName);

    ModifyPropertyRequest setTransitionName(String transitionName);

    ModifyPropertyRequest setUserName(String userName);

    ModifyPropertyRequest setValue(String value);

    ModifyPropertyRequest setWorkflowDefinitionName(String workflowDefinitionName);

    ModifyPropertyRequest setWorkflowName(String workflowName);

    ModifyPropertyRequest setWorkspaceName(String workspaceName);

}
