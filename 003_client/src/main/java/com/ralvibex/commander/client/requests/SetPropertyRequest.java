package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.PropertyCallback;

/**
 * Sets the value of a property in the property sheet of the specified object. The object name
 * depends on the kind of object selected for the property. Only one of the object name parameters
 * can be specified with a setProperty call.
 */
public interface SetPropertyRequest extends CommanderRequest<PropertyCallback> {

    /**
     * (Optional) Name of the artifact to use as the reference point of the property.
     */
    public SetPropertyRequest setArtifactName(String artifactName);

    /**
     * (Optional) Name of the artifact version to use as the reference point of the property.
     */
    public SetPropertyRequest setArtifactVersionName(String artifactVersionName);

    /**
     * (Optional) Name of a configuration to use as the reference point of the property.
     */
    public SetPropertyRequest setConfigName(String configName);

    /**
     * (Optional) If specified, the credential of this name is created or updated with the value
     * of the new property. The property must be created or updated at the same path as the
     * credential, as identified by the projectName, procedureName, stepName, or resourceName
     * parameters.
     */
    public SetPropertyRequest setCredentialName(String credentialName);

    /**
     * (Optional) Description of the property.
     */
    public SetPropertyRequest setDescription(String description);

    /**
     * (Optional) If this parameter is present, then the value of the property can contain
     * property references that will be expanded.
     * Note: ElectricFlow might expand property references that are not valid.
     * To prevent expansion errors, use single quotation marks (such as 'value') around all
     * rexpr and lexpr references for a property so that ElectricFlow does not attempt to expand
     * the property.
     */
    public SetPropertyRequest setExpandable(Boolean expandable);

    /**
     * (Optional) See description for getProperty.
     */
    public SetPropertyRequest setExtendedContextSearch(Boolean extendedContextSearch);

    /**
     * (Optional) Name of the group to use as the reference point of the property.
     */
    public SetPropertyRequest setGroupName(String groupName);

    /**
     * (Optional) ID of the job to use as the reference point of the property.
     */
    public SetPropertyRequest setJobId(String jobId);

    /**
     * (Optional) ID of a specific step in the provided job.
     */
    public SetPropertyRequest setJobStepId(Long jobStepId);

    /**
     * (Optional) Name of the notifier to use as the reference point of the property.
     */
    public SetPropertyRequest setNotifierName(String notifierName);

    /**
     * (Optional) ID of the object to use as the reference point of the property. Can be any object
     * type. For example, the ID of a procedure.
     * Note: If you provide the ID of a job or job step, first use the getObjectReferences method
     * to retrieve an object reference, and then use getObjectIdFromObjectReference if necessary
     * to obtain a particular ID for use as the objectId parameter. The format of an object reference
     * is <object type>id> and the returned value for objectId must be parsed before it can
     * be used correctly as the objectId parameter.
     * The getObjectReferences method can also be used to obtain the object references of an
     * object type, and a specific object of interest (such as a job) can be chosen to use as the
     * intermediate using the getObjectFromObjectReference method.
     */
    public SetPropertyRequest setObjectId(String objectId);

    /**
     * (Optional) Name of the plugin to use as the reference point of the property.
     */
    public SetPropertyRequest setPluginName(String pluginName);

    /**
     * (Optional) Fully qualified name of the procedure to use as the reference point of the property.
     */
    public SetPropertyRequest setProcedureName(String procedureName);

    /**
     * (Optional) Name of the project to use as the reference point of the property.
     */
    public SetPropertyRequest setProjectName(String projectName);

    /**
     * (Required) Name of the property to be created or updated.
     */
    public SetPropertyRequest setPropertyName(String propertyName);

    /**
     * (Optional) ID of the property sheet to use as the reference point of the property.
     */
    public SetPropertyRequest setPropertySheetId(Long propertySheetId);

    /**
     * (Optional) Name of the repository to use as the reference point of the property.
     */
    public SetPropertyRequest setRepositoryName(String repositoryName);

    /**
     * (Optional) Name of the resource to use as the reference point of the property.
     */
    public SetPropertyRequest setResourceName(String resourceName);

    /**
     * (Optional) Name of the resource pool to use as the reference point of the property.
     */
    public SetPropertyRequest setResourcePoolName(String resourcePoolName);

    /**
     * (Optional) Name of the schedule to use as the reference point of the property.
     */
    public SetPropertyRequest setScheduleName(String scheduleName);

    /**
     * (Optional) If present, overrides stateDefinitionName from the value provided in projectName,
     * workflowName, or propertyName (if provided in a fully qualified path).
     */
    public SetPropertyRequest setStateDefinitionName(String stateDefinitionName);

    /**
     * (Optional) If present, overrides stateName from the value provided in projectName,
     * workflowName, transitionName, or propertyName (if provided in a fully qualified path).
     */
    public SetPropertyRequest setStateName(String stateName);

    /**
     * (Optional) If present, overrides stepName from the value provided in projectName or procedureName,
     * or propertyName (if provided in a fully qualified path).
     */
    public SetPropertyRequest setStepName(String stepName);

    /**
     * (Optional) If present, overrides transitionDefinitionName from the value provided in projectName,
     * workflowName, or propertyName (if provided in a fully qualified path).
     */
    public SetPropertyRequest setTransitionDefinitionName(String transitionDefinitionName);

    /**
     * (Optional) If present, overrides transitionName from the value provided in projectName,
     * workflowName, or propertyName (if provided in a fully qualified path).
     */
    public SetPropertyRequest setTransitionName(String transitionName);

    /**
     * (Optional) Name of the user to use as the reference point of the property.
     */
    public SetPropertyRequest setUserName(String userName);

    /**
     * (Required) New value of the property.
     */
    public SetPropertyRequest setValue(String value);

    /**
     * (Optional) If present, overrides workflowDefinitionName from the value provided in projectName,
     * workflowName, or propertyName (if provided in a fully qualified path).
     */
    public SetPropertyRequest setWorkflowDefinitionName(String workflowDefinitionName);

    /**
     * (Optional) If present, overrides workflowName from the value provided in projectName,
     * workflowName, or propertyName (if provided in a fully qualified path).
     */
    public SetPropertyRequest setWorkflowName(String workflowName);

    /**
     * (Optional) Name of the workspace to use as the reference point of the property.
     */
    public SetPropertyRequest setWorkspaceName(String workspaceName);
}
