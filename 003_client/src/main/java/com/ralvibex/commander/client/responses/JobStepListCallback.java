/*
 * Specializes BaseCallback for a List of JobStep values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.JobStep;

import java.util.List;

public interface JobStepListCallback extends BaseCallback<List<JobStep>> {}
