/*
 * Creates, renames and deletes workspace entities through the injected Dao, and resolves a
 * directory name into one path for each agent platform of a named workspace. Two static helpers
 * build the paths: computeWindowsPathSeparator picks the separator of a Windows-style path, and
 * computeWorkspacePath joins a workspace path and a directory name with it.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.ResolvedWorkspace;
import com.ralvibex.domain.Workspace;
import com.ralvibex.domain.WorkspaceImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WorkspaceFactoryImpl implements WorkspaceFactory {
    @Lazywired
    private Dao m_dao;

    @NotNull
    @Override
    public Workspace create(@NotNull String name) {
        return m_dao.store(new WorkspaceImpl(name));
    }

    @Override
    public void rename(@NotNull Context<?> context, @NotNull Workspace workspace, @NotNull String newName) {
        // A workspace found under the new name blocks the rename unless it equals the one being
        // renamed, so giving a workspace its current name again passes. The error points at the
        // newName argument and carries the workspace type's duplicate code.
        Workspace other = m_dao.findEntityByName(Type.workspace, newName);
        if (other != null && !other.equals(workspace)) {
            throw EcException.code(WorkspaceImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Workspace '%s' already exists", newName).build();
        }
        workspace.setName(newName);
    }

    @Override
    public void delete(@Nullable Workspace workspace) {
        if (workspace != null) {
            m_dao.delete(workspace);
        }
    }

    @Nullable
    @Override
    public ResolvedWorkspace createResolvedWorkspace(@NotNull String workspaceName, @NotNull String directoryName) {
        Workspace workspace = m_dao.findEntityByName(Type.workspace, workspaceName);
        if (workspace == null) {
            return null;
        }
        // Missing drive and UNC paths become "" because computeWindowsPathSeparator needs a
        // non-null string, and computeWorkspacePath turns "" back into "". The Unix path can stay
        // null, since computeWorkspacePath treats null as empty.
        String drive = workspace.getAgentDrivePath() == null ? "" : workspace.getAgentDrivePath();
        String unc = workspace.getAgentUncPath() == null ? "" : workspace.getAgentUncPath();
        // E.g. drive "C:/ws" gets separator '/' and gives "C:/ws/job_1", while a UNC path written
        // with backslashes keeps '\' as its separator.
        return new ResolvedWorkspace(workspaceName, computeWorkspacePath(workspace.getAgentUnixPath(), '/', directoryName),
                computeWorkspacePath(drive, computeWindowsPathSeparator(drive), directoryName),
                computeWorkspacePath(unc, computeWindowsPathSeparator(unc), directoryName));
    }

    /**
     * The directory in the workspace: the workspace path and the directory name joined by the
     * separator, e.g. "/ws" and "job_1" give "/ws/job_1"; "" for a workspace without that path.
     */
    @NotNull
    public static String computeWorkspacePath(@Nullable String workspacePath, char separator, @NotNull String directoryName) {
        if (workspacePath == null || workspacePath.isEmpty()) {
            return "";
        }
        String base = workspacePath;
        // Trailing separators are stripped, but at least one character is always kept, so "/ws//"
        // and "job_1" give "/ws/job_1" rather than a doubled separator.
        while (base.length() > 1 && base.charAt(base.length() - 1) == separator) {
            base = base.substring(0, base.length() - 1);
        }
        return base + separator + directoryName;
    }

    /**
     * The separator of a Windows path: "/" when it has forward slashes and no backslashes, else
     * "\".
     */
    public static char computeWindowsPathSeparator(@NotNull String path) {
        return path.indexOf('/') >= 0 && path.indexOf('\\') < 0 ? '/' : '\\';
    }
}
