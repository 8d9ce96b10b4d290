package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.EmailConfigurationListCallback;

/**
 * Get EmailConfigs request.
 */
public interface GetEmailConfigsRequest extends CommanderRequest<EmailConfigurationListCallback> {}
