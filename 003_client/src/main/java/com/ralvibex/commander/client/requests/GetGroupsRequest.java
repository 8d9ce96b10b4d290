package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.GroupListCallback;

/**
 * GetGroups request.
 */
public interface GetGroupsRequest extends CommanderRequest<GroupListCallback>{
    /**
     * A prefix string to filter group names.
     * @param name
     * @return this
     */
    GetGroupsRequest setFilter(String name);
    /**
     * Set to true to include user-defined and third-party groups. When set to false, only local (pre-defined) groups are returned.
     * @param includeAll
     * @return this
     */
    GetGroupsRequest setIncludeAll(Boolean includeAll);
    /**
     * Limits the number of groups returned.
     * @param max
     * @return this
     */
    GetGroupsRequest setMaximum(String max);
}
