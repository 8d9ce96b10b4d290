/*
 * Builds a setProperty request for the Commander client and delivers its result as a Property.
 * Callers chain the setters, and each setter stores one named parameter through the inherited
 * setParameter and returns the same request, so this class imposes no order among them. When the
 * response arrives, handleResponse picks a property out of it and passes that property to the
 * callback held by the base class.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.requests.SetPropertyRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.PropertyCallback;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class SetPropertyRequestImpl extends AbstractCommanderRequest<Property, PropertyCallback> implements SetPropertyRequest {
    /**
     * Package-private, so instances are created inside this package; the base class receives the
     * fixed name setProperty.
     */
    SetPropertyRequestImpl() {
        super("setProperty");
    }

    /**
     * The callback gets the response's property, or null when the response has none.
     */
    public void handleResponse(@NotNull CommanderObject response) {
        // The response's property element, which the object keeps under the property's name.
        Iterator<Property> property = response.getCustomProperties().values().iterator();
        // An empty map makes hasNext false and the callback gets null, which the @Nullable
        // parameter of BaseCallback allows; with several entries only the first in the map's
        // iteration order is delivered and the rest are dropped.
        m_callback.handleResponse(property.hasNext() ? property.next() : null);
    }

    /**
     * Every setter passes its argument unchanged under a key spelled like the setter's own
     * property, so renaming a key string here changes what the request carries; this class checks
     * neither for null nor for combinations of keys.
     */
    public SetPropertyRequest setArtifactName(String artifactName) {
        setParameter("artifactName", artifactName);
        return this;
    }

    public SetPropertyRequest setArtifactVersionName(String artifactVersionName) {
        setParameter("artifactVersionName", artifactVersionName);
        return this;
    }

    public SetPropertyRequest setConfigName(String configName) {
        setParameter("configName", configName);
        return this;
    }

    public SetPropertyRequest setCredentialName(String credentialName) {
        setParameter("credentialName", credentialName);
        return this;
    }

    public SetPropertyRequest setDescription(String description) {
        setParameter("description", description);
        return this;
    }

    /**
     * Boolean rather than boolean, so a caller can pass null here; what happens to a null value is
     * decided by setParameter in the base class.
     */
    public SetPropertyRequest setExpandable(Boolean expandable) {
        setParameter("expandable", expandable);
        return this;
    }

    public SetPropertyRequest setExtendedContextSearch(Boolean extendedContextSearch) {
        setParameter("extendedContextSearch", extendedContextSearch);
        return this;
    }

    public SetPropertyRequest setGroupName(String groupName) {
        setParameter("groupName", groupName);
        return this;
    }

    public SetPropertyRequest setJobId(String jobId) {
        setParameter("jobId", jobId);
        return this;
    }

    /**
     * The two numeric ids take Long while setJobId takes a String; these parameter types must
     * match what SetPropertyRequest declares, or the class stops implementing the interface.
     */
    public SetPropertyRequest setJobStepId(Long jobStepId) {
        setParameter("jobStepId", jobStepId);
        return this;
    }

    public SetPropertyRequest setNotifierName(String notifierName) {
        setParameter("notifierName", notifierName);
        return this;
    }

    public SetPropertyRequest setObjectId(String objectId) {
        setParameter("objectId", objectId);
        return this;
    }

    public SetPropertyRequest setPluginName(String pluginName) {
        setParameter("pluginName", pluginName);
        return this;
    }

    public SetPropertyRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName);
        return this;
    }

    public SetPropertyRequest setProjectName(String projectName) {
        setParameter("projectName", projectName);
        return this;
    }

    public SetPropertyRequest setPropertyName(String propertyName) {
        setParameter("propertyName", propertyName);
        return this;
    }

    /**
     * Same Long handling as setJobStepId, with null allowed by the wrapper type.
     */
    public SetPropertyRequest setPropertySheetId(Long propertySheetId) {
        setParameter("propertySheetId", propertySheetId);
        return this;
    }

    public SetPropertyRequest setRepositoryName(String repositoryName) {
        setParameter("repositoryName", repositoryName);
        return this;
    }

    public SetPropertyRequest setResourceName(String resourceName) {
        setParameter("resourceName", resourceName);
        return this;
    }

    public SetPropertyRequest setResourcePoolName(String resourcePoolName) {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }

    public SetPropertyRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName);
        return this;
    }

    public SetPropertyRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName);
        return this;
    }

    public SetPropertyRequest setStateName(String stateName) {
        setParameter("stateName", stateName);
        return this;
    }

    public SetPropertyRequest setStepName(String stepName) {
        setParameter("stepName", stepName);
        return this;
    }

    public SetPropertyRequest setTransitionDefinitionName(String transitionDefinitionName) {
        setParameter("transitionDefinitionName", transitionDefinitionName);
        return this;
    }

    public SetPropertyRequest setTransitionName(String transitionName) {
        setParameter("transitionName", transitionName);
        return this;
    }

    public SetPropertyRequest setUserName(String userName) {
        setParameter("userName", userName);
        return this;
    }

    /**
     * The value is sent as a String, so a caller holding a number or flag converts it before
     * setting it.
     */
    public SetPropertyRequest setValue(String value) {
        setParameter("value", value);
        return this;
    }

    public SetPropertyRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName);
        return this;
    }

    public SetPropertyRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName);
        return this;
    }

    /**
     * Like every setter, this returns this typed as SetPropertyRequest, so a chain such as
     * setProjectName(p).setPropertyName(n).setValue(v) keeps filling one request object.
     */
    public SetPropertyRequest setWorkspaceName(String workspaceName) {
        setParameter("workspaceName", workspaceName);
        return this;
    }
}
