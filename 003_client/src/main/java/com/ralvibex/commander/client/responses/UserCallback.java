/*
 * Fixes BaseCallback's type parameter to a single User domain object.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.User;

public interface UserCallback extends BaseCallback<User> {}
