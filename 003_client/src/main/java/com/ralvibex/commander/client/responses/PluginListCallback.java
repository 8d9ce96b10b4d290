/*
 * Specializes BaseCallback for a List of Plugin values.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.Plugin;

import java.util.List;

public interface PluginListCallback extends BaseCallback<List<Plugin>> {}
