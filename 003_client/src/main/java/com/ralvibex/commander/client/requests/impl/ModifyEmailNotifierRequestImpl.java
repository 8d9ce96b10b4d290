/*
 * Builds the "modifyEmailNotifier" command. It has setters for notifier and config names, for
 * message content, for an event type, and for locators such as project, procedure, step, workflow,
 * state, job and job step. Each setter stores one parameter and returns this, and none checks that
 * the given locators agree with each other. The reply's "emailNotifier" child, when present,
 * becomes an EmailNotifierImpl for the callback, and null is passed when it is missing.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailNotifier;
import com.ralvibex.commander.client.domain.EventType;
import com.ralvibex.commander.client.domain.impl.EmailNotifierImpl;
import com.ralvibex.commander.client.requests.ModifyEmailNotifierRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailNotifierCallback;

import org.jetbrains.annotations.NotNull;

class ModifyEmailNotifierRequestImpl extends AbstractCommanderRequest<EmailNotifier, EmailNotifierCallback> implements ModifyEmailNotifierRequest {
    ModifyEmailNotifierRequestImpl() {
        super("modifyEmailNotifier");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The child is fetched twice, once to test and once to wrap; its absence gives the
        // callback null rather than an exception.
        if (response.getChild("emailNotifier") != null) {
            m_callback.handleResponse(new EmailNotifierImpl(response.getChild("emailNotifier")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyEmailNotifierRequest setCondition(String condition) {
        // The condition text is forwarded without any parsing or validation here.
        setParameter("condition", condition) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setConfigName(String configName) {
        setParameter("configName", configName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setDescription(String description) {
        setParameter("description", description) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setDestinations(String destinations) {
        setParameter("destinations", destinations) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setEventType(EventType eventType) {
        // Sent as the enum constant's name(), so the text matches the Java constant exactly; a
        // null event type throws NullPointerException before anything is stored.
        setParameter("eventType", eventType.name()) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setFormattingTemplate(String formattingTemplate) {
        setParameter("formattingTemplate", formattingTemplate) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setJobId(String jobId) {
        // jobId is a String while jobStepId below is a Long, so the two ids reach setParameter as
        // different types.
        setParameter("jobId", jobId) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setJobStepId(Long jobStepId) {
        // The Long object is passed as is; null is not rejected here.
        setParameter("jobStepId", jobStepId) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setNewName(String newName) {
        setParameter("newName", newName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setNotifierName(String notifierName) {
        // Identifies the notifier to change; setNewName carries its new name.
        setParameter("notifierName", notifierName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setProcedureName(String procedureName) {
        setParameter("procedureName", procedureName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setProjectName(String projectName) {
        setParameter("projectName", projectName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setStateDefinitionName(String stateDefinitionName) {
        setParameter("stateDefinitionName", stateDefinitionName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setStateName(String stateName) {
        setParameter("stateName", stateName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setStepName(String stepName) {
        setParameter("stepName", stepName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setWorkflowDefinitionName(String workflowDefinitionName) {
        setParameter("workflowDefinitionName", workflowDefinitionName) ;
        return this;
    }

    @Override
    public ModifyEmailNotifierRequest setWorkflowName(String workflowName) {
        setParameter("workflowName", workflowName) ;
        return this;
    }
}
