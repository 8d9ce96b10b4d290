/*
 * Fixes BaseCallback's type parameter to a List of User domain objects.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.User;

import java.util.List;

/**
 * Fixes BaseCallback's type parameter to a List of User domain objects.
 */
public interface UserListCallback extends BaseCallback<List<User>> {}
