/*
 * Builds a setDatabaseConfiguration command from twelve setters, each storing one parameter, and
 * forwards the server's raw answer to the callback unchanged. Values keep their Java types when
 * handed to setParameter: strings, boxed Booleans and a boxed Integer port. The one exception is
 * the database type, which is sent as its enum constant name.
 */
package com.ralvibex.commander.client.requests.impl;

import com.ralvibex.commander.client.domain.DatabaseType;
import com.ralvibex.commander.client.requests.SetDatabaseConfigurationRequest;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;

import org.jetbrains.annotations.NotNull;

class SetDatabaseConfigurationRequestImpl extends AbstractCommanderRequest<CommanderObject, CommanderObjectCallback>
        implements SetDatabaseConfigurationRequest {
    SetDatabaseConfigurationRequestImpl() {
        super("setDatabaseConfiguration");
    }

    public void handleResponse(@NotNull CommanderObject answer) {
        m_callback.handleResponse(answer);
    }

    public SetDatabaseConfigurationRequest setCustomDatabaseDialect(String customDatabaseDialect) {
        setParameter("customDatabaseDialect", customDatabaseDialect);
        return this;
    }

    public SetDatabaseConfigurationRequest setCustomDatabaseDriver(String customDatabaseDriver) {
        setParameter("customDatabaseDriver", customDatabaseDriver);
        return this;
    }

    public SetDatabaseConfigurationRequest setCustomDatabaseUrl(String customDatabaseUrl) {
        setParameter("customDatabaseUrl", customDatabaseUrl);
        return this;
    }

    public SetDatabaseConfigurationRequest setDatabaseName(String databaseName) {
        setParameter("databaseName", databaseName);
        return this;
    }

    /**
     * name() turns the constant into its declared identifier string. Passing null throws
     * NullPointerException and stores nothing.
     */
    public SetDatabaseConfigurationRequest setDatabaseType(DatabaseType databaseType) {
        setParameter("databaseType", databaseType.name());
        return this;
    }

    public SetDatabaseConfigurationRequest setHostName(String hostName) {
        setParameter("hostName", hostName);
        return this;
    }

    /**
     * The two ignore flags and preserveSessions are separate boxed Booleans, and each is stored
     * only when its own setter is called.
     */
    public SetDatabaseConfigurationRequest setIgnorePasskeyMismatch(Boolean ignorePasskeyMismatch) {
        setParameter("ignorePasskeyMismatch", ignorePasskeyMismatch);
        return this;
    }

    public SetDatabaseConfigurationRequest setIgnoreServerMismatch(Boolean ignoreServerMismatch) {
        setParameter("ignoreServerMismatch", ignoreServerMismatch);
        return this;
    }

    public SetDatabaseConfigurationRequest setPassword(String password) {
        setParameter("password", password);
        return this;
    }

    /**
     * Takes a boxed Integer, so null can reach setParameter, and no range check on the port is
     * done here.
     */
    public SetDatabaseConfigurationRequest setPort(Integer port) {
        setParameter("port", port);
        return this;
    }

    public SetDatabaseConfigurationRequest setPreserveSessions(Boolean preserveSessions) {
        setParameter("preserveSessions", preserveSessions);
        return this;
    }

    public SetDatabaseConfigurationRequest setUserName(String userName) {
        setParameter("userName", userName);
        return this;
    }
}
