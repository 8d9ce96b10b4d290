package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A process and the last revision of the change history, up to a given one, that changed it.
 */
public class EntityChangeRevision {
    @NotNull private final Process m_process;
    @Nullable private final ChangeHistoryRevision m_revision;

    public EntityChangeRevision(@NotNull Process process, @Nullable ChangeHistoryRevision revision) {
        m_process = process;
        m_revision = revision;
    }

    @Infoset
    @Nullable
    public UUID getProcessId() {
        return m_process.getId();
    }

    @Infoset
    @NotNull
    public String getProcessName() {
        return m_process.getName();
    }

    /**
     * The number of the revision, or null when none up to the given one changed the process.
     */
    @Infoset
    @Nullable
    public Integer getRevisionNumber() {
        return m_revision == null ? null : m_revision.getId();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EntityChangeRevision && Objects.equals(getProcessId(), ((EntityChangeRevision) other).getProcessId())
                && Objects.equals(getRevisionNumber(), ((EntityChangeRevision) other).getRevisionNumber());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getProcessId(), getRevisionNumber());
    }
}
