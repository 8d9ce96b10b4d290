/*
 * Carries the "login" command: setUserName and setPassword store their values as request
 * parameters, and the reply is wrapped in a LoginResponseImpl before it reaches the callback. Both
 * setters return this so they chain, and neither checks for null or empty input.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.LoginRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.LoginResponse;
import com.ralvibex.commander.client.responses.LoginResponseCallback;
import com.ralvibex.commander.client.responses.impl.LoginResponseImpl;

import org.jetbrains.annotations.NotNull;

class LoginRequestImpl extends AbstractCommanderRequest<LoginResponse, LoginResponseCallback> implements LoginRequest {
    LoginRequestImpl() {
        super("login");
    }

    @Override
    public void handleResponse(@NotNull CommanderObject response) {
        // Unlike the modify requests, this wraps the reply whatever children it has, with no null
        // branch.
        m_callback.handleResponse(new LoginResponseImpl(response));
    }

    @Override
    public LoginRequest setPassword(String password) {
        setParameter("password", password) ;
        return this;
    }

    @Override
    public LoginRequest setUserName(String userName) {
        setParameter("userName", userName) ;
        return this;
    }
}
