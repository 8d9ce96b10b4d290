/*
 * Builds the "modifyFormalParameter" command. Each setter records one parameter under a key equal
 * to its own argument name and returns this so calls can chain. String fields are stored as text,
 * while required and expansionDeferred go in as Boolean objects. When the reply contains a
 * "formalParameter" child it is wrapped in a FormalParameterImpl; otherwise the callback receives
 * null, so callers must handle that case.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.impl.FormalParameterImpl;
import com.ralvibex.commander.client.requests.ModifyFormalParameterRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.FormalParameterCallback;

import org.jetbrains.annotations.NotNull;

class ModifyFormalParameterRequestImpl extends AbstractCommanderRequest<FormalParameter, FormalParameterCallback> implements ModifyFormalParameterRequest {
    ModifyFormalParameterRequestImpl() {
        super("modifyFormalParameter");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The child is fetched again for the wrap rather than kept in a local variable; with no
        // child the callback gets null instead of an exception.
        if (response.getChild("formalParameter") != null) {
            m_callback.handleResponse(new FormalParameterImpl(response.getChild("formalParameter")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyFormalParameterRequest setDefaultValue(String defaultValue) {
        // The default is passed as text whatever setType says; nothing here ties it to the
        // declared type.
        setParameter("defaultValue", defaultValue) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setDescription(String description) {
        setParameter("description", description) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setExpansionDeferred(Boolean expansionDeferred) {
        // A Boolean object; null is forwarded rather than treated as false.
        setParameter("expansionDeferred", expansionDeferred) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setFormalParameterName(String formalParameterName) {
        // Names the existing formal parameter; setNewName carries the rename.
        setParameter("formalParameterName", formalParameterName) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setNewName(String newName) {
        setParameter("newName", newName) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setProjectName(String projectName) {
        setParameter("projectName", projectName) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setRequired(Boolean required) {
        // Like expansionDeferred, sent as a Boolean object, and null is not turned into false
        // here.
        setParameter("required", required) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setType(String type) {
        // The type is free text here, not an enum, so this class enforces no set of allowed
        // values.
        setParameter("type", type) ;
        return this;
    }

    @Override
    public ModifyFormalParameterRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName) ;
        return this;
    }
}
