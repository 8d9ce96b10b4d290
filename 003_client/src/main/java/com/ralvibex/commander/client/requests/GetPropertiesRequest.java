package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.PropertySheetCallback;

/**
 * GetProperties request.
 */
public interface GetPropertiesRequest extends CommanderRequest<PropertySheetCallback>{
    /**
     * Name of the Artifact that is the base of the search. Only used if offset = 'artifact'.
     * @param name Artifact name
     * @return this
     */
    GetPropertiesRequest setArtifactName(String name);
    
    /**
     * Name of an artifact version.
     * Note: an artifact name and an artifact version name cannot both be specified.
     * @param name Artifact version name
     * @return this
     */
    GetPropertiesRequest setArtifactVersionName(String name);
    
    /**
     * Name of a CloudBees provisioning configuration that is the base of the search. Only used if offset = 'configuration'.
     * @param name Configuration name
     * @return this
     */
    GetPropertiesRequest setConfigName(String name);
    
    /**
     * Name of a Credential that is the base of the search. Only used if offset = 'credential'.
     * @param name Credential name
     * @return this
     */
    GetPropertiesRequest setCredentialName(String name);
    
    /**
     * Expands the results to include all descendants.
     * @param flag Optional. If true, expands the results to include all descendants. Default is true.
     * @return this
     */
    GetPropertiesRequest setExpand(Boolean flag);
    
    /**
     * Name of a Group that is the base of the search. Only used if offset = 'group'.
     * @param name Group name
     * @return this
     */
    GetPropertiesRequest setGroupName(String name);
    
    /**
     *  ID of a Job that is the base of the search. Only used if offset = 'job'.
     *  In the case of On-the-fly procedures, this will be the scratch project.
     * @param jobId Job ID
     * @return this
     */
    GetPropertiesRequest setJobId(String jobId);
    
    /**
     * ID of the job step that is the base of the search. Only used if offset = 'step' or 'jobStep'.
     * @param id Job step ID
     * @return this
     */
    GetPropertiesRequest setJobStepId(Long id);
    
    /**
     * Name of a notifier.
     * @param name notifier name
     * @return this
     */
    GetPropertiesRequest setNotifierName(String name);
    
    /**
     * Object ID of any object type.
     * @param id Object ID
     * @return this
     */
    GetPropertiesRequest setObjectId(String id);
    
    /**
     * Path to the object from root.
     * @param path Path to the object
     * @return this
     */
    GetPropertiesRequest setPath(String path);
    
    /**
     * Name of a plugin that is the base of the search. Only used if offset = 'plugin'.
     * @param pluginName Plugin name
     * @return this
     */
    GetPropertiesRequest setPluginName(String pluginName);
    
    /**
     * Name of a procedure that is the base of the search. Only used if offset = 'procedure'.
     * @param name Procedure name
     * @return this
     */
    GetPropertiesRequest setProcedureName(String name);
    
    /**
     * Name of a project that is the base of the search. Only used if offset = 'project'.
     * @param name Project name.
     * @return this
     */
    GetPropertiesRequest setProjectName(String name);
    
    /**
     * ID of a propertySheet.
     * @param id Property sheet ID
     * @return this
     */
    GetPropertiesRequest setPropertySheetId(Long id);
    
    /**
     * Determines if sub-objects below the specified object should be returned.
     * If false, only content at the same level as the object is returned,
     * otherwise the entire object hierarchy is returned.
     * @param recurse Set to true to recurse down the hierarchy.
     * @return this
     */
    GetPropertiesRequest setRecurse(Boolean recurse);
    
    /**
     * Name of a repository that is the base of the search. Only used if offset = 'repository'.
     * @param repositoryName Repository name
     * @return this
     */
    GetPropertiesRequest setRepositoryName(String repositoryName);
    
    /**
     * Name of a resource that is the base of the search. Only used if offset = 'resource'.
     * @param resourceName Resource name
     * @return this
     */
    GetPropertiesRequest setResourceName(String resourceName);
    
    /**
     * Name of a resource pool that is the base of the search. Only used if offset = 'resourcePool'.
     * @param name Resource Pool name.
     * @return this
     */
    GetPropertiesRequest setResourcePoolName(String name);
    
    /**
     * Name of a schedule that is the base of the search. Only used if offset = 'schedule'.
     * @param name Schedule name.
     * @return this
     */
    GetPropertiesRequest setScheduleName(String name);
    
    /**
     * Name of a stateDefinition.
     * @param name State definition name.
     * @return this
     */
    GetPropertiesRequest setStateDefinitionName(String name);
    
    /**
     * Name of a state that is the base of the search. Only used if offset = 'state'.
     * @param name State name.
     * @return this
     */
    GetPropertiesRequest setStateName(String name);
    
    /**
     * Name of the step that is the base of the search. Only used if offset = 'step'.
     * @param name Step name.
     * @return this
     */
    GetPropertiesRequest setStepName(String name);
    
    /**
     * Name of a system object.
     * @param systemObjectName System object name.
     * @return this
     */
    GetPropertiesRequest setSystemObjectName(String systemObjectName);
    
    /**
     * Name of a transitionDefinition.
     * @param name Transition definition name.
     * @return this
     */
    GetPropertiesRequest setTransitionDefinitionName(String name);
    
    /**
     * Name of a transition that is the base of the search. Only used if offset = 'transition'.
     * @param name Transition name.
     * @return this
     */
    GetPropertiesRequest setTransitionName(String name);
    
    /**
     * Name of a User that is the base of the search. Only used if offset = 'user'.
     * @param name User name
     * @return this
     */
    GetPropertiesRequest setUserName(String name);
    
    /**
     * Name of a workflowDefinition.
     * @param name Workflow definition name
     * @return this
     */
    GetPropertiesRequest setWorkflowDefinitionName(String name);
    
    /**
     * Name of a workflow that is the base of the search. Only used if offset = 'workflow'.
     * @param name Workflow name
     * @return this
     */
    GetPropertiesRequest setWorkflowName(String name);
    
    /**
     * Name of a workspace that is the base of the search. Only used if offset = 'workspace'.
     * @param name Workspace name
     * @return this
     */
    GetPropertiesRequest setWorkspaceName(String name);
}
