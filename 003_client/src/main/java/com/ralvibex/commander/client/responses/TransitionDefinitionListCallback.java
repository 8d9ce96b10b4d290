/*
 * Fixes BaseCallback's type parameter to a List of TransitionDefinition domain objects, no
 * wrapper.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.TransitionDefinition;

import java.util.List;

public interface TransitionDefinitionListCallback extends BaseCallback<List<TransitionDefinition>> {}
