package com.ralvibex.commander.client.requests;

import com.ralvibex.commander.client.responses.DatabaseConfigurationCallback;

/**
 * Get DatabaseConfiguration request.
 */
public interface GetDatabaseConfigurationRequest  extends CommanderRequest<DatabaseConfigurationCallback> {}
