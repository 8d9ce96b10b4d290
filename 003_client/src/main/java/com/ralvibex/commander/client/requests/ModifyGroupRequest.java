/*
 * Request typed to GroupCallback; users are given one name per addUserName call, and a boxed
 * Boolean flag covers removing all users.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.GroupCallback;

public interface ModifyGroupRequest extends CommanderRequest<GroupCallback> {

    ModifyGroupRequest addUserName(String userName);

    ModifyGroupRequest setGroupName(String groupName);

    ModifyGroupRequest setMigrateSettings(String migrateSettings);

    ModifyGroupRequest setNewName(String newName);

    ModifyGroupRequest setRemoveAllUsers(Boolean removeAllUsers);

}
