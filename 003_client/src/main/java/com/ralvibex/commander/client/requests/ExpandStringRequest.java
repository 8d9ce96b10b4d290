/*
 * Declares chainable setters for a string-expansion request answered through
 * CommanderObjectCallback. The value to expand is the only setter marked required. The optional
 * setters take the same object names and ids as DeletePropertyRequest, leaving out only its
 * extended context search flag. As there, the job step and property sheet ids are Long and every
 * other value is a String.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface ExpandStringRequest extends CommanderRequest<CommanderObjectCallback>  {
    //Required
    ExpandStringRequest setValue(String value);

    //Optional
    ExpandStringRequest setArtifactName(String artifactName); //variable="/artifacts"

    ExpandStringRequest setArtifactVersionName(String artifactVersionName); //variable="/artifacts/$[/session/restApiArtifacts]/files"

    ExpandStringRequest setConfigName(String configName); //variable="/notifiers/restApiEmailConfigs"

    ExpandStringRequest setCredentialName(String credentialName); //variable="/projects/$[/session/restApiProjects]/credentials"

    ExpandStringRequest setGroupName(String groupName); //variable="/groups"

    ExpandStringRequest setJobId(String jobId); //variable="/jobs"

    /**
     * Long rather than long, so the id can stay null. Its note marks it as a positive integer, so
     * zero and negative values fall outside the stated range.
     */
    ExpandStringRequest setJobStepId(Long jobStepId); //type="xs:positiveInteger" variable="/jobSteps"

    ExpandStringRequest setNotifierName(String notifierName); //variable="/props/emailNotifiers/$[/session/restApiNotifiers]"

    /**
     * The object id stays a String, unlike the two Long ids in this interface, so no numeric form
     * is imposed on it.
     */
    ExpandStringRequest setObjectId(String objectId);

    ExpandStringRequest setPluginName(String pluginName); //variable="/plugins"

    ExpandStringRequest setProcedureName(String procedureName);

    ExpandStringRequest setProjectName(String projectName);

    /**
     * Like the job step id, a boxed Long noted as a positive integer, so null is accepted and only
     * values above zero fit the stated type.
     */
    ExpandStringRequest setPropertySheetId(Long propertySheetId); //type="xs:positiveInteger" variable="/propertySheets"

    ExpandStringRequest setRepositoryName(String repositoryName); //variable="/repositories"

    ExpandStringRequest setResourceName(String resourceName);

    ExpandStringRequest setResourcePoolName(String resourcePoolName); //variable="/resourcePools"

    ExpandStringRequest setScheduleName(String scheduleName);

    ExpandStringRequest setStateDefinitionName(String stateDefinitionName);

    ExpandStringRequest setStateName(String stateName);

    ExpandStringRequest setStepName(String stepName);

    ExpandStringRequest setSystemObjectName(String systemObjectName); //variable="/rootPropertySheet"

    ExpandStringRequest setTransitionDefinitionName(String transitionDefinitionName);

    ExpandStringRequest setTransitionName(String transitionName);

    ExpandStringRequest setUserName(String userName); //variable="/users"

    ExpandStringRequest setWorkflowDefinitionName(String workflowDefinitionName);

    ExpandStringRequest setWorkflowName(String workflowName); //variable="/jobs"

    ExpandStringRequest setWorkspaceName(String workspaceName);

}
