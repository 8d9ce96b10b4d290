/*
 * Builds a "createProperty" command that can address a property through many different name keys
 * and hands the result to a PropertyCallback. Unlike the other create requests, handleResponse
 * does not look up a named child and wrap it. Instead it reads the reply's custom-property map and
 * passes the first value, already a Property, straight to the callback. Each setter stores one key
 * through setParameter and returns this; setPropertyType converts its enum with name().
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertyType;
import com.ralvibex.commander.client.requests.CreatePropertyRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.PropertyCallback;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

class CreatePropertyRequestImpl extends AbstractCommanderRequest<Property, PropertyCallback> implements CreatePropertyRequest {
    CreatePropertyRequestImpl() {
        // Fixes the command name "createProperty" for the base class.
        super("createProperty");
    }

    /**
     * The callback gets the response's property, or null when the response has none.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The response's property element, which the object keeps under the property's name.
        Iterator<Property> property = response.getCustomProperties().values().iterator();
        // With several entries the callback sees only the first in the map's iteration order and
        // the rest are dropped; an empty map gives null.
        m_callback.handleResponse(property.hasNext() ? property.next() : null);
    }

    public CreatePropertyRequest setArtifactName(String value) {
        setParameter("artifactName", value);
        return this;
    }

    public CreatePropertyRequest setArtifactVersionName(String value) {
        setParameter("artifactVersionName", value);
        return this;
    }

    public CreatePropertyRequest setConfigName(String value) {
        setParameter("configName", value);
        return this;
    }

    public CreatePropertyRequest setCredentialName(String value) {
        setParameter("credentialName", value);
        return this;
    }

    public CreatePropertyRequest setDescription(String value) {
        setParameter("description", value);
        return this;
    }

    /**
     * The Boolean is passed through boxed, so null is forwarded to setParameter instead of
     * defaulting to false.
     */
    public CreatePropertyRequest setExpandable(Boolean value) {
        setParameter("expandable", value);
        return this;
    }

    public CreatePropertyRequest setGroupName(String value) {
        setParameter("groupName", value);
        return this;
    }

    public CreatePropertyRequest setJobId(String value) {
        setParameter("jobId", value);
        return this;
    }

    /**
     * jobStepId and propertySheetId are Long values while jobId and objectId are strings; all are
     * forwarded unchanged.
     */
    public CreatePropertyRequest setJobStepId(Long value) {
        setParameter("jobStepId", value);
        return this;
    }

    public CreatePropertyRequest setNotifierName(String value) {
        setParameter("notifierName", value);
        return this;
    }

    /**
     * The object id is a free-form string passed straight to setParameter; nothing here checks it
     * against the name-based keys set by the other setters.
     */
    public CreatePropertyRequest setObjectId(String value) {
        setParameter("objectId", value);
        return this;
    }

    public CreatePropertyRequest setPluginName(String value) {
        setParameter("pluginName", value);
        return this;
    }

    public CreatePropertyRequest setProcedureName(String value) {
        setParameter("procedureName", value);
        return this;
    }

    public CreatePropertyRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    public CreatePropertyRequest setPropertyName(String value) {
        setParameter("propertyName", value);
        return this;
    }

    public CreatePropertyRequest setPropertySheetId(Long value) {
        setParameter("propertySheetId", value);
        return this;
    }

    /**
     * The enum's declared name is sent, so a constant named X becomes "X"; a null argument throws
     * NullPointerException from name() before setParameter runs.
     */
    public CreatePropertyRequest setPropertyType(PropertyType value) {
        setParameter("propertyType", value.name());
        return this;
    }

    public CreatePropertyRequest setRepositoryName(String value) {
        setParameter("repositoryName", value);
        return this;
    }

    public CreatePropertyRequest setResourceName(String value) {
        setParameter("resourceName", value);
        return this;
    }

    public CreatePropertyRequest setResourcePoolName(String value) {
        setParameter("resourcePoolName", value);
        return this;
    }

    public CreatePropertyRequest setScheduleName(String value) {
        setParameter("scheduleName", value);
        return this;
    }

    public CreatePropertyRequest setStateDefinitionName(String value) {
        setParameter("stateDefinitionName", value);
        return this;
    }

    public CreatePropertyRequest setStateName(String value) {
        setParameter("stateName", value);
        return this;
    }

    public CreatePropertyRequest setStepName(String value) {
        setParameter("stepName", value);
        return this;
    }

    public CreatePropertyRequest setSystemObjectName(String value) {
        setParameter("systemObjectName", value);
        return this;
    }

    public CreatePropertyRequest setTransitionDefinitionName(String value) {
        setParameter("transitionDefinitionName", value);
        return this;
    }

    public CreatePropertyRequest setTransitionName(String value) {
        setParameter("transitionName", value);
        return this;
    }

    public CreatePropertyRequest setUserName(String value) {
        setParameter("userName", value);
        return this;
    }

    /**
     * The property's value is sent as a String exactly as given; nothing here expands or escapes
     * the text, and setExpandable is a separate Boolean key.
     */
    public CreatePropertyRequest setValue(String value) {
        setParameter("value", value);
        return this;
    }

    public CreatePropertyRequest setWorkflowDefinitionName(String value) {
        setParameter("workflowDefinitionName", value);
        return this;
    }

    public CreatePropertyRequest setWorkflowName(String value) {
        setParameter("workflowName", value);
        return this;
    }

    public CreatePropertyRequest setWorkspaceName(String value) {
        setParameter("workspaceName", value);
        return this;
    }

}
