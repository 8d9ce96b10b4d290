/*
 * Bundles what a resolveFile call computes: a route, Unix and Windows job directories, and
 * optional extras such as an alternate workspace for display, an artifacts directory or an error
 * text about it, and step and post log file names. Every field is final and set once by a
 * constructor, and each getter only returns its field. Only the route and the two job directories
 * are marked NotNull; the other five may be null.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unlike most result types in this package, this type's annotation sets no unwrap option.
 */
@InfosetType(description = "Result of a resolveFile api call.")
public class ResolveFileResult {
    @NotNull
    private final String m_route;
    @Nullable
    private final String m_alternateWorkspaceForDisplay;
    @NotNull
    private final String m_unixJobDirectory;
    @NotNull
    private final String m_windowsJobDirectory;
    @Nullable
    private final String m_artifactsDirectory;
    /**
     * Set independently of m_artifactsDirectory, so both it and the directory may be non-null at
     * once.
     */
    @Nullable
    private final String m_artifactsDirectoryError;
    @Nullable
    private final String m_stepLogFileName;
    @Nullable
    private final String m_postLogFileName;

    /**
     * Stores all eight values as given; nothing here checks the NotNull arguments, so callers must
     * pass a non-null route and non-null job directories.
     */
    public ResolveFileResult(@NotNull String route,
                             @Nullable String alternateWorkspaceForDisplay,
                             @NotNull String unixJobDirectory,
                             @NotNull String windowsJobDirectory,
                             @Nullable String artifactsDirectory,
                             @Nullable String artifactsDirectoryError,
                             @Nullable String stepLogFileName,
                             @Nullable String postLogFileName) {
        m_route = route;
        m_alternateWorkspaceForDisplay = alternateWorkspaceForDisplay;
        m_unixJobDirectory = unixJobDirectory;
        m_windowsJobDirectory = windowsJobDirectory;
        m_artifactsDirectory = artifactsDirectory;
        m_artifactsDirectoryError = artifactsDirectoryError;
        m_stepLogFileName = stepLogFileName;
        m_postLogFileName = postLogFileName;
    }

    /**
     * Package-private, so only code in com.ralvibex.domain can call it.
     */
    ResolveFileResult() {
        // Object.toString on a fresh object gives non-empty text, so this field and both job
        // directories hold a value and their NotNull getters do not return null.
        m_route = new Object().toString();
        // Every Nullable field is left null in this form.
        m_alternateWorkspaceForDisplay = null;
        m_unixJobDirectory = new Object().toString();
        m_windowsJobDirectory = new Object().toString();
        m_artifactsDirectory = null;
        m_artifactsDirectoryError = null;
        m_stepLogFileName = null;
        m_postLogFileName = null;
    }

    @Infoset
    @Nullable
    public String getAlternateWorkspaceForDisplay() {
        return m_alternateWorkspaceForDisplay;
    }

    @Infoset
    @Nullable
    public String getArtifactsDirectory() {
        return m_artifactsDirectory;
    }

    @Infoset
    @Nullable
    public String getArtifactsDirectoryError() {
        return m_artifactsDirectoryError;
    }

    @Infoset
    @Nullable
    public String getPostLogFileName() {
        return m_postLogFileName;
    }

    @Infoset
    @NotNull
    public String getRoute() {
        return m_route;
    }

    @Infoset
    @Nullable
    public String getStepLogFileName() {
        return m_stepLogFileName;
    }

    @Infoset
    @NotNull
    public String getUnixJobDirectory() {
        return m_unixJobDirectory;
    }

    @Infoset
    @NotNull
    public String getWindowsJobDirectory() {
        return m_windowsJobDirectory;
    }
}
