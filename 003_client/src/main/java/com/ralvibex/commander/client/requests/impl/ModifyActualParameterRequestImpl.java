/*
 * Builds the "modifyActualParameter" command. Each setter stores one named parameter, keyed by a
 * string equal to its own argument name, and returns this so calls chain. The container names
 * (project, procedure, step, schedule, state definition, transition definition, workflow
 * definition) are each optional as far as this class goes, and nothing here checks that a sensible
 * combination was set. When the reply has an "actualParameter" child, it becomes an
 * ActualParameterImpl for the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.impl.ActualParameterImpl;
import com.ralvibex.commander.client.requests.ModifyActualParameterRequest;
import com.ralvibex.commander.client.responses.ActualParameterCallback;
import com.ralvibex.commander.client.responses.CommanderObject;

import org.jetbrains.annotations.NotNull;

class ModifyActualParameterRequestImpl extends AbstractCommanderRequest<ActualParameter, ActualParameterCallback> implements ModifyActualParameterRequest {
    ModifyActualParameterRequestImpl() {
        super("modifyActualParameter");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // getChild is called twice, once for the test and once for the wrap; a reply without the
        // child gives the callback null instead of throwing.
        if (response.getChild("actualParameter") != null) {
            m_callback.handleResponse(new ActualParameterImpl(response.getChild("actualParameter")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyActualParameterRequest setActualParameterName(String actualParameterName) {
        // Identifies which existing parameter to change, while setNewName carries the replacement
        // name.
        setParameter("actualParameterName", actualParameterName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setNewName(String newName) {
        setParameter("newName", newName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setProjectName(String projectName) {
        setParameter("projectName", projectName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setScheduleName(String scheduleName) {
        setParameter("scheduleName", scheduleName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setStepName(String stepName) {
        setParameter("stepName", stepName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setTransitionDefinitionName(String transitionDefinitionName) {
        setParameter("transitionDefinitionName", transitionDefinitionName) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setValue(String value) {
        // The value is passed through as text with no trimming or null check here.
        setParameter("value", value) ;
        return this;
    }

    @Override
    public ModifyActualParameterRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName) ;
        return this;
    }
}
