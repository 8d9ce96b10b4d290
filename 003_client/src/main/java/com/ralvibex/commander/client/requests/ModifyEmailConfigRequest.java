/*
 * Request typed to EmailConfigurationCallback; config name, new name, description and the mail
 * sender, host, protocol, user and password are set by setters returning this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.EmailConfigurationCallback;

public interface ModifyEmailConfigRequest extends CommanderRequest<EmailConfigurationCallback> {

    ModifyEmailConfigRequest setConfigName(String configName);

    ModifyEmailConfigRequest setDescription(String description);

    ModifyEmailConfigRequest setMailFrom(String mailFrom);

    ModifyEmailConfigRequest setMailHost(String mailHost);

    /**
     * The port is a boxed Integer, unlike the String setters around it, so null is also accepted.
     */
    ModifyEmailConfigRequest setMailPort(Integer mailPort);

    ModifyEmailConfigRequest setMailProtocol(String mailProtocol);

    ModifyEmailConfigRequest setMailUser(String mailUser);

    ModifyEmailConfigRequest setMailUserPassword(String mailUserPassword);

    ModifyEmailConfigRequest setNewName(String newName);

}
