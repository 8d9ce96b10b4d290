/*
 * Declares a request that creates an email configuration, answered through
 * EmailConfigurationCallback. Host, sender, protocol and user details are Strings, while the port
 * is an Integer, so a null can be passed. Setters chain.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.EmailConfigurationCallback;

public interface CreateEmailConfigRequest extends CommanderRequest<EmailConfigurationCallback> {
	CreateEmailConfigRequest setConfigName(String configName);
	CreateEmailConfigRequest setDescription(String description);
	CreateEmailConfigRequest setMailFrom(String mailFrom);
	CreateEmailConfigRequest setMailHost(String mailHost);
	CreateEmailConfigRequest setMailPort(Integer mailPort);
	CreateEmailConfigRequest setMailProtocol(String mailProtocol);
	CreateEmailConfigRequest setMailUser(String mailUser);
	CreateEmailConfigRequest setMailUserPassword(String mailUserPassword);
	CreateEmailConfigRequest setNewName(String newName);
}
