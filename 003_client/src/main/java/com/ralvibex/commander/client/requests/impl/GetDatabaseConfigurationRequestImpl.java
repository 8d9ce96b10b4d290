/*
 * Fetches the database configuration and delivers it to a DatabaseConfigurationCallback. Unlike
 * the single-item requests that look up a named child, handleResponse wraps the whole response
 * object in DatabaseConfigurationImpl, so there is no null case here. This class adds no parameter
 * setters.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.DatabaseConfiguration;
import com.ralvibex.commander.client.domain.impl.DatabaseConfigurationImpl;
import com.ralvibex.commander.client.requests.GetDatabaseConfigurationRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.DatabaseConfigurationCallback;

import org.jetbrains.annotations.NotNull;

class GetDatabaseConfigurationRequestImpl
    extends AbstractCommanderRequest<DatabaseConfiguration, DatabaseConfigurationCallback>
    implements GetDatabaseConfigurationRequest
{

    GetDatabaseConfigurationRequestImpl()
    {
        super("getDatabaseConfiguration");
    }

    public void handleResponse(@NotNull CommanderObject response)
    {
        m_callback.handleResponse(new DatabaseConfigurationImpl(response));
    }
}
