/*
 * Holds the UUID of a created job, published through getJobId.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.UUID;

@InfosetType(description = "The output from calling createJob.", unwrap = true)
public class CreateJobResult {
    private final UUID m_id;

    /**
     * The no-arg form leaves the id null, so getJobId then returns null.
     */
    public CreateJobResult() {
        m_id = null;
    }

    public CreateJobResult(UUID id) {
        m_id = id;
    }

    @Infoset
    public UUID getJobId() {
        return m_id;
    }
}
