/*
 * Fetches one job by id for a JobCallback. setJobId records the "jobId" parameter through the
 * inherited setParameter and returns this. handleResponse wraps the reply's "job" child in JobImpl
 * and passes it to the inherited m_callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Job;
import com.ralvibex.commander.client.domain.impl.JobImpl;
import com.ralvibex.commander.client.requests.GetJobInfoRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.JobCallback;

import org.jetbrains.annotations.NotNull;

class GetJobInfoRequestImpl
    extends AbstractCommanderRequest<Job, JobCallback>
    implements GetJobInfoRequest
{

    GetJobInfoRequestImpl()
    {
        super("getJobInfo");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        // The job is the response's "job" child; null when the response has none.
        CommanderObject job = response.getChild("job");
        // The child is read once and reused, unlike the sibling requests, which call getChild
        // twice.
        m_callback.handleResponse(job == null ? null : new JobImpl(job));
    }

    public GetJobInfoRequest setJobId(String jobId)
    {
        setParameter("jobId", jobId);
        return this;
    }
}
