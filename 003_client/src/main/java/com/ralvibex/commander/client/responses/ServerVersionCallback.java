/*
 * Fixes BaseCallback's type parameter to a single ServerVersion domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.ServerVersion;

public interface ServerVersionCallback extends BaseCallback<ServerVersion> {}
