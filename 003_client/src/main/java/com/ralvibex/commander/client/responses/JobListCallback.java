/*
 * Narrows BaseCallback to a List of Job values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Job;

import java.util.List;

public interface JobListCallback extends BaseCallback<List<Job>> {}
