package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.PropertyCallback;

/**
 * GetProperty request.
 */
public interface GetPropertyRequest extends CommanderRequest<PropertyCallback>{
    /**
     * Name of the Artifact that is the base of the search. Only used if offset = 'artifact'.
     * @param name Artifact name
     * @return this
     */
    GetPropertyRequest setArtifactName(String name);
    
    /**
     * Name of an artifact version.
     * Note: An artifact name and an artifact version name cannot both be specified.
     * @param name Artifact version name
     * @return this
     */
    GetPropertyRequest setArtifactVersionName(String name);
    
    /**
     * Name of a CloudBees provisioning configuration that is the base of the search. Only used if offset = 'configuration'.
     * @param name Configuration name
     * @return this
     */
    GetPropertyRequest setConfigName(String name);
    
    /**
     * Name of a Credential that is the base of the search. Only used if offset = 'credential'.
     * @param name Credential name
     * @return this
     */
    GetPropertyRequest setCredentialName(String name);
    
    /**
     * When reading properties of type: reference:..., the referenced value will be returned, if accessible.
     * @param flag Optional. Defaults to true.
     * @return this
     */
    GetPropertyRequest setExpand(Boolean flag);
    
    /**
     * Extends the context-based search using the system's workspace, provisioning, or artifact search order.
     * @param flag Optional. Defaults to true.
     *             Set to true to extend search as described above; false to restrict the search to the base object.
     * @return this
     */
    GetPropertyRequest setExtendedContextSearch(Boolean flag);
    
    /**
     * Name of a group that is the base of the search. Only used if offset = 'group'.
     * @param name Group name
     * @return this
     */
    GetPropertyRequest setGroupName(String name);
    
    /**
     * Fully qualified name of the base job to start the search. Only used if offset = 'job'.
     * In the case of On-the-fly procedures, this will be the scratch project.
     * @param name Job name
     * @return this
     */
    GetPropertyRequest setJobId(String name);
    
    /**
     * ID of the job step that is used to determine the base of the search. Only used if offset = 'step' or 'jobStep'.
     * @param id Job step ID
     * @return this
     */
    GetPropertyRequest setJobStepId(Long id);
    
    /**
     * Name of a notifier.
     * @param name Notifier name
     * @return this
     */
    GetPropertyRequest setNotifierName(String name);
    
    /**
     * Object ID of any object type.
     * @param id object ID
     * @return this
     */
    GetPropertyRequest setObjectId(String id);
    
    /**
     * Name of a plugin that is the base of the search. Only used if offset = 'plugin'.
     * @param name Plugin name
     * @return this
     */
    GetPropertyRequest setPluginName(String name);
    
    /**
     * name of a procedure that is the base of the search. Only used if offset = 'procedure'.
     * @param name Procedure name
     * @return this
     */
    GetPropertyRequest setProcedureName(String name);
    
    /**
     * Name of a project that is the base of the search. Used to determine the base of the search. Only used if offset = 'project'.
     * @param name Project name
     * @return this
     */
    GetPropertyRequest setProjectName(String name);
    
    /**
     * Full name of a property. Must be prefixed with the "/" or "property:/"of the object at which to start the search.
     * Note that in the case of a job workflow this prefix will include the randomly generated name of the subprocedure
     * invoked by a step in the workflow.
     * @param name Property name
     * @return this
     */
    GetPropertyRequest setPropertyName(String name);
    
    /**
     * ID of a propertySheet.
     * @param propertySheetId Property sheet ID
     * @return this
     */
    GetPropertyRequest setPropertySheetId(Long propertySheetId);
    
    /**
     * Name of a repository that is the base of the search. Only used if offset = 'repository'.
     * @param name Repository name
     * @return this
     */
    GetPropertyRequest setRepositoryName(String name);
    
    /**
     * Name of a resource that is the base of the search. Used to determine the base of the search. Only used if offset = 'resource'.
     * @param name Resource name
     * @return this
     */
    GetPropertyRequest setResourceName(String name);
    
    /**
     * Name of a resource pool that is the base of the search. Used to determine the base of the search. Only used if offset = 'resourcePool'.
     * @param name Resource Pool name
     * @return this
     */
    GetPropertyRequest setResourcePoolName(String name);
    
    /**
     * Name of a schedule that is the base of the search. Used to determine the base of the search. Only used if offset = 'schedule'.
     * @param name Schedule name
     * @return this
     */
    GetPropertyRequest setScheduleName(String name);
    
    /**
     * Name of a stateDefinition.
     * @param name State definition name
     * @return this
     */
    GetPropertyRequest setStateDefinitionName(String name);
    
    /**
     * Name of a state that is the base of the search. Only used if offset = 'state'.
     * @param name State name
     * @return this
     */
    GetPropertyRequest setStateName(String name);
    
    /**
     * Name of the step that is used to determine the base of the search. Only used if offset = 'step'.
     * Note that when the current running step for a job is specified, it must be flattened out if the state invoked a subworkflow.
     * @param name Step name
     * @return this
     */
    GetPropertyRequest setStepName(String name);
    
    /**
     * Name of a system object.
     * @param name System object name
     * @return this
     */
    GetPropertyRequest setSystemObjectName(String name);
    
    /**
     * Name of a transitionDefinition.
     * @param name Transition definition name
     * @return this
     */
    GetPropertyRequest setTransitionDefinitionName(String name);
    
    /**
     * Name of a transition that is the base of the search. Used to determine the base of the search. Only used if offset = 'transition'.
     * @param name Transition name
     * @return this
     */
    GetPropertyRequest setTransitionName(String name);
    
    /**
     * Name of a user that is the base of the search. Used to locate non-CloudBees Commander authorization property sheets.
     * @param name User name
     * @return this
     */
    GetPropertyRequest setUserName(String name);
    
    /**
     * Name of a workflowDefinition.
     * @param name Workflow definition name
     * @return this
     */
    GetPropertyRequest setWorkflowDefinitionName(String name);
    
    /**
     * Name of a workflow that is the base of the search. Used to determine the base of the search. Only used if offset = 'workflow'.
     * @param name Workflow name.
     * @return this
     */
    GetPropertyRequest setWorkflowName(String name);
    
    /**
     * Name of a workspace that is used to determine the base of the search. Used to locate non-CloudBees Commander authorization property sheets.
     * @param name Workspace name
     * @return this
     */
    GetPropertyRequest setWorkspaceName(String name);
}
