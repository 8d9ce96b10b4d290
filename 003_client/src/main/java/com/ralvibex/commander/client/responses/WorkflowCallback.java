/*
 * Fixes BaseCallback's type parameter to a single Workflow domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Workflow;

public interface WorkflowCallback extends BaseCallback<Workflow> {}
