/*
 * Request typed to CommanderObjectCallback that declares no setters at all.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface LogoutRequest extends CommanderRequest<CommanderObjectCallback> {

}
