package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.domain.ResolvedWorkspace;
import com.ralvibex.domain.Workspace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, renames and deletes workspaces.
 */
public interface WorkspaceFactory {
    @NotNull
    Workspace create(@NotNull String name);

    /**
     * @throws com.ralvibex.errors.EcException DuplicateWorkspaceName when another workspace has the new name
     */
    void rename(@NotNull Context<?> context, @NotNull Workspace workspace, @NotNull String newName);

    /**
     * Deletes the workspace; none (null) is nothing to delete.
     */
    void delete(@Nullable Workspace workspace);

    /**
     * The directory of that name in the workspace, or null when there is no such workspace.
     */
    @Nullable
    ResolvedWorkspace createResolvedWorkspace(@NotNull String workspaceName, @NotNull String directoryName);
}
