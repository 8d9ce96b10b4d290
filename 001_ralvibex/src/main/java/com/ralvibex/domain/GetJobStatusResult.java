/*
 * Exposes a job's id, outcome and status by reading each one from the wrapped Job on every call,
 * so nothing is cached here.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.UUID;

@InfosetType(description = "The output from GetJobStatus", unwrap = true)
public class GetJobStatusResult {
    private final Job m_job;

    /**
     * Leaves the job null, and every getter dereferences it, so calling any getter on this
     * instance throws NullPointerException.
     */
    public GetJobStatusResult() {
        m_job = null;
    }

    public GetJobStatusResult(Job job) {
        m_job = job;
    }

    @Infoset
    public UUID getJobId() {
        return m_job.getUUID();
    }

    @Infoset
    public JobOutcome getOutcome() {
        return m_job.getOutcome();
    }

    @Infoset
    public JobStatus getStatus() {
        return m_job.getStatus();
    }
}
