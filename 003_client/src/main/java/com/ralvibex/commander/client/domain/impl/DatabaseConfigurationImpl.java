/*
 * Exposes a server-returned database configuration as getters, each reading one named intrinsic
 * from a wrapped CommanderObject. Nearly every getter returns the stored text unchanged, including
 * numeric-looking settings such as port, batch size and statement cache size. Only the database
 * type is converted. Equality and hashing are delegated to the wrapped object, so two wrappers
 * around equal objects compare equal.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.DatabaseConfiguration;
import com.ralvibex.commander.client.domain.DatabaseType;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.Nullable;

public class DatabaseConfigurationImpl implements DatabaseConfiguration {

    /**
     * Every getter reads from this object; it is assigned once in the constructor and the
     * reference is stored as given.
     */
    private final CommanderObject m_commanderObject;

    public DatabaseConfigurationImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DatabaseConfigurationImpl)) {
            return false;
        }
        // The instanceof test has already rejected null and other types, so the cast cannot fail
        // here.
        return ((DatabaseConfigurationImpl) other).m_commanderObject.equals(m_commanderObject);
    }

    @Override
    public int hashCode() {
        // Guava mixes the class with the wrapped object's hash, so equal wrapped objects give
        // equal hashes, as equals requires.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @Override
    public String getBatchRequests() {
        return m_commanderObject.getIntrinsic("batchRequests");
    }

    @Override
    public String getBatchSize() {
        return m_commanderObject.getIntrinsic("batchSize");
    }

    @Override
    public String getCompleteUserName() {
        return m_commanderObject.getIntrinsic("completeUserName");
    }

    @Override
    public String getCustomDatabaseDialect() {
        return m_commanderObject.getIntrinsic("customDatabaseDialect");
    }

    @Override
    public String getCustomDatabaseDriver() {
        return m_commanderObject.getIntrinsic("customDatabaseDriver");
    }

    @Override
    public String getCustomDatabaseUrl() {
        return m_commanderObject.getIntrinsic("customDatabaseUrl");
    }

    @Override
    public String getDatabaseDialect() {
        return m_commanderObject.getIntrinsic("databaseDialect");
    }

    @Override
    public String getDatabaseDriver() {
        return m_commanderObject.getIntrinsic("databaseDriver");
    }

    @Override
    @Nullable
    public DatabaseType getDatabaseType() {
        String value = m_commanderObject.getIntrinsic("databaseType");

        DatabaseType result = null;
        // Empty text maps to null instead of reaching valueOf. Any other text goes to valueOf
        // unchanged with no catch, so a name valueOf does not accept raises whatever valueOf
        // throws.
        if (!StringUtil.isEmpty(value)) {
            result = DatabaseType.valueOf(value);
        }
        return result;
    }

    @Override
    public String getDatabaseUrl() {
        return m_commanderObject.getIntrinsic("databaseUrl");
    }

    @Override
    public String getHostName() {
        return m_commanderObject.getIntrinsic("hostName");
    }

    @Override
    public String getName() {
        // The name is read from the databaseName intrinsic, not from a key called name.
        return m_commanderObject.getIntrinsic("databaseName");
    }

    @Override
    public String getPort() {
        // The port comes back as raw text, while EmailConfigurationImpl.getMailPort parses its
        // port to an Integer.
        return m_commanderObject.getIntrinsic("port");
    }

    @Override
    public String getStatementCacheSize() {
        return m_commanderObject.getIntrinsic("statementCacheSize");
    }

    @Override
    public String getUserName() {
        return m_commanderObject.getIntrinsic("userName");
    }

}
