package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.GroupCallback;

/**
 * GetGroup request.
 */
public interface GetGroupRequest extends CommanderRequest<GroupCallback>{
    /**
     * Name of the group to retrieve.
     * @param name
     * @return this
     */
    GetGroupRequest setGroupName(String name);
    /**
     * Name of the provider to load group from.
     * @param name
     * @return this
     */
    GetGroupRequest setProviderName(String name);
}
