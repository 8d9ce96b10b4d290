/*
 * Request typed to ServerVersionCallback that declares no setters of its own.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ServerVersionCallback;

public interface GetVersionsRequest extends CommanderRequest<ServerVersionCallback> {

}
