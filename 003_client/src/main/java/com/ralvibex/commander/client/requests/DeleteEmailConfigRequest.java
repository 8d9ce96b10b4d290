/*
 * Declares a chainable request that deletes an email configuration by config name, answered
 * through CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteEmailConfigRequest extends CommanderRequest<CommanderObjectCallback> {
    //Requires
    // isImportant="1"
    DeleteEmailConfigRequest setConfigName(String configName); //variable="/notifiers/restApiEmailConfigs"
  
}
