/*
 * Eight server states: bootstrap, three database setup stages, running, stopping, and two failure
 * states.
 */
package com.ralvibex.commander.client.domain;

public enum ServerState {
    bootstrap, databaseConfiguration, databaseConnection, databaseSchema, failed, importFailed, running, stopping
}
