/*
 * Builds the getProperty request and hands the callback a single Property taken from the reply's
 * custom properties, or null if the reply has none. Each chained setter passes one argument to
 * setParameter under a key spelled like the setter's parameter. It returns this same object as
 * GetPropertyRequest, so setters can be combined in any order. The setters mirror those of
 * GetPropertiesRequestImpl, without setPath and setRecurse but with setPropertyName and
 * setExtendedContextSearch added.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.requests.GetPropertyRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.PropertyCallback;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class GetPropertyRequestImpl extends AbstractCommanderRequest<Property, PropertyCallback>
        implements GetPropertyRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetPropertyRequestImpl()
    {
        // The package-private constructor means only this package creates the request; the
        // superclass gets the literal "getProperty".
        super ("getProperty");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        // The response's property element, which the object keeps under the property's name.
        Iterator<Property> property = response.getCustomProperties().values().iterator();
        // Only the first value the map's iterator yields is passed on. An empty map gives null. If
        // the map held two entries, the second would be dropped, and which one counts as first
        // depends on the map's ordering.
        m_callback.handleResponse(property.hasNext() ? property.next() : null);
    }

    @Override
    public GetPropertyRequest setArtifactName(String artifactName) {
        setParameter("artifactName", artifactName);
        // The cast always succeeds since the class implements GetPropertyRequest; it only sets the
        // static return type so chaining keeps this interface.
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setArtifactVersionName(String artifactVersionName) {
        setParameter("artifactVersionName", artifactVersionName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setConfigName(String configName) {
        setParameter("configName", configName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setExpand(Boolean expand) {
        // Boolean, so expand can be given as true, false or null.
        setParameter("expand", expand);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setExtendedContextSearch(Boolean extendedContextSearch) {
        // Boxed Boolean, so null is accepted as well as true or false; the value goes on
        // unchanged.
        setParameter ("extendedContextSearch", extendedContextSearch);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setGroupName(String groupName) {
        setParameter("groupName", groupName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setJobId(String jobId) {
        // The job is a String id while the job step is a Long, matching the getProperties setters.
        setParameter("jobId", jobId);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setJobStepId(Long jobStepId) {
        // Boxed Long, so null can be passed as well as a number.
        setParameter("jobStepId", jobStepId);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setNotifierName(String notifierName) {
        setParameter("notifierName", notifierName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setObjectId(String objectId) {
        // The object id is a String here, as in getProperties.
        setParameter("objectId", objectId);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setPluginName(String pluginName) {
        setParameter("pluginName", pluginName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setProjectName(String projectName) {
        // Uses the same "projectName" key as the project, procedure and properties requests.
        setParameter("projectName", projectName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setPropertyName(String propertyName) {
        // Sets the "propertyName" key, for which getProperties has no setter.
        setParameter("propertyName", propertyName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setPropertySheetId(Long propertySheetId) {
        // Long like jobStepId, so null is accepted too.
        setParameter("propertySheetId", propertySheetId);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setRepositoryName(String repositoryName) {
        setParameter("repositoryName", repositoryName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setResourcePoolName(String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setStateName(String stateName) {
        setParameter("stateName", stateName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return (GetPropertyRequest) this;
    }

    /**
     * Like every name setter here, the system object name is a plain String with no checks.
     */
    @Override
    public GetPropertyRequest setSystemObjectName(String systemObjectName) {
        setParameter("systemObjectName", systemObjectName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setTransitionDefinitionName(String transitionDefinitionName) {
        // Definition and non-definition names go under separate keys, so both can be set on one
        // request.
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setTransitionName(String transitionName) {
        setParameter("transitionName", transitionName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setUserName(String userName) {
        setParameter("userName", userName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return (GetPropertyRequest) this;
    }

    @Override
    public GetPropertyRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        // Calling the same setter twice passes the key twice; whether the later value wins is
        // decided in setParameter.
        return (GetPropertyRequest) this;
    }
}
