/*
 * Request typed to LoginResponseCallback; user name and password are set by setters that return
 * this interface.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.LoginResponseCallback;

public interface LoginRequest extends CommanderRequest<LoginResponseCallback> {

    LoginRequest setPassword(String password);

    LoginRequest setUserName(String userName);

}
