/*
 * Assembles a "createEmailNotifier" command from chained setters and hands the reply to an
 * EmailNotifierCallback as an EmailNotifier. Each setter stores one keyed value through
 * setParameter and returns this. handleResponse runs once the reply arrives and reads the
 * inherited m_callback, so the callback has to be set by then.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailNotifier;
import com.ralvibex.commander.client.domain.EventType;
import com.ralvibex.commander.client.domain.impl.EmailNotifierImpl;
import com.ralvibex.commander.client.requests.CreateEmailNotifierRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailNotifierCallback;

import org.jetbrains.annotations.NotNull;

class CreateEmailNotifierRequestImpl extends AbstractCommanderRequest<EmailNotifier, EmailNotifierCallback> implements CreateEmailNotifierRequest {
    CreateEmailNotifierRequestImpl() {
        // Fixes the command name for the base class; parameters are added only through the
        // setters.
        super("createEmailNotifier");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // Wraps the "emailNotifier" child in EmailNotifierImpl; when the reply has no such child
        // the callback still fires with null, so callers must handle a null notifier.
        if (response.getChild("emailNotifier") != null) {
            m_callback.handleResponse(new EmailNotifierImpl(response.getChild("emailNotifier")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateEmailNotifierRequest setCondition(String value) {
        setParameter("condition", value);
        return this;
    }

    public CreateEmailNotifierRequest setConfigName(String value) {
        setParameter("configName", value);
        return this;
    }

    public CreateEmailNotifierRequest setDescription(String value) {
        setParameter("description", value);
        return this;
    }

    public CreateEmailNotifierRequest setDestinations(String value) {
        setParameter("destinations", value);
        return this;
    }

    /**
     * Sends the enum constant's declared name, so a constant named X goes out as the string "X";
     * unlike the String setters, a null argument throws NullPointerException here before anything
     * is stored.
     */
    public CreateEmailNotifierRequest setEventType(EventType value) {
        setParameter("eventType", value.name());
        return this;
    }

    public CreateEmailNotifierRequest setFormattingTemplate(String value) {
        setParameter("formattingTemplate", value);
        return this;
    }

    public CreateEmailNotifierRequest setJobId(String value) {
        setParameter("jobId", value);
        return this;
    }

    /**
     * The step id is a Long while jobId is a String; both go to setParameter unchanged, nulls
     * included.
     */
    public CreateEmailNotifierRequest setJobStepId(Long value) {
        setParameter("jobStepId", value);
        return this;
    }

    public CreateEmailNotifierRequest setNotifierName(String value) {
        setParameter("notifierName", value);
        return this;
    }

    public CreateEmailNotifierRequest setProcedureName(String value) {
        setParameter("procedureName", value);
        return this;
    }

    public CreateEmailNotifierRequest setProjectName(String value) {
        setParameter("projectName", value);
        return this;
    }

    public CreateEmailNotifierRequest setStateDefinitionName(String value) {
        setParameter("stateDefinitionName", value);
        return this;
    }

    public CreateEmailNotifierRequest setStateName(String value) {
        setParameter("stateName", value);
        return this;
    }

    public CreateEmailNotifierRequest setStepName(String value) {
        setParameter("stepName", value);
        return this;
    }

    public CreateEmailNotifierRequest setWorkflowDefinitionName(String value) {
        setParameter("workflowDefinitionName", value);
        return this;
    }

    public CreateEmailNotifierRequest setWorkflowName(String value) {
        setParameter("workflowName", value);
        return this;
    }

}
