/*
 * Fixes BaseCallback's type parameter to a single StateDefinition domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.StateDefinition;

public interface StateDefinitionCallback extends BaseCallback<StateDefinition> {}
