package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.UserCallback;

/**
 * Modifies the name, email address, password, or full name of a user or the
 * group membership of a user.
 */
public interface ModifyUserRequest extends CommanderRequest<UserCallback> {

    /**
     * (Optional) Name of a group to which the current user is to be added. You can specify
     * this parameter multiple times to add the user to all specified groups.
     */
    public ModifyUserRequest addGroupName(String groupName);

    /**
     * (Optional) New email address of the user.
     */
    public ModifyUserRequest setEmail(String email);

    /**
     * (Optional) New full name of the user.
     */
    public ModifyUserRequest setFullUserName(String fullUserName);

    /**
     * (Optional) Can be set to yes or no to migrate client settings for this
     * user to the new user name. The yes option is valid only if the same
     * password is used for both accounts. By default, migrateSettings is
     * set to no.
     */
    public ModifyUserRequest setMigrateSettings(String migrateSettings);

    /**
     * (Optional) New name to assign to the user.
     */
    public ModifyUserRequest setNewName(String newName);

    /**
     * (Optional) New password of the user.
     */
    public ModifyUserRequest setPassword(String password);

    /**
     * (Optional) If true, then the user is removed from all groups. Any
     * groupName parameters are processed after groups have been unassigned.
     */
    public ModifyUserRequest setRemoveFromAllGroups(Boolean removeFromAllGroups);

    /**
     * (Optional) The new password to use to log in directly to the client
     * applet when the credential store is unavailable.
     */
    public ModifyUserRequest setSessionPassword(String sessionPassword);

    /**
     * (Required) Name of the user to be modified.
     */
    public ModifyUserRequest setUserName(String userName);
}
