/*
 * Specializes BaseCallback for a List of Group values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Group;

import java.util.List;

public interface GroupListCallback extends BaseCallback<List<Group>> {}
