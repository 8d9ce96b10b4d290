/*
 * Fixes BaseCallback's type parameter to a List of Transition domain objects.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Transition;

import java.util.List;

public interface TransitionListCallback extends BaseCallback<List<Transition>> {}
