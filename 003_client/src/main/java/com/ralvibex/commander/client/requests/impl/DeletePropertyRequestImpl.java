/*
 * Builds a deleteProperty call for the Commander client. The constructor fixes the operation name
 * in the inherited request base. Each setter hands one named argument to the inherited
 * setParameter and returns the same object, so calls can be chained. The setters cover many owner
 * kinds a property can sit under, such as projects, procedures, steps, jobs, resources, workflows
 * and users, plus a property sheet id and the property name itself. When the reply arrives,
 * handleResponse passes the returned CommanderObject straight to the callback held by the base
 * class.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.DeletePropertyRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Package-private, so code outside this package reaches it only through the DeletePropertyRequest
 * interface. The generic arguments tie the reply type to CommanderObject and the callback type to
 * CommanderObjectCallback.
 */
class DeletePropertyRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback> implements DeletePropertyRequest {

    /**
     * Only the operation name "deleteProperty" is set here, so every argument of the call comes
     * from the setters below.
     */
    DeletePropertyRequestImpl() {
        super("deleteProperty");
    }

    @Override
    public void handleResponse(@NotNull final CommanderObject response) {
        // No checking or transformation happens here. The reply goes unchanged to m_callback, the
        // callback field inherited from AbstractCommanderRequest, so that field must already be
        // set by the time a reply is handled.
        m_callback.handleResponse(response);
    }

    @Override
    public DeletePropertyRequest setArtifactName(String artifactName) {
        // Every setter in this class follows the same pattern. The key string given to
        // setParameter is the argument name, and returning this lets a caller write
        // setProjectName(...).setPropertyName(...) in one chain.
        setParameter("artifactName", artifactName);
        return this;
    }

    @Override
    public DeletePropertyRequest setArtifactVersionName(String artifactVersionName) {
        setParameter("artifactVersionName", artifactVersionName);
        return this;
    }

    @Override
    public DeletePropertyRequest setConfigName(String configName) {
        setParameter("configName", configName);
        return this;
    }

    @Override
    public DeletePropertyRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    @Override
    public DeletePropertyRequest setExtendedContextSearch(Boolean extendedContextSearch) {
        // The boxed Boolean is passed to setParameter exactly as the caller gave it, null
        // included, rather than being forced to true or false.
        setParameter("extendedContextSearch", extendedContextSearch);
        return this;
    }

    @Override
    public DeletePropertyRequest setGroupName(String groupName) {
        setParameter("groupName", groupName);
        return this;
    }

    @Override
    public DeletePropertyRequest setJobId(String jobId) {
        setParameter("jobId", jobId);
        return this;
    }

    @Override
    public DeletePropertyRequest setJobStepId(Long jobStepId) {
        // Unlike jobId, which is a String, jobStepId is a Long, and it keeps that type when handed
        // to setParameter.
        setParameter("jobStepId", jobStepId);
        return this;
    }

    @Override
    public DeletePropertyRequest setNotifierName(String notifierName) {
        setParameter("notifierName", notifierName);
        return this;
    }

    @Override
    public DeletePropertyRequest setObjectId(String objectId) {
        setParameter("objectId", objectId);
        return this;
    }

    @Override
    public DeletePropertyRequest setPluginName(String pluginName) {
        setParameter("pluginName", pluginName);
        return this;
    }

    @Override
    public DeletePropertyRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    @Override
    public DeletePropertyRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    @Override
    public DeletePropertyRequest setPropertyName(String propertyName) {
        // The property name is a separate parameter from the owner-selecting setters around it, so
        // one request can carry both the property and the object that holds it.
        setParameter("propertyName", propertyName);
        return this;
    }

    @Override
    public DeletePropertyRequest setPropertySheetId(Long propertySheetId) {
        // One of the two Long-typed setters here. The id goes to setParameter as a Long, not
        // converted to text.
        setParameter("propertySheetId", propertySheetId);
        return this;
    }

    @Override
    public DeletePropertyRequest setRepositoryName(String repositoryName) {
        setParameter("repositoryName", repositoryName);
        return this;
    }

    @Override
    public DeletePropertyRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }

    @Override
    public DeletePropertyRequest setResourcePoolName(String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }

    @Override
    public DeletePropertyRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    @Override
    public DeletePropertyRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    @Override
    public DeletePropertyRequest setStateName(String stateName) {
        setParameter("stateName", stateName);
        return this;
    }

    @Override
    public DeletePropertyRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return this;
    }

    @Override
    public DeletePropertyRequest setSystemObjectName(String systemObjectName) {
        setParameter("systemObjectName", systemObjectName);
        return this;
    }

    @Override
    public DeletePropertyRequest setTransitionDefinitionName(String transitionDefinitionName) {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    @Override
    public DeletePropertyRequest setTransitionName(String transitionName) {
        setParameter("transitionName", transitionName);
        return this;
    }

    @Override
    public DeletePropertyRequest setUserName(String userName) {
        setParameter("userName", userName);
        return this;
    }

    @Override
    public DeletePropertyRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    @Override
    public DeletePropertyRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }

    @Override
    public DeletePropertyRequest setWorkspaceName(String workspaceName) {
        // This is the last setter. Like the others it returns this, so any further setter can
        // follow it in the same chain.
        setParameter("workspaceName", workspaceName);
        return this;
    }
}
