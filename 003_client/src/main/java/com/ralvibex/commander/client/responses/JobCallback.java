/*
 * Narrows BaseCallback so its type argument is one Job.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Job;

public interface JobCallback extends BaseCallback<Job> {}
