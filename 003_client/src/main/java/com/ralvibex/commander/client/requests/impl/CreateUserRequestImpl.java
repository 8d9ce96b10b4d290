/*
 * Builds a create-user request by chaining setters, each storing its argument under a fixed
 * parameter key in the inherited request and returning this so calls can be strung together. When
 * the reply arrives, handleResponse looks for a "user" child and hands the callback either a
 * UserImpl wrapping that child or null.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.User;
import com.ralvibex.commander.client.domain.impl.UserImpl;
import com.ralvibex.commander.client.requests.CreateUserRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.UserCallback;

import org.jetbrains.annotations.NotNull;

class CreateUserRequestImpl extends AbstractCommanderRequest<User, UserCallback>
        implements CreateUserRequest {

    /**
     * Only the "createUser" string is fixed at construction; every other value comes in through
     * the setters.
     */
    CreateUserRequestImpl() {
        super("createUser");
    }

    /**
     * This is the only setter in the class that calls addParameter rather than setParameter.
     */
    public CreateUserRequest addGroupName(String val) {
        addParameter("groupName", val);
        return this;
    }
    public void handleResponse(@NotNull CommanderObject obj) {

        // A reply with no "user" child still reaches the callback, as null, so callback code must
        // check for it.
        if (obj.getChild("user") != null) {
            m_callback.handleResponse(new UserImpl(obj.getChild("user")));
        } else {
            m_callback.handleResponse(null);
        }
    }

    public CreateUserRequest setEmail(String val) {
        setParameter("email", val);
        return this;
    }

    public CreateUserRequest setFullUserName(String val) {
        setParameter("fullUserName", val);
        return this;
    }

    public CreateUserRequest setNewName(String val) {
        setParameter("newName", val);
        return this;
    }

    public CreateUserRequest setPassword(String val) {
        setParameter("password", val);
        return this;
    }

    public CreateUserRequest setSessionPassword(String val) {
        setParameter("sessionPassword", val);
        return this;
    }

    public CreateUserRequest setUserName(String val) {
        setParameter("userName", val);
        return this;
    }

}
