/*
 * Fetches one email configuration, chosen with setConfigName, and hands it to an
 * EmailConfigurationCallback. handleResponse looks up the "emailConfig" child of the reply and
 * wraps it in EmailConfigurationImpl. setConfigName records the name through the inherited
 * setParameter and returns this so that calls chain.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.EmailConfiguration;
import com.ralvibex.commander.client.domain.impl.EmailConfigurationImpl;
import com.ralvibex.commander.client.requests.GetEmailConfigRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.EmailConfigurationCallback;

import org.jetbrains.annotations.NotNull;

class GetEmailConfigRequestImpl
    extends AbstractCommanderRequest<EmailConfiguration, EmailConfigurationCallback>
    implements GetEmailConfigRequest
{

    GetEmailConfigRequestImpl()
    {
        super("getEmailConfig");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        if (response.getChild("emailConfig") != null) {
            m_callback.handleResponse(new EmailConfigurationImpl(response.getChild("emailConfig")));
        }
        else {
            // A reply with no "emailConfig" child reaches the callback as null, so the callback
            // must handle a missing configuration.
            m_callback.handleResponse(null);
        }
    }

    public GetEmailConfigRequest setConfigName(String configName)
    {
        setParameter("configName", configName);
        return this;
    }
}
