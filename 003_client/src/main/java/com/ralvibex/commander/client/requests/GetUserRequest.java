/*
 * Request typed to UserCallback, with chainable setters for the user name and provider name.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.UserCallback;

public interface GetUserRequest extends CommanderRequest<UserCallback> {

    GetUserRequest setProviderName(String providerName);

    GetUserRequest setUserName(String userName);

}
