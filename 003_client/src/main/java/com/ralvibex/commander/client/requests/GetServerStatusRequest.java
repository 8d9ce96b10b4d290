/*
 * Request typed to ServerStatusCallback whose four chainable setters take boxed Boolean and
 * Integer values, so each also accepts null as well as a real value.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.ServerStatusCallback;

public interface GetServerStatusRequest extends CommanderRequest<ServerStatusCallback> {

    GetServerStatusRequest setBlock(Boolean block);

    GetServerStatusRequest setDiagnostics(Boolean diagnostics);

    GetServerStatusRequest setServerStateOnly(Boolean serverStateOnly);

    GetServerStatusRequest setTimeout(Integer timeout);

}
