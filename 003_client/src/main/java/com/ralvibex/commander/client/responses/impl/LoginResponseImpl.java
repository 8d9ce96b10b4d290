/*
 * Exposes the session id and user name from a login reply. Each getter looks up its intrinsic on
 * the wrapped CommanderObject on every call, nothing is cached, and the constructor declares the
 * object NotNull.
 */
package com.ralvibex.commander.client.responses.impl;

import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.LoginResponse;

import org.jetbrains.annotations.NotNull;

public class LoginResponseImpl implements LoginResponse {


	public LoginResponseImpl(@NotNull final CommanderObject commanderObject) {
		m_commanderObject = commanderObject;
	}

	@Override
	public String getSessionId() {
		return m_commanderObject.getIntrinsic("sessionId");
	}

	@Override
	public String getUser() {
		return m_commanderObject.getIntrinsic("user");
	}

	private final CommanderObject m_commanderObject;
}
