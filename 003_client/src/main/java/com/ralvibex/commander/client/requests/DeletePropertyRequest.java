/*
 * Declares chainable setters for deleting a named property, answered through
 * CommanderObjectCallback. Only the property name is marked required. The optional setters take
 * names or ids of other objects, from artifacts, credentials, groups and jobs through plugins,
 * resources, schedules, steps, users, workflows and workspaces. They also include an object id, a
 * property sheet id and a system object name. Numeric ids take Long and the rest take String.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeletePropertyRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeletePropertyRequest setPropertyName(String propertyName);

    //Optional
    DeletePropertyRequest setArtifactName(String artifactName); //variable="/artifacts" isImportant="1"

    DeletePropertyRequest setArtifactVersionName(String artifactVersionName); //variable="/artifacts/$[/session/restApiArtifacts]/files" isImportant="1"

    DeletePropertyRequest setConfigName(String configName); //variable="/notifiers/restApiEmailConfigs" isImportant="1"

    DeletePropertyRequest setCredentialName(String credentialName); //variable="/projects/$[/session/restApiProjects]/credentials" isImportant="1"

    /**
     * The only Boolean setter in this interface; because the type is boxed, null can be passed as
     * well as true or false.
     */
    DeletePropertyRequest setExtendedContextSearch(Boolean extendedContextSearch); //type="xs:boolean"

    DeletePropertyRequest setGroupName(String groupName); //variable="/groups" isImportant="1"

    DeletePropertyRequest setJobId(String jobId); //variable="/jobs" isImportant="1"

    /**
     * Long rather than long, so the id can be left null. Its note marks it as a positive integer,
     * so zero and negative values fall outside the stated range.
     */
    DeletePropertyRequest setJobStepId(Long jobStepId); //type="xs:positiveInteger" variable="/jobSteps" isImportant="1"

    DeletePropertyRequest setNotifierName(String notifierName); //variable="/props/emailNotifiers/$[/session/restApiNotifiers]"

    /**
     * The object id is a plain String, unlike the Long job step and property sheet ids, so no
     * numeric form is imposed on it.
     */
    DeletePropertyRequest setObjectId(String objectId);

    DeletePropertyRequest setPluginName(String pluginName); //variable="/plugins"

    DeletePropertyRequest setProcedureName(String procedureName); //variable="/session/restApiProcedures"

    DeletePropertyRequest setProjectName(String projectName);

    /**
     * Like the job step id, this is a boxed Long noted as a positive integer, so null is accepted
     * and only values above zero fit the stated type.
     */
    DeletePropertyRequest setPropertySheetId(Long propertySheetId); //type="xs:positiveInteger" variable="/propertySheets"

    DeletePropertyRequest setRepositoryName(String repositoryName); //variable="/repositories" isImportant="1"

    DeletePropertyRequest setResourceName(String resourceName); //variable="/session/restApiResources" isImportant="1"

    DeletePropertyRequest setResourcePoolName(String resourcePoolName); //variable="/resourcePools" isImportant="1"

    DeletePropertyRequest setScheduleName(String scheduleName); //variable="/schedules"

    DeletePropertyRequest setStateDefinitionName(String stateDefinitionName); //variable="/projects/$[/session/restApiProjects]/workflowDefs/$[/session/restApiWorkflowDefinitions]/stateDefinitions" isImportant="1"

    DeletePropertyRequest setStateName(String stateName);//variable="/jobs/$[/session/restApiJobs]/workflows" isImportant="1"

    DeletePropertyRequest setStepName(String stepName); //variable="/projects/$[/session/restApiProjects]/procedures/$[/session/restApiProcedures]/steps" isImportant="1"

    DeletePropertyRequest setSystemObjectName(String systemObjectName); //variable="/rootPropertySheet" isImportant="1"

    DeletePropertyRequest setTransitionDefinitionName(String transitionDefinitionName); //variable="/projects/$[/session/restApiProjects]/workflowDefs/$[/session/restApiWorkflowDefinitions]/$[/session/restApiStateDefinitions]/transitionDefinitions" isImportant="1"

    DeletePropertyRequest setTransitionName(String transitionName); //variable="/jobs/$[/session/restApiJobs]/workflows/$[/session/restApiWorkflows]/$[/session/restApiStates]/transitions" isImportant="1"

    DeletePropertyRequest setUserName(String userName); //variable="/users" isImportant="1"

    DeletePropertyRequest setWorkflowDefinitionName(String workflowDefinitionName); //variable="/session/restApiWorkflowDefinitions" isImportant="1"

    DeletePropertyRequest setWorkflowName(String workflowName); //variable="/jobs" isImportant="1"

    DeletePropertyRequest setWorkspaceName(String workspaceName); //variable="/workspace" isImportant="1"

}
