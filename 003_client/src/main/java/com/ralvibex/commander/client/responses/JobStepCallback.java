/*
 * Fixes BaseCallback's type argument to a single JobStep.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.JobStep;

public interface JobStepCallback extends BaseCallback<JobStep> {}
