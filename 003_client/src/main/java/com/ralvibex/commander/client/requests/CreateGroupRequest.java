/*
 * Declares a request that creates a group, with user names added through addUserName, answered
 * through GroupCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.GroupCallback;

public interface CreateGroupRequest extends CommanderRequest<GroupCallback> {
	CreateGroupRequest addUserName(String userName);
	CreateGroupRequest setGroupName(String groupName);
	CreateGroupRequest setNewName(String newName);
}
