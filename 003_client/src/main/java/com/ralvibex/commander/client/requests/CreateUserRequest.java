/*
 * Declares chainable setters for a user-creation request typed by UserCallback, with only the user
 * name marked required. Groups use an add method rather than a set method, so it can be called
 * once for each group.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.UserCallback;

public interface CreateUserRequest extends CommanderRequest<UserCallback> {
    //Required
    CreateUserRequest setUserName(String userName);

    //Optional
    CreateUserRequest addGroupName(String groupName); //variable="/session/restApiGroups" multiple="true" nullable="false"

    CreateUserRequest setEmail(String email);

    CreateUserRequest setFullUserName(String fullUserName);

    CreateUserRequest setNewName(String newName);

    CreateUserRequest setPassword(String password);

    CreateUserRequest setSessionPassword(String sessionPassword);

}
