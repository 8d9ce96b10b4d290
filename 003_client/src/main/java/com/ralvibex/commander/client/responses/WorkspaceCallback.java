/*
 * Fixes BaseCallback's type parameter to a single Workspace domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Workspace;

public interface WorkspaceCallback extends BaseCallback<Workspace> {}
