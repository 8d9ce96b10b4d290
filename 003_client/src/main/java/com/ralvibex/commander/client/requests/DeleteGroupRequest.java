/*
 * Declares a chainable request that deletes a group by name, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteGroupRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteGroupRequest setGroupName(String groupName);//variable="/groups"

}
