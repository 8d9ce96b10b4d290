/*
 * Declares a chainable request that deletes a job by its String id, answered through
 * CommanderObjectCallback.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.CommanderObjectCallback;

public interface DeleteJobRequest extends CommanderRequest<CommanderObjectCallback> {
    //Required
    DeleteJobRequest setJobId(String jobId);//variable="/jobs"
}
