/*
 * Fixes BaseCallback's type parameter to a single State domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.State;

public interface StateCallback extends BaseCallback<State> {}
