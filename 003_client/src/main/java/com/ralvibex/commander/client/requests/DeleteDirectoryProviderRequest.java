/*
 * Declares a chainable request that deletes a directory provider by its provider name, answered
 * through CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteDirectoryProviderRequest extends CommanderRequest<CommanderObjectCallback>  {
    //Required
    DeleteDirectoryProviderRequest setProviderName(String providerName);//variable="/directoryProviders"
}
