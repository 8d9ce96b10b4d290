/*
 * Fixes BaseCallback's type parameter to a single WorkflowDefinition domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.WorkflowDefinition;

public interface WorkflowDefinitionCallback extends BaseCallback<WorkflowDefinition> {}
