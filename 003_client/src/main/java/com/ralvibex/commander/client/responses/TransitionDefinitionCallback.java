/*
 * Fixes BaseCallback's type parameter to a single TransitionDefinition domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.TransitionDefinition;

public interface TransitionDefinitionCallback extends BaseCallback<TransitionDefinition> {}
