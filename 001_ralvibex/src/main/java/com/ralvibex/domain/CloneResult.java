package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import org.jetbrains.annotations.NotNull;

/**
 * What a clone made: the name of the copy.
 */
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
