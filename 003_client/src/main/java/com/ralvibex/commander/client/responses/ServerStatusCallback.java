/*
 * Narrows BaseCallback so its type argument is one ServerStatus.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ServerStatus;

public interface ServerStatusCallback extends BaseCallback<ServerStatus> {}
