package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.PluginListCallback;

/**
 * GetPlugins request.
 */
public interface GetPluginsRequest extends CommanderRequest<PluginListCallback>{ }
