/*
 * Sets BaseCallback's type argument to LoginResponse, carrying session id and user.
 */
package com.ralvibex.commander.client.responses;

public interface LoginResponseCallback extends BaseCallback<LoginResponse> { }
