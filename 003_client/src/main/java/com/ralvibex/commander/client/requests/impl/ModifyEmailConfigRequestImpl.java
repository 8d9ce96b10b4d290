/*
 * Builds the "modifyEmailConfig" command, whose setters each store one parameter under a key
 * matching their own name and return this for chaining. The reply is read from an "emailConfig"
 * child, not "emailConfiguration", and wrapped as an EmailConfigurationImpl. A reply without that
 * child sends null to the callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.impl.EmailConfigurationImpl;
import com.ralvibex.commander.client.requests.ModifyEmailConfigRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailConfigurationCallback;

import org.jetbrains.annotations.NotNull;

class ModifyEmailConfigRequestImpl extends AbstractCommanderRequest<EmailConfiguration, EmailConfigurationCallback> implements ModifyEmailConfigRequest {
    ModifyEmailConfigRequestImpl() {
        super("modifyEmailConfig");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // This key must match the element name in the reply, or every reply would reach the
        // callback as null.
        if (response.getChild("emailConfig") != null) {
            m_callback.handleResponse(new EmailConfigurationImpl(response.getChild("emailConfig")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyEmailConfigRequest setConfigName(String configName) {
        setParameter("configName", configName) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setDescription(String description) {
        setParameter("description", description) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setMailFrom(String mailFrom) {
        setParameter("mailFrom", mailFrom) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setMailHost(String mailHost) {
        setParameter("mailHost", mailHost) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setMailPort(Integer mailPort) {
        // The port is passed as an Integer object, not text, so a null reaches setParameter
        // unchanged; there is no range check here, so a value such as 70000 is sent as given.
        setParameter("mailPort", mailPort) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setMailProtocol(String mailProtocol) {
        setParameter("mailProtocol", mailProtocol) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setMailUser(String mailUser) {
        setParameter("mailUser", mailUser) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setMailUserPassword(String mailUserPassword) {
        // Stored as a plain parameter, like the other strings.
        setParameter("mailUserPassword", mailUserPassword) ;
        return this;
    }

    @Override
    public ModifyEmailConfigRequest setNewName(String newName) {
        // Replacement name; setConfigName picks the existing configuration.
        setParameter("newName", newName) ;
        return this;
    }
}
