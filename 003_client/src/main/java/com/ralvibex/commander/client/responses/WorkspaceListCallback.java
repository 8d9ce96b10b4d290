/*
 * Fixes BaseCallback's type parameter to a List of Workspace domain objects.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Workspace;

import java.util.List;

public interface WorkspaceListCallback extends BaseCallback<List<Workspace>> {}
