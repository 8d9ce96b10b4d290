/*
 * Fixes BaseCallback's type argument to a single Group.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Group;

public interface GroupCallback extends BaseCallback<Group> {}
