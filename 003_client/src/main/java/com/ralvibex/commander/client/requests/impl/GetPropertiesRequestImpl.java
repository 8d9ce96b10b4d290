/*
 * Builds the getProperties request and wraps the entire reply in a PropertySheet for the callback.
 * Each chained setter passes its one argument to setParameter under a key spelled exactly like the
 * setter's parameter. It then returns this same object as GetPropertiesRequest, so setters can be
 * called in any order and combined. String, Boolean and Long arguments are passed as given, with
 * no checks in this class.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.domain.impl.PropertySheetImpl;
import com.ralvibex.commander.client.requests.GetPropertiesRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.PropertySheetCallback;

import org.jetbrains.annotations.NotNull;

class GetPropertiesRequestImpl extends AbstractCommanderRequest<PropertySheet, PropertySheetCallback>
        implements GetPropertiesRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetPropertiesRequestImpl()
    {
        super ("getProperties");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        // Unlike the single-object requests, no child is picked out: the whole response goes to
        // PropertySheetImpl.
        m_callback.handleResponse(new PropertySheetImpl(response));
    }

    @Override
    public GetPropertiesRequest setArtifactName(String artifactName) {
        setParameter("artifactName", artifactName);
        // The cast always succeeds because the class implements GetPropertiesRequest; it only
        // fixes the static return type.
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setArtifactVersionName(String artifactVersionName) {
        setParameter("artifactVersionName", artifactVersionName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setConfigName(String configName) {
        setParameter("configName", configName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setExpand(Boolean expand) {
        // Boolean rather than boolean, so a caller can pass null as well as true or false; what
        // setParameter does with null is left to it.
        setParameter("expand", expand);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setGroupName(String groupName) {
        setParameter("groupName", groupName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setJobId(String jobId) {
        // The job is given as a String here, while the job step below is a Long.
        setParameter("jobId", jobId);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setJobStepId(Long jobStepId) {
        // Boxed Long, like propertySheetId below, so null can be passed as well as a number.
        setParameter("jobStepId", jobStepId);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setNotifierName(String notifierName) {
        setParameter("notifierName", notifierName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setObjectId(String objectId) {
        // Takes the object id as a String, under the same key name GetObjectsRequestImpl uses with
        // addParameter for its ids.
        setParameter("objectId", objectId);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setPath(String path) {
        // The path is passed through unchanged; no parsing or validation happens in this class.
        setParameter("path", path);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setPluginName(String pluginName) {
        setParameter("pluginName", pluginName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setProjectName(String projectName) {
        // The same "projectName" key is used by the getProject, getProcedure and getProcedures
        // requests.
        setParameter("projectName", projectName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setPropertySheetId(Long propertySheetId) {
        // Numeric sheet id, passed as a Long like jobStepId.
        setParameter("propertySheetId", propertySheetId);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setRecurse(Boolean recurse) {
        // Boolean like expand, so null can be given as well as true or false.
        setParameter("recurse", recurse);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setRepositoryName(String repositoryName) {
        setParameter("repositoryName", repositoryName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setResourcePoolName(String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setStateName(String stateName) {
        setParameter("stateName", stateName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setSystemObjectName(String systemObjectName) {
        // The system object is named by a String, like every other name setter here.
        setParameter("systemObjectName", systemObjectName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setTransitionDefinitionName(String transitionDefinitionName) {
        // Transition and state names each have a definition variant with its own key; both keys
        // can be set on one request because the setters are independent.
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setTransitionName(String transitionName) {
        setParameter("transitionName", transitionName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setUserName(String userName) {
        setParameter("userName", userName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return (GetPropertiesRequest) this;
    }

    @Override
    public GetPropertiesRequest setWorkspaceName(String workspaceName) {
        // A second call to the same setter passes the same key again; whether the later value
        // replaces the earlier one is up to setParameter.
        setParameter("workspaceName", workspaceName);
        return (GetPropertiesRequest) this;
    }
}
