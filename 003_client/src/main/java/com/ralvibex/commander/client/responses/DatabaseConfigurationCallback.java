package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.DatabaseConfiguration;

/**
 * Callback interface for commands returning DatabaseConfiguration.
 */
public interface DatabaseConfigurationCallback extends BaseCallback<DatabaseConfiguration> {
}
