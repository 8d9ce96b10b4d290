/*
 * Builds the getPlugin request, whose plugin name is set through a chained setter, and gives the
 * callback a Plugin built from the reply.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Plugin;
import com.ralvibex.commander.client.domain.impl.PluginImpl;
import com.ralvibex.commander.client.requests.GetPluginRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.PluginCallback;

import org.jetbrains.annotations.NotNull;

class GetPluginRequestImpl extends AbstractCommanderRequest<Plugin, PluginCallback>
        implements GetPluginRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetPluginRequestImpl()
    {
        super ("getPlugin");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        // The server answers with the plugin in a "plugin" child, as getProject does its project.
        m_callback.handleResponse(new PluginImpl(response.getChild("plugin")));
    }

    @Override
    public GetPluginRequest setPluginName(String pluginName) {
        setParameter("pluginName", pluginName);
        // Returns this same object typed as GetPluginRequest so further calls can chain; the cast
        // always succeeds because the class implements that interface.
        return (GetPluginRequest) this;
    }
}
