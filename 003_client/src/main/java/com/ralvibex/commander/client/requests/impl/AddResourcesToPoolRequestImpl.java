/*
 * Builds an addResourcesToPool request: setResourcePoolName names the pool and addResourceName
 * adds resource names through addParameter; each builder returns this so calls chain, and the
 * reply goes to the callback as the raw CommanderObject.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.requests.AddResourcesToPoolRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class AddResourcesToPoolRequestImpl
    extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
    implements AddResourcesToPoolRequest
{
    AddResourcesToPoolRequestImpl()
    {
        super("addResourcesToPool");
    }

    /**
     * Example: addResourceName("a").addResourceName("b") makes two addParameter calls under the
     * key resourceName.
     */
    public AddResourcesToPoolRequest addResourceName(String resourceName)
    {
        addParameter("resourceName", resourceName);
        return this;
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(response);
    }

    public AddResourcesToPoolRequest setResourcePoolName(String resourcePoolName)
    {
        setParameter("resourcePoolName", resourcePoolName);
        return this;
    }

}
