/*
 * Fixes BaseCallback's type parameter to a single Transition domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Transition;

public interface TransitionCallback extends BaseCallback<Transition> {}
