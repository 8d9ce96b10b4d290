/*
 * Builds an "expandString" request and hands the whole reply to the caller's callback without
 * unwrapping it. Each setter records one named parameter through the inherited setParameter and
 * returns this, so calls can be chained before the request is sent. The setters only gather
 * values. None of them checks or combines them, so which context keys make sense together is not
 * decided in this class. Of all the setters, only setJobStepId and setPropertySheetId take a
 * numeric Long; the rest take Strings.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.ExpandStringRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

/**
 * IMPLEMENTATION DETAIL. Full name: com::ralvibex::commander::client::requests::impl::ExpandStringRequestImpl.
 */
class ExpandStringRequestImpl
        extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements ExpandStringRequest {
    /**
     * Package-private, so instances are created only from inside this package. The fixed string
     * passed to super is the operation name this request invokes.
     */
    ExpandStringRequestImpl(
    ) {
        super("expandString");
    }

    /**
     * Unlike the get requests beside it, this one extracts and wraps no child element. The
     * complete response object goes to m_callback unchanged, and the caller reads the expanded
     * result from it.
     */
    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        m_callback.handleResponse(response);
    }

    /**
     * Every setter below has the same shape. It stores the value under a key equal to the method
     * name without "set", with the first letter lowered, then returns this. That allows a chain
     * such as setProjectName(p).setValue(s).
     */
    @Override
    public ExpandStringRequest setArtifactName(String value) {
        setParameter("artifactName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setArtifactVersionName(String value) {
        setParameter("artifactVersionName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setConfigName(String value) {
        setParameter("configName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setCredentialName(String value) {
        setParameter("credentialName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setGroupName(String value) {
        setParameter("groupName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setJobId(String value) {
        setParameter("jobId", value);
        return this;
    }

    /**
     * This setter takes a boxed Long rather than a String as setJobId does, so a number object
     * reaches setParameter here.
     */
    @Override
    public ExpandStringRequest setJobStepId(Long value) {
        setParameter("jobStepId", value);
        return this;
    }

    @Override
    public ExpandStringRequest setNotifierName(String value) {
        setParameter("notifierName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setObjectId(String value) {
        setParameter("objectId", value);
        return this;
    }

    @Override
    public ExpandStringRequest setPluginName(String value) {
        setParameter("pluginName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setProcedureName(String value) {
        setParameter("procedureName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    /**
     * Like setJobStepId, this passes a Long rather than a String to setParameter.
     */
    @Override
    public ExpandStringRequest setPropertySheetId(Long value) {
        setParameter("propertySheetId", value);
        return this;
    }

    @Override
    public ExpandStringRequest setRepositoryName(String value) {
        setParameter("repositoryName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setResourceName(String value) {
        setParameter("resourceName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setResourcePoolName(String value) {
        setParameter("resourcePoolName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setScheduleName(String value) {
        setParameter("scheduleName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setStateDefinitionName(String value) {
        setParameter("stateDefinitionName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setStateName(String value) {
        setParameter("stateName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setStepName(String value) {
        setParameter("stepName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setSystemObjectName(String value) {
        setParameter("systemObjectName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setTransitionDefinitionName(String value) {
        setParameter("transitionDefinitionName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setTransitionName(String value) {
        setParameter("transitionName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setUserName(String value) {
        setParameter("userName", value);
        return this;
    }

    /**
     * Stored under the plain key "value". It is the one parameter here whose name does not refer
     * to an object name or id.
     */
    @Override
    public ExpandStringRequest setValue(String value) {
        setParameter("value", value);
        return this;
    }

    @Override
    public ExpandStringRequest setWorkflowDefinitionName(String value) {
        setParameter("workflowDefinitionName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setWorkflowName(String value) {
        setParameter("workflowName", value);
        return this;
    }

    @Override
    public ExpandStringRequest setWorkspaceName(String value) {
        setParameter("workspaceName", value);
        return this;
    }
}
