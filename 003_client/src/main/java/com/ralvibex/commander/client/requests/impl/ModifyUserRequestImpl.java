/*
 * Builds a modifyUser command: setters record named parameters on the inherited request state and
 * return this to chain. Group names go through addParameter, one call per group, instead of
 * setParameter. handleResponse wraps a user child of the reply in a UserImpl for the inherited
 * m_callback, or passes null when the reply has none.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.User;
import com.ralvibex.commander.client.domain.impl.UserImpl;
import com.ralvibex.commander.client.requests.ModifyUserRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.UserCallback;

import org.jetbrains.annotations.NotNull;

class ModifyUserRequestImpl extends AbstractCommanderRequest<User,UserCallback> implements ModifyUserRequest {

    ModifyUserRequestImpl() {
        // This sets the command name the request is sent as.
        super("modifyUser");
    }

    @Override
    public ModifyUserRequest addGroupName(String groupName) {
        // Unlike the other setters, this uses addParameter with a plain string under the groupName
        // key, so it can be called once for each group.
        addParameter("groupName", groupName);
        return this;
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // If the user child is missing, the callback receives null instead of a UserImpl, so
        // callers must allow for null.
        if (response.getChild("user") != null) {
            m_callback.handleResponse(new UserImpl(response.getChild("user")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    @Override
    public ModifyUserRequest setEmail(String email) {
        setParameter("email", email);
        return this;
    }

    @Override
    public ModifyUserRequest setFullUserName(String fullUserName) {
        setParameter("fullUserName", fullUserName);
        return this;
    }

    @Override
    public ModifyUserRequest setMigrateSettings(String migrateSettings) {
        setParameter("migrateSettings", migrateSettings);
        return this;
    }

    @Override
    public ModifyUserRequest setNewName(String newName) {
        setParameter("newName", newName);
        return this;
    }

    @Override
    public ModifyUserRequest setPassword(String password) {
        // Both password values go to setParameter exactly as given, like every other String
        // parameter here.
        setParameter("password", password);
        return this;
    }

    @Override
    public ModifyUserRequest setRemoveFromAllGroups(Boolean removeFromAllGroups) {
        setParameter("removeFromAllGroups", removeFromAllGroups);
        return this;
    }

    @Override
    public ModifyUserRequest setSessionPassword(String sessionPassword) {
        setParameter("sessionPassword", sessionPassword);
        return this;
    }

    @Override
    public ModifyUserRequest setUserName(String userName) {
        setParameter("userName", userName);
        return this;
    }
}
