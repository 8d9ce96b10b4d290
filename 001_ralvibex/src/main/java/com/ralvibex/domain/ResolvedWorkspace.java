package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import org.jetbrains.annotations.NotNull;

/**
 * A job's directory in a workspace, as the agents see it: its Unix path, Windows drive path and
 * UNC path ("" for those the workspace has none of).
 */
@InfosetType(name = "workspace")
public class ResolvedWorkspace {
    @NotNull private final String m_name;
    @NotNull private final String m_unix;
    @NotNull private final String m_drive;
    @NotNull private final String m_unc;

    public ResolvedWorkspace(@NotNull String name, @NotNull String unix, @NotNull String drive, @NotNull String unc) {
        m_name = name;
        m_unix = unix;
        m_drive = drive;
        m_unc = unc;
    }

    @Infoset
    @NotNull
    public String getWorkspaceName() {
        return m_name;
    }

    @Infoset
    @NotNull
    public String getUnix() {
        return m_unix;
    }

    @Infoset
    @NotNull
    public String getWinDrive() {
        return m_drive;
    }

    @Infoset
    @NotNull
    public String getWinUNC() {
        return m_unc;
    }
}
