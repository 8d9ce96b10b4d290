/*
 * Fixes BaseCallback's type parameter to a List of StateDefinition domain objects.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.StateDefinition;

import java.util.List;

public interface StateDefinitionListCallback extends BaseCallback<List<StateDefinition>> {}
