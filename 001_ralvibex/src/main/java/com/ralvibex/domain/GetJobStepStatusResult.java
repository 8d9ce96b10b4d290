/*
 * Wraps one job step status for GetJobStepStatus output.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

@InfosetType(description = "Output from GetJobStepStatus", unwrap = true)
public class GetJobStepStatusResult {
    private final JobStatus m_status;

    /**
     * The no-arg form leaves the status null, so getStatus then returns null.
     */
    public GetJobStepStatusResult() {
        m_status = null;
    }

    public GetJobStepStatusResult(JobStatus status) {
        m_status = status;
    }

    @Infoset
    public JobStatus getStatus() {
        return m_status;
    }
}
