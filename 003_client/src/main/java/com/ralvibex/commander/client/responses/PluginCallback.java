/*
 * Fixes BaseCallback's type argument to a single Plugin value.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Plugin;

public interface PluginCallback extends BaseCallback<Plugin> {}
