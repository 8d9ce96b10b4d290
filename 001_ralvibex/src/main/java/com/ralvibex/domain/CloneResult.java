package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import org.jetbrains.annotations.NotNull;

/**
 * The outcome of a clone: the name the copy was stored under.
 */
@InfosetType(description = "Returned by clone: the name of the copy", unwrap = true)
public class CloneResult {
    @NotNull private final String m_cloneName;

    public CloneResult(@NotNull String cloneName) {
        m_cloneName = cloneName;
    }

    @Infoset
    @NotNull
    public String getCloneName() {
        return m_cloneName;
    }
}
