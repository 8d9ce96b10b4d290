/*
 * Request typed to WorkspaceListCallback, adding no members beyond CommanderRequest.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.WorkspaceListCallback;

public interface GetWorkspacesRequest extends CommanderRequest<WorkspaceListCallback> {

}
