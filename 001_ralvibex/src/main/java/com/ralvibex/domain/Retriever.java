package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A job, or a step of a job, that retrieved an artifact version.
 */
@InfosetType(name = "retriever")
public class Retriever {
    @NotNull private final Job m_job;
    @Nullable private final JobStep m_jobStep;

    /**
     * @param jobStep the step, or null for the job as a whole
     */
    public Retriever(@NotNull Job job, @Nullable JobStep jobStep) {
        m_job = job;
        m_jobStep = jobStep;
    }

    @Infoset
    @Nullable
    public UUID getJobId() {
        return m_job.getId();
    }

    @Infoset
    @NotNull
    public String getJobName() {
        return m_job.getName();
    }

    @Infoset
    @Nullable
    public UUID getJobStepId() {
        return m_jobStep == null ? null : m_jobStep.getId();
    }
}
