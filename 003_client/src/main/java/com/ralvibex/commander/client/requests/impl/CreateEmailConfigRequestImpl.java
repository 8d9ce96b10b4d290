/*
 * Builds a "createEmailConfig" command by storing named parameters through chained setters, then
 * turns the server reply into an EmailConfiguration for the caller's callback. Each setter
 * forwards its value to the inherited setParameter under a fixed key and returns this, so calls
 * can be chained. handleResponse runs later with the reply and is the only place in this class
 * that calls the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.impl.EmailConfigurationImpl;
import com.ralvibex.commander.client.requests.CreateEmailConfigRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailConfigurationCallback;

import org.jetbrains.annotations.NotNull;

class CreateEmailConfigRequestImpl extends AbstractCommanderRequest<EmailConfiguration, EmailConfigurationCallback> implements CreateEmailConfigRequest {
    CreateEmailConfigRequestImpl() {
        // The constant passed to the base constructor names the command; the setters below only
        // add parameters to it.
        super("createEmailConfig");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // The "emailConfig" child is looked up twice, once to test and once to wrap, and a reply
        // without it reaches the callback as null rather than as an exception.
        if (response.getChild("emailConfig") != null) {
            m_callback.handleResponse(new EmailConfigurationImpl(response.getChild("emailConfig")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateEmailConfigRequest setConfigName(String value) {
        setParameter("configName", value);
        return this;
    }

    public CreateEmailConfigRequest setDescription(String value) {
        setParameter("description", value);
        return this;
    }

    public CreateEmailConfigRequest setMailFrom(String value) {
        setParameter("mailFrom", value);
        return this;
    }

    public CreateEmailConfigRequest setMailHost(String value) {
        setParameter("mailHost", value);
        return this;
    }

    /**
     * The boxed Integer is passed through unchanged, so a null port reaches setParameter as null.
     */
    public CreateEmailConfigRequest setMailPort(Integer value) {
        setParameter("mailPort", value);
        return this;
    }

    public CreateEmailConfigRequest setMailProtocol(String value) {
        setParameter("mailProtocol", value);
        return this;
    }

    public CreateEmailConfigRequest setMailUser(String value) {
        setParameter("mailUser", value);
        return this;
    }

    public CreateEmailConfigRequest setMailUserPassword(String value) {
        setParameter("mailUserPassword", value);
        return this;
    }

    public CreateEmailConfigRequest setNewName(String value) {
        setParameter("newName", value);
        return this;
    }

}
