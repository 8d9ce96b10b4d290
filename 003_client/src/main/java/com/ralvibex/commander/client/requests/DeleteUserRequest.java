/*
 * Declares a chainable request that deletes a user by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteUserRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteUserRequest setUserName(String userName); //variable="/users"

}
