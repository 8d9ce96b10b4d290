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
        // The whole response is wrapped as the job, not a "job" child, so there is no null case as
        // in the single-item lookups.
        m_callback.handleResponse(new JobImpl(response));
    }

    public GetJobInfoRequest setJobId(String jobId)
    {
        setParameter("jobId", jobId);
        return this;
    }
}
