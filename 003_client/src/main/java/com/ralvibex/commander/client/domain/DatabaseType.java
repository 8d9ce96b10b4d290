/*
 * Database kinds returned by DatabaseConfiguration.getDatabaseType, with lowercase names.
 */
package com.ralvibex.commander.client.domain;

public enum DatabaseType {
    builtin,
    mysql,
    oracle,
    postgresql,
    sqlserver
}
