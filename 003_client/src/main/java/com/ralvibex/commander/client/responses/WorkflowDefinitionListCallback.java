/*
 * Fixes BaseCallback's type parameter to a List of WorkflowDefinition domain objects, no wrapper.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.WorkflowDefinition;

import java.util.List;

public interface WorkflowDefinitionListCallback extends BaseCallback<List<WorkflowDefinition>> {}
