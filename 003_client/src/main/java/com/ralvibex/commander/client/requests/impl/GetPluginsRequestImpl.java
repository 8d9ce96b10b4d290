/*
 * Builds the getPlugins request and hands the callback a list holding one Plugin per "plugin"
 * child of the reply.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.Plugin;
import com.ralvibex.commander.client.domain.impl.PluginImpl;
import com.ralvibex.commander.client.requests.GetPluginsRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.PluginListCallback;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class GetPluginsRequestImpl extends AbstractCommanderRequest<List<Plugin>, PluginListCallback>
        implements GetPluginsRequest
{

    // -------
    // CONSTRUCTORS
    // -------
    GetPluginsRequestImpl()
    {
        super ("getPlugins");
    }


    // -------
    // IMPLEMENTS COMMANDER REQUEST
    // -------
    @Override
    public void handleResponse(@NotNull CommanderObject response)
    {
        List<CommanderObject> responseObjs = response.getChildList ("plugin");
        // Children are wrapped in the order getChildList returns them, into a new list pre-sized
        // to their count, so an empty child list yields an empty list and never null.
        List<Plugin> wsList = new ArrayList<>(responseObjs.size ());
        for (CommanderObject responseObj : responseObjs) {
            wsList.add(new PluginImpl (responseObj));
        }

        m_callback.handleResponse (wsList);
    }
}
