/*
 * Fixes BaseCallback's type parameter to a List of State domain objects.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.State;

import java.util.List;

public interface StateListCallback extends BaseCallback<List<State>> {}
