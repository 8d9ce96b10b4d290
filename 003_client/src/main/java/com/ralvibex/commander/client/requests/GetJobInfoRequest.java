package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.JobCallback;

/**
 * Get JobInfo request.
 */
public interface GetJobInfoRequest extends CommanderRequest<JobCallback> {
    
    /**
     * ID of launched job to be displayed.
     *
     * @param id job ID
     * @return this
     */
    GetJobInfoRequest setJobId(String id);
}
