/*
 * Request typed to UserListCallback; filter and maximum are passed as Strings, includeAll as a
 * boxed Boolean.
 */
package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.UserListCallback;

public interface GetUsersRequest extends CommanderRequest<UserListCallback> {

    GetUsersRequest setFilter(String filter);

    GetUsersRequest setIncludeAll(Boolean includeAll);

    GetUsersRequest setMaximum(String maximum);

}
