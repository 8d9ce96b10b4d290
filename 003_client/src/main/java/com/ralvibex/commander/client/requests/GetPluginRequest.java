package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.PluginCallback;

/**
 * GetPlugin request.
 */
public interface GetPluginRequest extends CommanderRequest<PluginCallback>{
    
    /**
     * Name of the plugin to retrieve.
     * @param name
     * @return this
     */
    GetPluginRequest setPluginName(String name);
}
