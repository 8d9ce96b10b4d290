/*
 * Fixes BaseCallback's type parameter to a List of Workflow domain objects.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Workflow;

import java.util.List;

public interface WorkflowListCallback extends BaseCallback<List<Workflow>> {}
