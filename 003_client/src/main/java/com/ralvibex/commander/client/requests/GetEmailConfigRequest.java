package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.EmailConfigurationCallback;

/**
 * Get EmailConfig request.
 */
public interface GetEmailConfigRequest extends CommanderRequest<EmailConfigurationCallback> {
    
    /**
     * name of the e-mail config
     *
     * @param name configuration name
     * @return this
     */
    GetEmailConfigRequest setConfigName(String name);
}
