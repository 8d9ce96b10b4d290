/*
 * Carries the id of the job a run started and exposes it to the infoset through getJobId; the id
 * is fixed at construction and is never null.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * The job a run started.
 */
@InfosetType(unwrap = true)
public class RunProcedureResult {
    @NotNull private final UUID m_jobId;

    public RunProcedureResult(@NotNull UUID jobId) {
        m_jobId = jobId;
    }

    @Infoset
    @NotNull
    public UUID getJobId() {
        return m_jobId;
    }
}
