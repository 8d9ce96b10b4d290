/*
 * Holds a session id and user, both strings marked @NonNls as non-localized text.
 */
package com.ralvibex.commander.client.responses;

import org.jetbrains.annotations.NonNls;

public interface LoginResponse {
	@NonNls
	String getSessionId();
	
	@NonNls
	String getUser();
}
