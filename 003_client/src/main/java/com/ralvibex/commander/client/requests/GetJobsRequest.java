package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.domain.SortOrder;
import com.ralvibex.commander.client.responses.JobListCallback;

/**
 * Get Jobs request.
 */
public interface GetJobsRequest extends CommanderRequest<JobListCallback> {
    
    /**
     * The index of the first result to return. Used for pagination.
     * Defaults to 0 (the first result).
     *
     * @param firstResult index of the first result to return
     * @return this
     */
    GetJobsRequest setFirstResult(Integer firstResult);
    
    /**
     * The maximum number of jobs to return. Used for pagination.
     * Defaults to 0, which returns all jobs.
     *
     * @param maxResults maximum number of jobs to return
     * @return this
     */
    GetJobsRequest setMaxResults(Integer maxResults);
    
    /**
     * The property to sort by.
     * Can be any column in the jobs list, for example: jobNameLink or jobId.
     * If omitted, defaults to start timestamp.
     *
     * @param sortKey property to sort by
     * @return this
     */
    GetJobsRequest setSortKey(String sortKey);
    
    /**
     * Sort ascending or descending. Defaults to ascending. Description: Sort
     * jobs by sort key: asc (ascending) or desc (descending).
     *
     * @param sortOrder asc or desc
     * @return this
     */
    GetJobsRequest setSortOrder(SortOrder sortOrder);
    
    /**
     * Only return jobs with this status. The status is the exact string
     * displayed in the status column of the job list, for example: completed, pending, running, etc.
     *
     * @param status status text
     * @return this
     */
    GetJobsRequest setStatus(String status);
}
