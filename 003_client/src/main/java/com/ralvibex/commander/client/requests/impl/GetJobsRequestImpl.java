/*
 * Lists jobs for a JobListCallback, with first-result, max-results, sort and status setters.
 * firstResult and maxResults are Integers, sortKey and status are Strings, and the SortOrder enum
 * is converted to its constant name. Each setter stores one parameter through the inherited
 * setParameter and returns this. handleResponse wraps every "job" child in JobImpl, keeping their
 * order, and hands the list to the inherited m_callback.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Job;
import com.ralvibex.commander.client.domain.SortOrder;
import com.ralvibex.commander.client.domain.impl.JobImpl;
import com.ralvibex.commander.client.requests.GetJobsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.JobListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetJobsRequestImpl
    extends AbstractCommanderRequest<List<Job>, JobListCallback>
    implements GetJobsRequest
{

    GetJobsRequestImpl()
    {
        super("getJobs");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        final List<CommanderObject> responseObjs = response.getChildList("job");
        // The list is presized to the child count, and a reply with no "job" children gives the
        // callback an empty list.
        List<Job> wsList = new ArrayList<Job>(responseObjs.size());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new JobImpl(responseObj));
        }

        m_callback.handleResponse(wsList);
    }

    public GetJobsRequest setFirstResult(Integer firstResult)
    {
        setParameter("firstResult", firstResult);
        return this;
    }

    public GetJobsRequest setMaxResults(Integer maxResults)
    {
        setParameter("maxResults", maxResults);
        return this;
    }

    public GetJobsRequest setSortKey(String sortKey)
    {
        setParameter("sortKey", sortKey);
        return this;
    }

    public GetJobsRequest setSortOrder(SortOrder sortOrder)
    {
        // name() yields the declared enum constant name. A null sortOrder throws
        // NullPointerException here before setParameter is reached, unlike the other setters,
        // which pass their values straight through.
        setParameter("sortOrder", sortOrder.name());
        return this;
    }

    public GetJobsRequest setStatus(String status)
    {
        setParameter("status", status);
        return this;
    }
}
