/*
 * Prepares a "createFormalParameter" command: chained setters record each value with setParameter
 * under its own key and return this. Later, handleResponse converts the reply's "formalParameter"
 * child into a FormalParameterImpl for the FormalParameterCallback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.impl.FormalParameterImpl;
import com.ralvibex.commander.client.requests.CreateFormalParameterRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FormalParameterCallback;

import org.jetbrains.annotations.NotNull;

class CreateFormalParameterRequestImpl extends AbstractCommanderRequest<FormalParameter, FormalParameterCallback> implements CreateFormalParameterRequest {
    CreateFormalParameterRequestImpl() {
        super("createFormalParameter");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // A missing "formalParameter" child gives the callback null, not an error; the child is
        // fetched once for the test and again for the wrapper.
        if (response.getChild("formalParameter") != null) {
            m_callback.handleResponse(new FormalParameterImpl(response.getChild("formalParameter")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateFormalParameterRequest setDefaultValue(String value) {
        setParameter("defaultValue", value);
        return this;
    }

    public CreateFormalParameterRequest setDescription(String value) {
        setParameter("description", value);
        return this;
    }

    /**
     * Boolean flags are boxed, so callers can pass null; the value goes to setParameter as given,
     * with no conversion to text here.
     */
    public CreateFormalParameterRequest setExpansionDeferred(Boolean value) {
        setParameter("expansionDeferred", value);
        return this;
    }

    public CreateFormalParameterRequest setFormalParameterName(String value) {
        setParameter("formalParameterName", value);
        return this;
    }

    public CreateFormalParameterRequest setProcedureName(String value) {
        setParameter("procedureName", value);
        return this;
    }

    public CreateFormalParameterRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    /**
     * Handled like expansionDeferred: the Boolean passes through untouched under the "required"
     * key.
     */
    public CreateFormalParameterRequest setRequired(Boolean value) {
        setParameter("required", value);
        return this;
    }

    public CreateFormalParameterRequest setStateDefinitionName(String value) {
        setParameter("stateDefinitionName", value);
        return this;
    }

    /**
     * setType takes a plain String rather than an enum, so there is no name() conversion and no
     * null dereference here.
     */
    public CreateFormalParameterRequest setType(String value) {
        setParameter("type", value);
        return this;
    }

    public CreateFormalParameterRequest setWorkflowDefinitionName(String value) {
        setParameter("workflowDefinitionName", value);
        return this;
    }

}
